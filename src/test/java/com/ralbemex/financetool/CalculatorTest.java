/*
 * Robolectric tests of the calculator screens, each launched with the data a previous screen would
 * pass in its intent. They cover the house-affordability tool, the car loan and car tax results,
 * and the house tax result with its rate pages. Figures are read straight from TextViews, list
 * adapters and the pie chart. The expected strings therefore pin both the arithmetic and the
 * two-decimal formatting with units.
 */
package com.ralbemex.financetool;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.gongju.dkjsq.R;
import com.ralbemex.data.*;
import com.ralbemex.ui.CaiyiSwitchTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T launch(Class<T> c, Intent extras) {
        // The intent is retargeted to the class being launched, and the looper is idled after
        // setup so work posted during creation has run.
        T a = Robolectric.buildActivity(c, extras.setClass(app, c)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // A TextView ends the recursion, and every text is followed by "|", so boundaries stay
        // visible and an empty text shows as "|" alone.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Tool 1011 opens the affordability form, filled with savings 100 (in 万元), income 20000,
     * planned monthly payment 8000 and area 100.
     */
    private Activity ability() {
        Activity a = launch(ToolSingleActivity.class, new Intent().putExtra("TOOLID_KEY", "1011"));
        type(a, R.id.now_have_money, "100");
        type(a, R.id.month_in_money, "20000");
        type(a, R.id.prep_month_pay, "8000");
        type(a, R.id.mian_ji, "100");
        return a;
    }

    private static void result(Activity a, String total, String unit) {
        assertEquals(total + " " + unit, tab(a, R.id.house_sum, R.id.house_unit_price));
    }

    @Test
    public void houseAbility() {
        Activity a = ability();
        // The shown total is rounded: 22224.12 per m² × 100 m² = 2222412 yuan, or 222.2412万, shown
        // as 222.24.
        result(a, "222.24", "22224.12");
        a.findViewById(R.id.year_input).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView years = (ListView) popup.getContentView();
        // The default term is item 19, which is 20 years; item index = years − 1, so position 9 is
        // 10 years, or 120 periods.
        assertTrue(popup.isShowing() && years.isItemChecked(19));
        years.performItemClick(null, 9, 9);
        assertFalse(popup.isShowing());
        assertEquals("10年(120期)", text(a, R.id.year_input));
        // A shorter term lowers the affordable total from 222.24 to 175.77, with all other inputs
        // the same.
        result(a, "175.77", "17577.38");
        // header_right resets the form: savings and area are cleared, and the term returns to 20
        // years in both the label and the popup's checked item.
        a.findViewById(R.id.header_right).performClick();
        result(a, "0.00", "0.00");
        assertEquals("|20年(240期)", text(a, R.id.now_have_money) + text(a, R.id.mian_ji) + "|" + text(a, R.id.year_input));
        assertTrue(years.isItemChecked(19));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the latest dialog's message only while that dialog is showing, else null, so a
        // dismissed warning does not count.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    @Test
    public void houseAbilityRules() {
        Activity a = ability();
        // 11001 is refused with the 50% warning and the result keeps its earlier figure; 11000 is
        // accepted and raises the total to 268.08.
        type(a, R.id.prep_month_pay, "11001");
        assertEquals("建议每月还贷金额不要超过月收入的50%!", dialogText());
        result(a, "222.24", "22224.12");
        ShadowDialog.getLatestDialog().dismiss();
        type(a, R.id.prep_month_pay, "11000");
        assertNull(dialogText());
        result(a, "268.08", "26808.16");
        // 100000 万元 is 10亿元, over the 1亿 named in the warning, so the value is refused and the
        // result is unchanged.
        type(a, R.id.now_have_money, "100000");
        assertEquals("请注意单位是万元!您确认有超过1亿元的购房资金?", dialogText());
        result(a, "268.08", "26808.16");
        type(a, R.id.now_have_money, "100");
        // An empty area gives 0.00 for both figures, with no error shown.
        type(a, R.id.mian_ji, "");
        result(a, "0.00", "0.00");
        type(a, R.id.mian_ji, "100");
        // A bare 0 or "." is cleared from the field as typed, and "." also shows the toast; with
        // income empty, the result falls to 0.00.
        type(a, R.id.month_in_money, "0");
        assertEquals("", text(a, R.id.month_in_money));
        type(a, R.id.now_have_money, ".");
        assertEquals("", text(a, R.id.now_have_money));
        assertEquals("请输入正确数据!", ShadowToast.getTextOfLatestToast());
        result(a, "0.00", "0.00");
    }

    private static String rows(Activity a) {
        Adapter rows = ((ListView) a.findViewById(R.id.carloanresult_result)).getAdapter();
        String s = "";
        // Row 0 is skipped; rows 1 to 5 hold the monthly payment, total interest, total repayment,
        // amount and term under MONTH_PAY.
        for (int i = 1; i < rows.getCount(); i++) s += ((Map) rows.getItem(i)).get("MONTH_PAY") + " ";
        return s.trim();
    }

    private Activity carLoan(double rate) {
        HouseLoanData d = new HouseLoanData();
        d.setSDVlaue(100000);
        // The rate is monthly: 100000 at 0.005 over 12 months gives
        // 100000·0.005·1.005^12/(1.005^12−1) = 8606.64 a month, or 103279.72 in all.
        d.setSDLilv(rate);
        d.setStage(12);
        return launch(CarLoanResultActivity.class, new Intent().putExtra("CARLOAN_DATA", d));
    }

    @Test
    public void carLoan() {
        Activity a = carLoan(0.005);
        String payment = "8606.64元 3279.72元 103279.72元 10.00万 12期";
        assertEquals(payment, rows(a));
        ((ViewGroup) a.findViewById(R.id.carloanresult_tab)).getChildAt(1).performClick();
        // Equal principal: the first month is 8333.33 + 500 interest = 8833.33, and each later
        // month is 8333.33·0.005 = 41.67 less, so interest is 41.67·78 = 3250.00.
        assertEquals("8833.33元, 每月递减41.67元 3250.00元 103250.00元 10.00万 12期", rows(a));
        ((ViewGroup) a.findViewById(R.id.carloanresult_tab)).getChildAt(0).performClick();
        // Switching back restores the first tab's figures.
        assertEquals(payment, rows(a));
        // A zero rate shows 0.00 in all three money rows, while amount and term are still shown.
        assertEquals("0.00元 0.00元 0.00元 10.00万 12期", rows(carLoan(0)));
    }

    private Activity carTax(float price, String capacity, String seats, String origin) {
        // The price is passed as a float extra; capacity, seats and origin are passed as strings.
        return launch(CarTaxResultActivity.class, new Intent().putExtra("totalPrice", price)
                .putExtra("engineCapacity", capacity).putExtra("seating", seats).putExtra("jinchukou", origin));
    }

    private static String tab(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(text(a, id)).append(' ');
        return sb.toString().trim();
    }

    /**
     * The expected text follows the order of these arrays: four taxes then their total, and eight
     * premiums then their total.
     */
    private static final int[] TAX = {R.id.car_tax_purchase, R.id.car_tax_vehicle, R.id.car_tax_license,
            R.id.car_tax_compulsory, R.id.car_tax_total};
    private static final int[] FEE = {R.id.insurance_compulsory, R.id.insurance_third_party, R.id.insurance_damage,
            R.id.insurance_theft, R.id.insurance_glass, R.id.insurance_fire, R.id.insurance_no_deductible,
            R.id.insurance_no_fault, R.id.insurance_total};

    @Test
    public void carTax() {
        Activity a = carTax(117000f, "1.6", "5", "国产");
        // Purchase tax is 117000/1.17 × 10% = 10000.00; the total is 10000 + 420 + 500 + 950 =
        // 11870.00.
        assertEquals("10000.00元 420.00元 500.00元 950.00元 11870.00元", tab(a, TAX));
        // The last figure is the sum of the eight premiums before it: 5509.05.
        assertEquals("950.00元 1026.00元 1731.96元 693.30元 175.50元 175.50元 551.59元 205.20元 5509.05元", tab(a, FEE));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        CaiyiSwitchTitle tabs = (CaiyiSwitchTitle) a.findViewById(R.id.caiyi_result);
        assertEquals("购车税|保险费|", texts(tabs));
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Clicking a tab moves the pager and marks only that tab as selected.
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
    }

    @Test
    public void carTaxInputsReachTabs() {
        // Each input reaches its own figure: 2.5 L raises the vehicle tax from 420 to 900; seven
        // seats raise the compulsory insurance from 950 to 1100 on both tabs; and an imported car
        // raises the glass cover from 175.50 (0.15% of price) to 292.50 (0.25%).
        assertEquals("900.00元", tab(carTax(117000f, "2.5", "5", "国产"), R.id.car_tax_vehicle));
        Activity seven = carTax(117000f, "1.6", "7", "国产");
        assertEquals("1100.00元 1100.00元 928.00元",
                tab(seven, R.id.car_tax_compulsory, R.id.insurance_compulsory, R.id.insurance_third_party));
        assertEquals("292.50元", tab(carTax(117000f, "1.6", "5", "进口"), R.id.insurance_glass));
    }

    private Activity taxResult(int type) {
        TaxResultData d = new TaxResultData();
        d.setType(type);
        // Every field gets a distinct value so each label can be matched to its source; the sum
        // 9605.5 is set directly, not computed.
        d.setQiShui(3000); d.setZengZhiShui(5600); d.setGeRenShui(1000.5); d.setZongHeDi(20000);
        d.setFangWuWeiXiu(4000); d.setJiaoYiFei(300); d.setChanQuanFei(80); d.setSum(9605.5);
        d.setQiShuiDetail("契税1.5%");
        return launch(TaxResultActivity.class, new Intent().putExtra("result", d));
    }

    /**
     * These ids are in the same order as the digits of the visibility strings below.
     */
    private static final int[] CARDS = {R.id.zengzhishui_content, R.id.geRenShui_content, R.id.zongHeDi_content,
            R.id.gongben_content, R.id.fangwu_content, R.id.jiaoyifei_content, R.id.chanquan_content};

    @Test
    public void taxResultTypes() {
        // One digit per card in CARDS order, 1 when visible: type 0 shows 增值税, 个人所得税 and 工本费, and
        // type 2 shows only the last three cards.
        String[] visible = {"1101000", "0111000", "0000111"};
        String[] labels = {"[契税, 增值税, 个人所得税, 工本费]", "[契税, 个人所得税, 综合地价款, 工本费]",
                "[契税, 房屋维修基金, 交易手续费, 产权登记费]"};
        for (int type = 0; type < 3; type++) {
            Activity a = taxResult(type);
            StringBuilder shown = new StringBuilder();
            for (int id : CARDS) shown.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
            assertEquals(visible[type], shown.toString());
            // Every label carries its value formatted to two decimals, whether or not its card is
            // shown.
            assertEquals("3000.00 5600.00 1000.50 20000.00 4000.00 300.00 80.00 9605.50 契税1.5%", tab(a, R.id.housetax_qishui,
                    R.id.zengZhiShui, R.id.geRenShui, R.id.zongHeDi, R.id.fangwuwixiu, R.id.jiaoyifei, R.id.chanquan,
                    R.id.sum, R.id.qishui_detail));
            PieData pie = ((PieChart) a.findViewById(R.id.pie_result)).getData();
            assertEquals(labels[type], pie.getXVals().toString());
            // The first slice is 契税's share of the sum, 3000/9605.5, so the slices hold fractions
            // of the total, not amounts.
            assertEquals(3000 / 9605.5f, pie.getDataSet().getYVals().get(0).getVal(), 1e-6);
        }
    }

    private static View page(FragmentActivity a, Class<?> c) {
        // Returns the view of the first attached fragment of class c, or null if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void taxResultButtonsAndRates() {
        Activity a;
        // Recalculate and back both close the screen; a fresh screen is launched for each button.
        for (int id : new int[]{R.id.tax_re_calculate, R.id.header_back}) {
            (a = taxResult(0)).findViewById(id).performClick();
            assertTrue(a.isFinishing());
        }
        a = taxResult(0);
        a.findViewById(R.id.header_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaxShowActivity.class.getName(), next.getComponent().getClassName());
        TaxShowActivity show = launch(TaxShowActivity.class, next);
        // Each page's text includes a tax name followed by a condition, which shows that both
        // fragments were created and filled.
        assertTrue(texts(page(show, FragmentTaxComm.class)).contains("增值税(卖方)|购买不足2年"));
        assertTrue(texts(page(show, FragmentTaxJingJi.class)).contains("综合地价款(卖方)|购买满5年上市出售"));
        CaiyiSwitchTitle tabs = (CaiyiSwitchTitle) show.findViewById(R.id.tax_show_tab);
        ViewPager pager = (ViewPager) show.findViewById(R.id.view_pager);
        assertEquals("家庭住房|经济适用房|", texts(tabs));
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Paging the ViewPager directly also updates the tab selection, so the two stay in step in
        // both directions.
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
    }
}
