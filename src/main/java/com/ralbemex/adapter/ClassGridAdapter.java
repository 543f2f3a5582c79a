/*
 * Reuses ArticleListAdapter's binding with the grid layout. On a click it starts ArticleActivity
 * with the item's title under "TITLE_KEY" and its target under "TYPEID_KEY" instead of opening a
 * web page.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;

import com.gongju.dkjsq.R;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.financetool.ArticleActivity;

/**
 * 发现页的文章分类，点击打开该分类的文章列表。
 */
public class ClassGridAdapter extends ArticleListAdapter {

    public ClassGridAdapter(Context context) {
        super(context, R.layout.item_recommend_grid);
    }

    @Override
    protected void open(QuickItemData item) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("TITLE_KEY", item.getTitle());
        intent.putExtra("TYPEID_KEY", item.getTarget());
        context.startActivity(intent);
    }
}
