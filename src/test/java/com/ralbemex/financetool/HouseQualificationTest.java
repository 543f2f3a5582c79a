/*
 * Robolectric tests for the house-purchase qualification tool, which the tool host opens for
 * TOOLID_KEY "1013". The tool fills the city and question-path tables, lists the cities in a grid,
 * and hands the chosen city's path to HosueQualifQuestionActivity, which asks questions until it
 * shows a conclusion. setUp empties both DAOs before every test, so each test starts as a first
 * open unless it inserts rows itself. Two tests hold the cities DAO's monitor while the tool
 * starts, so its background save cannot finish until the block ends.
 */
package com.ralbemex.financetool;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.data.HouseQualifData.ChoosePathDataBean;
import com.ralbemex.database.*;
import com.ralbemex.stub.StubServer;
import com.ralbemex.util.UserSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseQualificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HouseQualifCityDao cities;
    private HouseQualifLogicDao paths;

    @Before
    public void setUp() {
        // Started here and stopped in tearDown, so each test gets its own server state, such as
        // the data version that is served.
        server = Wait.server();
        cities = HouseQualifCityDao.getInstance(app);
        paths = HouseQualifLogicDao.getInstance(app);
        // With both tables empty, opening the tool takes the first-open path and loads the bundled
        // cities.
        cities.deleteAll();
        paths.deleteAll();
    }

    @After
    public void tearDown() {
        Wait.stop(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the main looper up to 250 times, 20 ms apart (about 5 s), and returns as soon as no
     * dialog is showing, so the grid has been filled before any assertion runs.
     */
    private Activity openTool() throws InterruptedException {
        Activity a = Robolectric.buildActivity(ToolSingleActivity.class,
                new Intent(app, ToolSingleActivity.class).putExtra("TOOLID_KEY", "1013")).setup().get();
        for (int i = 0; i < 250; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) break;
            Thread.sleep(20);
        }
        return a;
    }

    /**
     * Each adapter view is built as it would be drawn. A checked city gets a trailing "*", so the
     * fourth city selected reads "北京 上海 广州 深圳*".
     */
    private static String cityList(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CheckBox box = (CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.check_title);
            sb.append(box.getText()).append(box.isChecked() ? "*" : "").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void firstOpenLoadsAndListsCities() throws Exception {
        Activity a = openTool();
        assertEquals(4, cities.getAll().size());
        GridView grid = (GridView) a.findViewById(R.id.fragment_qualification_gridView);
        assertEquals("北京 上海 广州 深圳", cityList(grid));
        // With no city selected, Next only shows a toast and starts nothing.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 3 is 深圳, the last of the four bundled cities.
        grid.performItemClick(null, 3, 3);
        assertEquals("北京 上海 广州 深圳*", cityList(grid));
        a.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HosueQualifQuestionActivity.class.getName(), next.getComponent().getClassName());
        // The selected city's path bean travels as the "nextInfo" parcelable, and its choosepath
        // equals the city name.
        assertEquals("深圳", ((ChoosePathDataBean) next.getParcelableExtra("nextInfo")).getChoosepath());
    }

    @Test
    public void laterOpenUsesStoredCities() throws Exception {
        // One stored city is enough for the tool to skip the bundled data: only this city is
        // listed, and no bundled path such as 北京 is written.
        HouseQualifData only = new HouseQualifData();
        only.setCity("测试市");
        cities.insert(only);
        Activity a = openTool();
        assertEquals("测试市", cityList((GridView) a.findViewById(R.id.fragment_qualification_gridView)));
        assertNull(paths.findByChoosePath("北京"));
    }

    @Test
    public void newerServerDataReplacesTheBundledCitiesOnFirstOpen() throws Exception {
        // Version 5 with a single city 新城 lets the test tell server data apart from the four
        // bundled cities.
        server.setHouseQualif(5, "[{\"city\":\"新城\",\"choosePathData\":[{\"choosepath\":\"新城\",\"isOver\":true}]}]");
        // both saves start before either may write
        synchronized (cities) {
            Robolectric.buildActivity(ToolSingleActivity.class, new Intent().putExtra("TOOLID_KEY", "1013")).setup();
            // The version is checked while the monitor is still held, so the newer version is
            // recorded before any city write can happen.
            Wait.until(() -> UserSession.getInstance(app).getHouseQualifDataVersion() == 5);
        }
        // After the block ends, the pending writes run and the server's single city must be the
        // only one left, with none of the bundled paths.
        Wait.until(() -> cities.getAll().size() == 1 && "新城".equals(cities.getAll().get(0).getCity()));
        assertNull(paths.findByChoosePath("北京"));
    }

    @Test
    public void leavingWhileTheCitiesAreSavedDoesNotCrash() throws Exception {
        // A one-element array lets the handler lambda report a crash from a background thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the save thread would otherwise be lost in the test runner. Here it is kept
        // for the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            synchronized (cities) {
                // The activity is destroyed while its save is still held up by the monitor, so the
                // save finishes after the screen is gone.
                Robolectric.buildActivity(ToolSingleActivity.class, new Intent().putExtra("TOOLID_KEY", "1013"))
                        .setup().pause().stop().destroy();
            }
            // Ends on the first crash, or once the bundled 深圳 path shows the save has completed.
            Wait.until(() -> crash[0] != null || paths.findByChoosePath("深圳") != null);
            // The sleep and the final idle give any callback posted back to the destroyed activity
            // time to run and fail.
            Thread.sleep(300);
            idle();
        } finally {
            // The previous handler is restored even when waiting fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
    }

    /**
     * The fragment in the question container holds whichever question is current.
     */
    private static View page(HosueQualifQuestionActivity q) {
        return q.getSupportFragmentManager().findFragmentById(R.id.qualif_question_container).getView();
    }

    private static String title(HosueQualifQuestionActivity q) {
        return ((TextView) page(q).findViewById(R.id.tv_question_title)).getText().toString();
    }

    /**
     * Selects the row at index choice, commits, and drains the looper so the next question or the
     * conclusion is shown.
     */
    private static void answer(HosueQualifQuestionActivity q, int choice) {
        ((ListView) page(q).findViewById(R.id.list_question)).performItemClick(null, choice, choice);
        page(q).findViewById(R.id.btn_question_commit).performClick();
        idle();
    }

    private HosueQualifQuestionActivity questions(String city) throws Exception {
        // Opening the tool first fills the path table, so findByChoosePath has a bean to pass as
        // nextInfo.
        openTool();
        Intent intent = new Intent(app, HosueQualifQuestionActivity.class).putExtra("nextInfo", paths.findByChoosePath(city));
        HosueQualifQuestionActivity q = Robolectric.buildActivity(HosueQualifQuestionActivity.class, intent).setup().get();
        idle();
        return q;
    }

    @Test
    public void questionsLeadToConclusion() throws Exception {
        HosueQualifQuestionActivity q = questions("北京");
        assertEquals("1.您的户籍情况是？", title(q));
        // Committing with nothing selected only shows a toast and stays on question 1.
        page(q).findViewById(R.id.btn_question_commit).performClick();
        assertEquals("请选择一个答案", ShadowToast.getTextOfLatestToast());
        // Choice 2, then 0 and 0, gives a path of three questions ending in one home. The
        // conclusion replaces the question container, which becomes GONE.
        answer(q, 2);
        assertEquals("2.能否提供连续5年(含)以上在京缴纳社保或个税证明？", title(q));
        answer(q, 0);
        assertEquals("3.您家庭在京已有住房吗？", title(q));
        answer(q, 0);
        TextView conclusion = (TextView) q.findViewById(R.id.qualif_conclusion);
        assertEquals(View.VISIBLE, conclusion.getVisibility());
        assertEquals("您家庭可在北京购买1套住房", conclusion.getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.qualif_question_container).getVisibility());

        // Choosing 0 on the first question takes a shorter path: two answers already reach the
        // two-home conclusion, with its down-payment line.
        q = questions("北京");
        answer(q, 0);
        answer(q, 0);
        assertEquals("您家庭可在北京购买2套住房\n首套普通住宅首付不低于35%", ((TextView) q.findViewById(R.id.qualif_conclusion)).getText().toString());
    }
}
