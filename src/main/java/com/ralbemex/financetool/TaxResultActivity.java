/*
 * Shows the breakdown of a house-tax calculation that arrives as a parcelable "result" extra.
 * onCreate reads that extra, binds every view in initViews, then calls showResults. showResults
 * fills the amount and detail text views and uses the result's type to choose which rows appear
 * and which slices the pie chart gets. buildPieData turns those slices into chart data, and
 * setupChart styles and animates the chart. The header's right button opens TaxShowActivity, while
 * back and re-calculate close this screen.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.gongju.dkjsq.R;
import com.ralbemex.data.TaxResultData;
import com.ralbemex.util.AppUtils;

import java.util.ArrayList;

public class TaxResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView qiShuiText;
    private TextView zengZhiShuiText;
    private TextView geRenShuiText;
    private TextView zongHeDiText;
    private TextView fangWuWeiXiuText;
    private TextView jiaoYiFeiText;
    private TextView chanQuanFeiText;
    private TextView sumText;
    private TextView headerTitle;
    private TextView headerRight;

    private View zengZhiShuiContent;
    private View geRenShuiContent;
    private View zongHeDiContent;
    private View fangWuWeiXiuContent;
    private View jiaoYiFeiContent;
    private View chanquanContent;
    private View qiShuiContent;
    private View gongbenContent;
    private View sumContent;

    /**
     * Reused list holding the rows to show for the current result type; showResults clears and
     * refills it before passing it to showContents.
     */
    private ArrayList<View> contentViews;

    private TextView qiShuiDetailText;
    private TextView zengZhiShuiDetailText;
    private TextView geRenShuiDetailText;
    private TextView zongHeDiDetailText;
    private TextView fangWuWeiXiuDetailText;
    private TextView jiaoYiFeiDetailText;
    private PieChart pieChart;
    private TaxResultData result;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_tax_result);
        // Precondition: the starting intent must carry a "result" parcelable. If it is missing,
        // result stays null and the first getter in showResults throws.
        result = getIntent().getParcelableExtra("result");
        contentViews = new ArrayList<>();
        // Order matters: initViews must bind every field before showResults writes to them.
        initViews();
        showResults();
    }
    
    private void showResults() {
        qiShuiText.setText(AppUtils.formatMoney(result.getQiShui()));
        zengZhiShuiText.setText(AppUtils.formatMoney(result.getZengZhiShui()));
        geRenShuiText.setText(AppUtils.formatMoney(result.getGeRenShui()));
        zongHeDiText.setText(AppUtils.formatMoney(result.getZongHeDi()));
        fangWuWeiXiuText.setText(AppUtils.formatMoney(result.getFangWuWeiXiu()));
        jiaoYiFeiText.setText(AppUtils.formatMoney(result.getJiaoYiFei()));
        chanQuanFeiText.setText(AppUtils.formatMoney(result.getChanQuanFei()));
        sumText.setText(AppUtils.formatMoney(result.getSum()));

        qiShuiDetailText.setText(result.getQiShuiDetail());
        zengZhiShuiDetailText.setText(result.getZengZhiShuiDetail());
        geRenShuiDetailText.setText(result.getGeRenShuiDetail());
        zongHeDiDetailText.setText(result.getZongHeDiDetail());
        fangWuWeiXiuDetailText.setText(result.getFangWuWeiXiuDetail());
        jiaoYiFeiDetailText.setText(result.getJiaoYiFeiDetail());
        
        // The first slice is added for every type. Each case then adds three more slices, so a
        // known type gives four slices. Any other type value matches no case, so the rows keep
        // their layout visibility and the pie has this single slice.
        ArrayList<PieItem> entryList = new ArrayList<>();
        entryList.add(new PieItem("契税", result.getQiShui(), R.color.house_qs));
        switch (result.getType()) {
            case 0:
                contentViews.clear();
                contentViews.add(zengZhiShuiContent);
                contentViews.add(geRenShuiContent);
                contentViews.add(gongbenContent);
                showContents(contentViews);
                entryList.add(new PieItem("增值税", result.getZengZhiShui(), R.color.house_zzs));
                entryList.add(new PieItem("个人所得税", result.getGeRenShui(), R.color.house_grs));
                // This slice uses a fixed amount of 5 instead of a value from the result, but it
                // is still divided by result.getSum() like the others.
                entryList.add(new PieItem("工本费", 5, R.color.house_gbs));
                break;
            case 1:
                contentViews.clear();
                contentViews.add(geRenShuiContent);
                contentViews.add(zongHeDiContent);
                contentViews.add(gongbenContent);
                showContents(contentViews);
                entryList.add(new PieItem("个人所得税", result.getGeRenShui(), R.color.house_grs));
                entryList.add(new PieItem("综合地价款", result.getZongHeDi(), R.color.house_zhd));
                entryList.add(new PieItem("工本费", 5, R.color.house_gbs));
                break;
            case 2:
                contentViews.clear();
                contentViews.add(fangWuWeiXiuContent);
                contentViews.add(jiaoYiFeiContent);
                contentViews.add(chanquanContent);
                showContents(contentViews);
                entryList.add(new PieItem("房屋维修基金", result.getFangWuWeiXiu(), R.color.house_fwwx));
                entryList.add(new PieItem("交易手续费", result.getJiaoYiFei(), R.color.house_jys));
                entryList.add(new PieItem("产权登记费", result.getChanQuanFei(), R.color.house_cqdj));
                break;
        }
        // Each slice becomes its amount divided by this sum. For example, 3000 out of a sum of
        // 10000 gives 0.3.
        PieData pieData = buildPieData(entryList, result.getSum());
        setupChart(pieChart, pieData);
    }
    
    private void setupChart(PieChart chart, PieData data) {
        chart.setHoleColorTransparent(true);
        chart.setHoleRadius(50);  //半径
        chart.setTransparentCircleRadius(50); // 半透明圈
        chart.setDescription("");

        Legend legend = chart.getLegend();
        legend.setTextSize(12f);
        legend.setTextColor(getResources().getColor(R.color.gray));
        // Size 0 and a transparent colour hide the per-slice value labels, so the legend is the
        // only place labels appear.
        data.setValueTextSize(0f);
        int colorTransparent = getResources().getColor(R.color.transparent);
        data.setValueTextColor(colorTransparent);
        chart.setDrawCenterText(true);
        chart.setDrawHoleEnabled(true); //设置图表是否为空心的
        chart.setRotationAngle(90);
        chart.setRotationEnabled(false);// 禁止旋转
        // Percent mode makes the chart normalise the slice values itself, so the earlier division
        // by the sum does not change the slice proportions.
        chart.setUsePercentValues(true);
        // With touch and rotation both off, the chart is display-only, and the 90-degree rotation
        // angle stays fixed.
        chart.setTouchEnabled(false);
        // The data is set before the legend position and spacing are adjusted. The animation at
        // the end then draws the final layout.
        chart.setData(data);

        //设置显示状态
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        //设置距离
        legend.setXEntrySpace(AppUtils.dpToPx(this, 6f));
        legend.setYEntrySpace(AppUtils.dpToPx(this, 4f));
        chart.animateXY(1000, 1000);
    }

    /**
     * Builds parallel lists: entry i's x-index, its label and its colour all come from
     * items.get(i), so the three lists stay aligned by position. Colours are resolved from
     * resource ids to ARGB ints here.
     */
    private PieData buildPieData(ArrayList<PieItem> items, double sum) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // The division is done in float. With a sum of 0 it gives Infinity, or NaN for a 0
            // amount, instead of throwing.
            yVals.add(new Entry((float) items.get(i).getAmount()/((float) sum), i));
            xVals.add(items.get(i).getLabel());
            colors.add(getResources().getColor(items.get(i).getColorRes()));
        }
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);
        // densityDpi divided by 160 gives the dp-to-px scale. At 480 dpi the scale is 3.0, so the
        // selection shift is 3 × 3.0 = 9 px.
        float density = getResources().getDisplayMetrics().densityDpi/160.0f;
        dataSet.setSelectionShift(3f * density);
        return new PieData(xVals, dataSet);
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        headerTitle = (TextView)findViewById(R.id.header_title);
        headerTitle.setText("计算结果");
        headerRight = (TextView)findViewById(R.id.header_right);
        headerRight.setVisibility(View.VISIBLE);
        // The header's right button is made visible here and is routed through onClick to the rate
        // screen.
        headerRight.setText("费率");
        headerRight.setOnClickListener(this);

        findViewById(R.id.tax_re_calculate).setOnClickListener(this);

        qiShuiText = (TextView)findViewById(R.id.housetax_qishui);
        zengZhiShuiText = (TextView)findViewById(R.id.zengZhiShui);
        geRenShuiText = (TextView)findViewById(R.id.geRenShui);
        zongHeDiText = (TextView)findViewById(R.id.zongHeDi);
        fangWuWeiXiuText = (TextView)findViewById(R.id.fangwuwixiu);
        jiaoYiFeiText = (TextView)findViewById(R.id.jiaoyifei);
        chanQuanFeiText = (TextView)findViewById(R.id.chanquan);
        sumText = (TextView)findViewById(R.id.sum);

        qiShuiContent = findViewById(R.id.qishui_content);
        zengZhiShuiContent = findViewById(R.id.zengzhishui_content);
        geRenShuiContent = findViewById(R.id.geRenShui_content);
        zongHeDiContent = findViewById(R.id.zongHeDi_content);
        fangWuWeiXiuContent = findViewById(R.id.fangwu_content);
        jiaoYiFeiContent = findViewById(R.id.jiaoyifei_content);
        chanquanContent = findViewById(R.id.chanquan_content);
        gongbenContent = findViewById(R.id.gongben_content);
        sumContent = findViewById(R.id.sum_content);

        qiShuiDetailText = (TextView)findViewById(R.id.qishui_detail);
        zengZhiShuiDetailText = (TextView)findViewById(R.id.zengzhishui_detail);
        geRenShuiDetailText = (TextView)findViewById(R.id.gerenshui_detail);
        zongHeDiDetailText = (TextView)findViewById(R.id.zonghede_detail);
        fangWuWeiXiuDetailText = (TextView)findViewById(R.id.fangwu_detail);
        jiaoYiFeiDetailText = (TextView)findViewById(R.id.jiaoyi_detail);

        // Each legend icon gets the same colour resource as its pie slice, so the rows and the
        // chart slices match.
        setRoundedBackground((ImageView)findViewById(R.id.img_qs), getResources().getColor(R.color.house_qs));
        setRoundedBackground((ImageView)findViewById(R.id.img_zzs), getResources().getColor(R.color.house_zzs));
        setRoundedBackground((ImageView)findViewById(R.id.img_grs), getResources().getColor(R.color.house_grs));
        setRoundedBackground((ImageView)findViewById(R.id.img_gbs), getResources().getColor(R.color.house_gbs));
        setRoundedBackground((ImageView)findViewById(R.id.img_zhd), getResources().getColor(R.color.house_zhd));
        setRoundedBackground((ImageView) findViewById(R.id.img_jys), getResources().getColor(R.color.house_jys));
        setRoundedBackground((ImageView)findViewById(R.id.img_cqdj), getResources().getColor(R.color.house_cqdj));
        setRoundedBackground((ImageView)findViewById(R.id.img_fwwx), getResources().getColor(R.color.house_fwwx));

        pieChart = (PieChart)findViewById(R.id.pie_result);
    }

    @Override
    public void onClick(View v) {
        // Back and re-calculate both just finish this activity, which returns to whichever screen
        // started it.
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.tax_re_calculate:
                finish();
                break;
            case R.id.header_right:
                Intent showtax = new Intent(this, TaxShowActivity.class);
                startActivity(showtax);
                break;
        }
    }

    /**
     * Everything is hidden first and then only the given rows are shown. A null or empty list
     * therefore leaves every managed row hidden.
     */
    public void showContents(ArrayList<View> views) {
        hideAllContents();
        if (views == null || views.size() <= 0) {
            return;
        }
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides seven row containers. qiShuiContent and sumContent are not touched, so they keep
     * whatever visibility the layout gives them.
     */
    private void hideAllContents() {
        zengZhiShuiContent.setVisibility(View.GONE);
        geRenShuiContent.setVisibility(View.GONE);
        zongHeDiContent.setVisibility(View.GONE);
        fangWuWeiXiuContent.setVisibility(View.GONE);
        jiaoYiFeiContent.setVisibility(View.GONE);
        chanquanContent.setVisibility(View.GONE);
        gongbenContent.setVisibility(View.GONE);
    }

    
    public void setRoundedBackground(ImageView imageView, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels, not dp, so the icons look rounder on low-density screens.
        drawable.setCornerRadius(15);
        imageView.setBackgroundDrawable(drawable);
    }
    
    /**
     * Holds one pie slice: a label, a raw amount and a colour resource id that is resolved to a
     * colour in buildPieData.
     */
    class PieItem {
        public PieItem(String label, double amount, int colorRes) {
            this.amount = amount;
            this.label = label;
            this.colorRes = colorRes;
        }
        
        private double amount;
        private String label;
        private int colorRes;
        
        public double getAmount() {
            return amount;
        }
        
        public String getLabel() {
            return label;
        }
        
        public int getColorRes() {
            return colorRes;
        }
    }
}
