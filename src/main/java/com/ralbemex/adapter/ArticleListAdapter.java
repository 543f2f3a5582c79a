/*
 * Binds QuickItemData rows into list or grid cells. getView inflates the constructor's layout when
 * no recycled view is given, fills in title, subtitle and picture, and sets a click listener that
 * calls open. Subclasses pick their layout through the protected constructor and override
 * showPicture and open, so they change how a picture is shown or where a click leads without
 * repeating the binding.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.financetool.WebActivity;
import com.ralbemex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表：标题、副标题、图片，点击在 WebActivity 中打开文章地址。
 */
public class ArticleListAdapter extends BaseAdapter {

    protected Context context;
    private int layoutRes;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<QuickItemData> data = new ArrayList<QuickItemData>();

    public ArticleListAdapter(Context context) {
        this(context, R.layout.item_article);
    }

    protected ArticleListAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Keeps the caller's list itself and does not notify the view; the caller calls
     * notifyDataSetChanged after setting or changing it.
     */
    public void setData(List<QuickItemData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public QuickItemData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field and the listener are set again below
        // for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        final QuickItemData item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_subtitle)).setText(item.getSubTitle());
        showPicture((ImageView) convertView.findViewById(R.id.item_pic), item.getPic());
        // The listener captures this bind's item, so a recycled row opens its current item, not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return convertView;
    }

    protected void showPicture(ImageView imageView, String pic) {
        AppUtils.loadImage(imageView, pic, R.drawable.dec_custom, null);
    }

    protected void open(QuickItemData item) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.WEBPAGE_TITLE, item.getTitle());
        intent.putExtra(WebActivity.WEBPAGE_URL, item.getTarget());
        context.startActivity(intent);
    }
}
