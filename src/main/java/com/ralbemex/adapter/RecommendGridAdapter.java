/*
 * Changes only the layout to the grid cell; picture loading and opening the target in WebActivity
 * come unchanged from ArticleListAdapter.
 */
package com.ralbemex.adapter;

import android.content.Context;

import com.gongju.dkjsq.R;

/**
 * 发现页的推荐位（banner），点击在 WebActivity 中打开其地址。
 */
public class RecommendGridAdapter extends ArticleListAdapter {

    public RecommendGridAdapter(Context context) {
        super(context, R.layout.item_recommend_grid);
    }
}
