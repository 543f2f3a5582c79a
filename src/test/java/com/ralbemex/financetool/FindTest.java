/*
 * Runs the discovery tab of MainActivity, ArticleActivity and ToolSingleActivity in Robolectric
 * against a StubServer. openFind builds MainActivity, taps its third tab, waits for the first
 * refresh and keeps the list and its header view. Helpers read the grids and the wrapped article
 * adapter by inflating row views, and tap rows to read the intent they start. The tests check what
 * the stub's default content shows, that a refresh replaces old items, how failure and offline
 * states stop the refresh, and that house-qualification data stored in the DAOs is replaced only
 * when the server reports a newer version.
 */
package com.ralbemex.financetool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.google.gson.Gson;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.database.*;
import com.ralbemex.stub.StubServer;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.UserSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.*;

import static java.util.Arrays.asList;
import static com.ralbemex.Wait.refreshing;
import static com.ralbemex.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * UserSession is a singleton, so state set by one test, such as the house data version, is
	 * visible to later ones in the same process.
	 */
	private final UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
	private StubServer server;
	private Activity main;
	private XListView list;
	/**
	 * A header row inflated from the list; the grid helpers read their adapters from it.
	 */
	private View header;

	@Before
	public void setUp() {
		server = Wait.server();
	}

	@After
	public void tearDown() {
		Wait.stop(server);
	}

	/** Opens the 发现 tab of MainActivity and waits for its first load. */
	private void openFind() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = main.findViewById(R.id.find_list);
		until(() -> !refreshing(list));
		// Position 1 of the list is inflated fresh to get the header that holds the category and
		// recommendation grids.
		header = list.getAdapter().getView(1, null, list);
	}

	private ListAdapter grid(int id) {
		return (ListAdapter) ((AdapterView<?>) header.findViewById(id)).getAdapter();
	}

	private ListAdapter articles() {
		// The list wraps its article adapter in a HeaderViewListAdapter, so unwrapping gives
		// positions that count articles only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListAdapter a, int i) {
		return a.getView(i, null, null);
	}

	private static List<String> texts(ListAdapter a, int id) {
		List<String> out = new ArrayList<>();
		// Every row is inflated with no convertView, so each text comes from a fresh view.
		for (int i = 0; i < a.getCount(); i++) out.add(((TextView) row(a, i).findViewById(id)).getText().toString());
		return out;
	}

	/** Taps row i; returns the started activity's class and its extra. */
	private String tap(ListAdapter a, int i, String extra) {
		row(a, i).performClick();
		// The intent is taken off the shadow's queue, so each tap must be read before the next
		// one.
		Intent next = shadowOf(main).getNextStartedActivity();
		return next.getComponent().getClassName() + " " + next.getStringExtra(extra);
	}

	@Test
	public void discoveryTabListsBannersCategoriesAndArticles() throws Exception {
		// A 7x7 JPEG is stored as an account avatar and served through the icon URL, so a loaded
		// image 7 pixels wide proves the picture came from the stub.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		server.addAccount("pic", "x").avatar = jpeg.toByteArray();
		server.addArticle("2", "带图文章", "有图", server.baseUrl() + "/user/icon.go?id=pic", "http://a/5");
		openFind();
		// The stub's defaults hold three categories and four articles; the article added above
		// comes last.
		assertEquals(asList("房贷知识", "理财入门", "信用与征信"), texts(grid(R.id.find_class_gridview), R.id.item_title));
		assertEquals(asList("首套房贷款全流程", "等额本息还是等额本金", "工资理财的三个账户", "如何查询个人信用报告", "带图文章"),
				texts(articles(), R.id.item_title));
		assertEquals("两种还款方式怎么选", texts(articles(), R.id.item_subtitle).get(1));
		assertEquals(asList("公积金贷款额度怎么算"), texts(grid(R.id.find_recommend_gridview), R.id.item_title));
		assertEquals(View.VISIBLE, header.findViewById(R.id.find_recommend_main).getVisibility());
		ImageView pic = row(articles(), 4).findViewById(R.id.item_pic);
		until(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 7);

		// Both article row 1 and the recommendation item open WebActivity with the same stub URL
		// for id 2.
		String web = WebActivity.class.getName() + " " + server.baseUrl() + "/article/view.go?id=2";
		assertEquals(web, tap(articles(), 1, WebActivity.WEBPAGE_URL));
		assertEquals(web, tap(grid(R.id.find_recommend_gridview), 0, WebActivity.WEBPAGE_URL));
		// Category 2 passes its title and its type id "3" as separate extras.
		assertEquals(ArticleActivity.class.getName() + " 信用与征信", tap(grid(R.id.find_class_gridview), 2, "TITLE_KEY"));
		assertEquals(ArticleActivity.class.getName() + " 3", tap(grid(R.id.find_class_gridview), 2, "TYPEID_KEY"));
	}

	@Test
	public void secondRefreshReplacesTheItemsAndNoBannerHidesTheBlock() throws Exception {
		openFind();
		// After clearing, only one category and one article exist and there are no
		// recommendations, so a refresh that merely appended would fail the checks below.
		server.clearFind();
		server.addCategory("7", "新分类", "");
		server.addArticle("7", "新文章", "新副标题", "", "http://a/7");
		list.startRefresh();
		until(() -> !refreshing(list));
		assertEquals(asList("新分类"), texts(grid(R.id.find_class_gridview), R.id.item_title));
		assertEquals(asList("新文章"), texts(articles(), R.id.item_title));
		// With nothing to recommend, the recommendation block is hidden.
		assertEquals(View.GONE, header.findViewById(R.id.find_recommend_main).getVisibility());
	}

	@Test
	public void serverDownOrOfflineShowsTheFailureAndStopsTheRefresh() throws Exception {
		openFind();
		server.stop();
		list.startRefresh();
		until(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refreshing(list));
		// The failed refresh leaves the four articles loaded earlier in place.
		assertEquals(4, articles().getCount());
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list.startRefresh();
		// Offline, the toast appears without waiting and no refresh keeps running, so no request
		// is started.
		assertEquals(main.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertFalse(refreshing(list));
		// ArticleActivity also skips its refresh while offline.
		Activity a = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("TYPEID_KEY", "1")).setup().get();
		assertFalse(refreshing(a.findViewById(R.id.article_list)));
	}

	@Test
	public void articleActivityListsTheTypeOrShowsTheFailure() throws Exception {
		Intent i = new Intent().putExtra("TITLE_KEY", "房贷知识").putExtra("TYPEID_KEY", "1");
		Activity a = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		assertEquals("房贷知识", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		list = a.findViewById(R.id.article_list);
		until(() -> !refreshing(list));
		// Type "1" lists only its two articles.
		assertEquals(asList("首套房贷款全流程", "等额本息还是等额本金"), texts(articles(), R.id.item_title));

		// The same intent is changed to an unknown type id, which ends in a toast.
		Robolectric.buildActivity(ArticleActivity.class, i.putExtra("TYPEID_KEY", "9")).setup();
		until(() -> "该分类不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void houseQualificationDataIsReplacedOnlyByANewerVersion() throws Exception {
		HouseQualifCityDao cities = HouseQualifCityDao.getInstance(RuntimeEnvironment.getApplication());
		HouseQualifLogicDao paths = HouseQualifLogicDao.getInstance(RuntimeEnvironment.getApplication());
		// Both DAOs are emptied so that only the old city and its path are stored before the tool
		// starts.
		cities.deleteAll();
		paths.deleteAll();
		// Gson's lenient parsing accepts the single quotes here; the copy sent to the stub is
		// rewritten with double quotes.
		String old = "{'city':'旧城','choosePathData':[{'choosepath':'旧城','isOver':true,'conclusion':'可买','housesNumber':1}]}";
		HouseQualifData oldCity = new Gson().fromJson(old, HouseQualifData.class);
		cities.insert(oldCity);
		paths.insert(oldCity.getChoosePathData().get(0));
		// The stub offers version 5, which holds the same data under the new city name.
		server.setHouseQualif(5, "[" + old.replace("旧城", "新城").replace('\'', '"') + "]");
		Intent tool = new Intent().putExtra("TOOLID_KEY", "1013");

		Robolectric.buildActivity(ToolSingleActivity.class, tool).setup();
		// An update must set the stored version to 5, replace the cities, and swap the old path
		// for the new one.
		until(() -> session.getHouseQualifDataVersion() == 5 && names(cities).equals(asList("新城"))
				&& paths.findByChoosePath("新城") != null);
		assertNull(paths.findByChoosePath("旧城"));

		// an equal version leaves the stored cities as they are
		Robolectric.buildActivity(ToolSingleActivity.class, tool).setup();
		// Nothing changes in this case, so there is no condition to wait for; the looper is
		// instead idled for about a second while any background work would finish.
		for (int n = 0; n < 50; n++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("新城"), names(cities));
		assertNotNull(paths.findByChoosePath("新城"));
	}

	private static List<String> names(HouseQualifCityDao dao) {
		List<String> out = new ArrayList<>();
		// Cities come back in the order the DAO returns them.
		for (HouseQualifData d : dao.getAll()) out.add(d.getCity());
		return out;
	}
}
