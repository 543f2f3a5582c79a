/*
 * Keeps ArticleListAdapter's row layout and binding, but reads the picture string as a drawable
 * id. On a click it starts ToolSingleActivity with the item's target under "TOOLID_KEY".
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.financetool.ToolSingleActivity;

/**
 * 首页快捷入口：图片是 drawable 的数字 id，点击打开对应的工具。
 */
public class HouseQuickAdapter extends ArticleListAdapter {

    public HouseQuickAdapter(Context context) {
        super(context, R.layout.item_article);
    }

    @Override
    protected void showPicture(ImageView imageView, String pic) {
        // pic must hold a decimal integer here; a null or non-numeric value makes Integer.parseInt
        // throw NumberFormatException while the row is bound.
        imageView.setImageResource(Integer.parseInt(pic));
    }

    @Override
    protected void open(QuickItemData item) {
        Intent intent = new Intent(context, ToolSingleActivity.class);
        intent.putExtra("TOOLID_KEY", item.getTarget());
        context.startActivity(intent);
    }
}
