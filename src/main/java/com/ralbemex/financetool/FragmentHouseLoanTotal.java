/*
 * Builds the house loan home screen. It has a grid of four quick entries, prepared in onCreate and
 * handed to an adapter in onCreateView, plus four tappable areas routed through one onClick. Each
 * tap opens a web page, a single-tool screen chosen by a tool id, or the credit info screen. Every
 * tap except the fund query records an analytics event first.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.gongju.dkjsq.R;
import com.ralbemex.adapter.HouseQuickAdapter;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.ui.InnerGridView;

import java.util.ArrayList;

public class FragmentHouseLoanTotal extends Fragment implements View.OnClickListener {

    private InnerGridView quickGrid;
    /**
     * Built once in onCreate, so it is ready when onCreateView hands it to the adapter.
     */
    private ArrayList<QuickItemData> quickData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_houseloantotal, null);
        View headBack = view.findViewById(R.id.header_back);
        // The back button is hidden because this is a top-level screen.
        headBack.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText("\u9996\u9875");
        quickGrid = (InnerGridView) view
                .findViewById(R.id.houseloantotal_quick);

        ImageView decorationImage = (ImageView) view
                .findViewById(R.id.houseloantotal_zhuangxiu);
        decorationImage.setOnClickListener(this);

        View houseToolLayout = view.findViewById(R.id.house_zige);
        houseToolLayout.setOnClickListener(this);

        View creditInfo = view.findViewById(R.id.house_credit);
        creditInfo.setOnClickListener(this);

        View houseGjj = view.findViewById(R.id.house_gjj);
        houseGjj.setOnClickListener(this);

        HouseQuickAdapter adapter = new HouseQuickAdapter(
                getActivity());
        quickGrid.setAdapter(adapter);
        adapter.setData(quickData);
        return view;
    }

    @Override
    public void onClick(View v) {
        // One intent is filled per branch, and every target starts with FLAG_ACTIVITY_NEW_TASK.
        // Clicks on unlisted ids do nothing.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.house_gjj:
                // The title and address reach WebActivity through the "WEBPAGE_TITLE" and
                // "WEBPAGE_URL" extras.
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "\u516c\u79ef\u91d1\u67e5\u8be2");
                intent.putExtra("WEBPAGE_URL",
                        "http://fund.partnersite.example/query/?source=13001&from=hsk");
                getActivity().startActivity(intent);

                break;
            case R.id.house_zige:
                // The event label equals the tool id sent as "TOOLID_KEY", so the counted entry
                // matches the opened tool: 1013 here and 1012 for the decoration image.
                AVAnalytics.onEvent(getActivity(), "\u623f\u8d37\u9996\u9875\u5165\u53e3\u7edf\u8ba1", "1013");
                intent.setClass(getActivity(), ToolSingleActivity.class);
                intent.putExtra("TOOLID_KEY", "1013");
                getActivity().startActivity(intent);
                break;
            case R.id.house_credit:
                AVAnalytics.onEvent(getActivity(), "\u623f\u8d37\u9996\u9875\u5165\u53e3\u7edf\u8ba1", "1004");
                intent.setClass(getActivity(), CreditInfoMainActivity.class);
                // This branch starts the activity through the fragment; the others go through the
                // activity.
                startActivity(intent);
                break;
            case R.id.houseloantotal_zhuangxiu:
                AVAnalytics.onEvent(getActivity(), "\u623f\u8d37\u9996\u9875\u5165\u53e3\u7edf\u8ba1", "1012");
                intent.setClass(getActivity(), ToolSingleActivity.class);
                intent.putExtra("TOOLID_KEY", "1012");
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Four parallel arrays are read at the same index, so all must stay as long as titleStr, which
     * bounds the loop. For example, i = 1 pairs the second title and subtitle with the loan
     * picture and tool id "1001".
     */
    private void initData() {
        quickData = new ArrayList<QuickItemData>();
        String[] titleStr = new String[]{"\u8d2d\u623f\u529b", "\u7b97\u623f\u8d37", "\u623f\u4ea7\u7a0e",
                "\u65e9\u8fd8\u8d37"};
        String[] subTitle = new String[]{"\u80fd\u4e70\u591a\u5927house", "\u5408\u7406\u65b9\u6848\u51cf\u8f7b\u538b\u529b", "\u8d2d\u623f\u6210\u672c\u4e4b\u4e00",
                "\u65e9\u65e5\u544a\u522b\u623f\u5974"};
        // Drawable resource ids are stored as decimal strings because setPic takes a string.
        String[] picid = new String[]{String.valueOf(R.drawable.house_quick_ability), String.valueOf(R.drawable.house_quick_loan),
                String.valueOf(R.drawable.house_quick_tax), String.valueOf(R.drawable.house_quick_prepay)};
        String[] toolIds = new String[]{"1011","1001", "1008", "1007"};
        for (int i = 0; i < titleStr.length; i++) {
            QuickItemData item = new QuickItemData();
            item.setTitle(titleStr[i]);
            item.setSubTitle(subTitle[i]);
            item.setPic(picid[i]);
            item.setTarget(toolIds[i]);
            quickData.add(item);
        }
    }
}
