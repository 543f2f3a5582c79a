/*
 * Shows the beans of one question as checkbox rows, reading each row's text and check state from
 * its bean every time the row is bound.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.gongju.dkjsq.R;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.util.ViewHolders;

import java.util.List;

/**
 * The choices of one house-qualification question. QuestionFragment keeps each choice's text in Note
 * and marks the picked one with isOver.
 */
public class ChoiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself; later edits to it show once the list redraws, because
     * getCount and getView read it directly.
     */
    private List<HouseQualifData.ChoosePathDataBean> beans;

    /** Clicks are left to the list; its only caller passes null for rowClickListener. */
    public ChoiceAdapter(Context context, List<HouseQualifData.ChoosePathDataBean> beans,
            View.OnClickListener rowClickListener) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public HouseQualifData.ChoosePathDataBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_choice, parent, false);
        }
        CheckBox choice = ViewHolders.get(convertView, R.id.choice_text);
        choice.setText(getItem(position).getNote());
        // Set on every bind, so a recycled checkbox drops its previous bean's state; no listener
        // is attached, so tapping the checkbox does not write back to the bean.
        choice.setChecked(getItem(position).isIsOver());
        return convertView;
    }
}
