/*
 * Robolectric tests for MainActivity's tab bar, its home and user-center entries, and the
 * activities they start. Each test builds a fresh MainActivity and drains the main looper. Started
 * activities are read back with getNextStartedActivity and checked by class name and the
 * TOOLID_KEY extra. Tab fragments are found by the tags main002 (home), main005 (find), main007
 * (loan) and main003 (user center), and switching tabs hides one fragment and shows another.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.ralbemex.stub.StubServer;
import com.ralbemex.ui.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ralbemex.Wait.refreshing;
import static com.ralbemex.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drained here so fragments added by posted transactions exist before any test looks them
        // up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The i-th child of the tab bar. The tests treat it as a TextView that carries its own icon.
     */
    private View tab(int i) {
        return ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent of the activity the click started, or null when nothing was started.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A null toolId asserts that the intent carries no TOOLID_KEY extra.
     */
    private static void assertOpens(Intent i, Class<?> c, String toolId) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(toolId, i.getStringExtra("TOOLID_KEY"));
    }

    @Test
    public void showsFourTabsWithIcons() {
        String[] titles = {"首页", "贷款", "发现", "个人中心"};
        String[] icons = {"tab_home_img_selector", "tab_loan_img_selector", "tab_service_img_selector", "tab_user_img_selector"};
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView t = (TextView) tab(i);
            assertEquals(titles[i], t.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable. Its source resource id is
            // turned into an entry name, so the check does not depend on resource ids.
            int res = shadowOf(t.getCompoundDrawables()[1]).getCreatedFromResId();
            assertEquals(icons[i], main.getResources().getResourceEntryName(res));
            // Only the first tab, home, starts out selected.
            assertEquals(i == 0, t.isSelected());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main002") instanceof FragmentHouseLoanTotal);
    }

    @Test
    public void choosingATabShowsItsFragmentAndFindSeesIt() {
        // The find tab loads its list when it is shown, so a server must answer for the refresh to
        // end.
        StubServer server = Wait.server();
        try {
            tab(2).performClick();
            idle();
            FragmentManager fm = main.getSupportFragmentManager();
            Fragment home = fm.findFragmentByTag("main002"), find = fm.findFragmentByTag("main005");
            assertTrue(find instanceof FragmentFind);
            assertTrue(home.isHidden() && !find.isHidden() && tab(2).isSelected() && !tab(0).isSelected());
            XListView list = (XListView) find.getView().findViewById(R.id.find_list);
            // Waits for the first load to finish, so the refresh flag checked later can only come
            // from the startRefresh below.
            until(() -> !refreshing(list));
            // a refresh indicator left over while the tab is away is cleared when it is shown again
            list.setXListViewListener(null);
            // With the listener removed, no load will end this refresh, so only showing the tab
            // again can clear it.
            list.startRefresh();
            tab(1).performClick();
            idle();
            assertTrue(home.isHidden() && find.isHidden());
            // The loan fragment exists only after its tab has been chosen.
            assertTrue(fm.findFragmentByTag("main007") instanceof FragmentHouseLoanMoney);
            tab(2).performClick();
            idle();
            // Coming back reuses the same fragment instance instead of creating a new one.
            assertSame(find, fm.findFragmentByTag("main005"));
            assertTrue(!find.isHidden() && fm.findFragmentByTag("main007").isHidden());
            assertFalse(refreshing(list));
        } finally {
            Wait.stop(server);
        }
    }

    @Test
    public void clearTaskExceptMainKeepsMain() {
        ToolSingleActivity tool = Robolectric.buildActivity(ToolSingleActivity.class,
                new Intent(main, ToolSingleActivity.class).putExtra("TOOLID_KEY", "1011")).setup().get();
        // Every activity except MainActivity is finished. Main must stay open.
        BaseActivity.clearTaskExceptMain();
        assertTrue(tool.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeTilesShowAndOpenTheirTools() {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.houseloantotal_quick);
        // Each row holds the title, subtitle, icon-name suffix and tool id, in grid order.
        String[][] tiles = {{"购房力", "能买多大house", "ability", "1011"}, {"算房贷", "合理方案减轻压力", "loan", "1001"},
                {"房产税", "购房成本之一", "tax", "1008"}, {"早还贷", "早日告别房奴", "prepay", "1007"}};
        assertEquals(4, grid.getChildCount());
        Intent first = null;
        for (int i = 0; i < 4; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(tiles[i][0], text(tile, R.id.item_title));
            assertEquals(tiles[i][1], text(tile, R.id.item_subtitle));
            int pic = shadowOf(((ImageView) tile.findViewById(R.id.item_pic)).getDrawable()).getCreatedFromResId();
            assertEquals("house_quick_" + tiles[i][2], main.getResources().getResourceEntryName(pic));
            tile.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertOpens(next, ToolSingleActivity.class, tiles[i][3]);
            // Keeps the first tile's intent (购房力, tool 1011) to launch the tool host below.
            if (first == null) first = next;
        }
        // the tool host shows the fragment of TOOLID_KEY: 购房力 is the house-ability calculator
        ToolSingleActivity tool = Robolectric.buildActivity(ToolSingleActivity.class, first).setup().get();
        // The host puts the fragment chosen by TOOLID_KEY into tool_single_container.
        Fragment shown = tool.getSupportFragmentManager().findFragmentById(R.id.tool_single_container);
        assertTrue(shown instanceof FragmentHouseAbility);
        // A non-null parent shows that the fragment's view is attached, not just created.
        assertNotNull(shown.getView().getParent());
    }

    @Test
    public void homeEntriesOpenTheirPages() {
        // 公积金查询 opens a web page, not a tool, with its title and URL passed as extras.
        Intent gjj = click(R.id.house_gjj);
        assertEquals(WebActivity.class.getName(), gjj.getComponent().getClassName());
        assertEquals("公积金查询", gjj.getStringExtra(WebActivity.WEBPAGE_TITLE));
        assertEquals("http://fund.partnersite.example/query/?source=13001&from=hsk", gjj.getStringExtra(WebActivity.WEBPAGE_URL));
        assertOpens(click(R.id.house_zige), ToolSingleActivity.class, "1013");
        // The credit entry opens its own activity, so no tool id is set.
        assertOpens(click(R.id.house_credit), CreditInfoMainActivity.class, null);
        assertOpens(click(R.id.houseloantotal_zhuangxiu), ToolSingleActivity.class, "1012");
    }

    @Test
    public void userCenterRowsStartTheAccountScreens() {
        tab(3).performClick();
        idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("main003").getView();
        assertEquals("个人中心", text(page, R.id.header_title));
        int[] rows = {R.id.usercenter_register, R.id.usercenter_reset_password, R.id.usercenter_profile, R.id.usercenter_about};
        String[] labels = {"注册", "忘记密码", "个人设置", "关于我们"};
        Class<?>[] screens = {PhoneNumberActivity.class, PhoneNumberActivity.class, ProfileActivity.class, AboutActivity.class};
        // Register and reset-password share PhoneNumberActivity and differ only in KEY_PROCEDURE
        // (1 and 2). The -1 entries assert that the extra is absent.
        int[] procedures = {1, 2, -1, -1};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(page, rows[i]));
            page.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(procedures[i], next.getIntExtra("KEY_PROCEDURE", -1));
        }
    }
}
