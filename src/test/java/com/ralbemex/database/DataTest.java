/*
 * Robolectric tests of the app's local data. They cover CityDatabase copied from assets and
 * queried, the SQLite schema behind HouseQualifCityDao, the two qualification DAOs with their
 * unique keys, and the static lookup tables in RalbemexMap. All tests share one Application and
 * its database files, so the DAO test clears its tables before and after use.
 */
package com.ralbemex.database;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.*;
import android.os.Environment;

import com.gongju.dkjsq.R;
import com.ralbemex.data.*;
import com.ralbemex.data.HouseQualifData.ChoosePathDataBean;
import com.ralbemex.financetool.*;
import com.ralbemex.gps.model.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.util.stream.Stream;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins city names with single spaces, so a whole result list compares as one string.
     */
    private static String names(List<CityInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (CityInfo c : list) sb.append(c.getName()).append(' ');
        return sb.toString().trim();
    }

    /** How many of this process's open files have a path ending in name. */
    private static long openFiles(String name) throws IOException {
        // Lists the descriptors under /proc/self/fd and follows each link, so it needs a host with
        // a Linux-style /proc. Descriptors that vanish or cannot be read count as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith(name);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void cityDatabase() throws IOException {
        File copy = new File("/data" + Environment.getDataDirectory() + "/" + app.getPackageName() + "/databases/china_cities.db");
        // Deleting the copy first forces the next call to copy from assets.
        copy.delete();
        CityDatabase db = new CityDatabase(app);
        db.copyDatabaseFromAssets();
        assertTrue(copy.length() > 0);
        // Setting a known modification time lets the second copy call show that it left the
        // existing file alone, because a rewrite would change the time.
        assertTrue(copy.setLastModified(1000000L));
        db.copyDatabaseFromAssets();
        assertEquals(1000000L, copy.lastModified());
        List<CityInfo> all = db.getAllCities();
        assertEquals(37, all.size());
        // Only the first pinyin letter is compared, so the list must be grouped by initial, not
        // fully sorted.
        for (int i = 1; i < all.size(); i++)
            assertTrue(all.get(i - 1).getPinyin().charAt(0) <= all.get(i).getPinyin().charAt(0));

        // The same six cities come back for a Chinese character and for its pinyin, in the same
        // order.
        assertEquals("福州 广州 杭州 兰州 苏州 郑州", names(db.searchCities("州")));
        assertEquals("福州 广州 杭州 兰州 苏州 郑州", names(db.searchCities("zhou")));

        // Counting open handles to the file before and after one lookup shows that getCityByAdcode
        // leaves nothing open.
        long open = openFiles("china_cities.db");
        CityInfo d = db.getCityByAdcode("110105");
        assertEquals(open, openFiles("china_cities.db"));
        assertEquals("北京 110105 010", d.getName() + " " + d.getAdcode() + " " + d.getCitycode());
        // Unknown, empty and null adcodes all give null instead of throwing.
        assertNull(db.getCityByAdcode("999999"));
        assertNull(db.getCityByAdcode(""));
        assertNull(db.getCityByAdcode(null));
    }

    @Test
    public void newDatabaseHasSevenTables() {
        SQLiteOpenHelper helper = HouseQualifCityDao.getInstance(app).helper;
        File file = new File(helper.getWritableDatabase().getPath());
        // Closing before deleting and then reopening makes the helper build the database from an
        // empty file, so the tables listed below are the ones its creation step makes.
        helper.close();
        assertTrue(SQLiteDatabase.deleteDatabase(file));
        SQLiteDatabase db = helper.getWritableDatabase();
        TreeSet<String> tables = new TreeSet<>();
        // Names ending in "metadata", such as android_metadata, are excluded, so only the app's
        // own tables are listed.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like ?",
                new String[]{"%metadata"});
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        // TreeSet orders names by String comparison, so in this expected text the upper-case names
        // come before the lower-case ones.
        assertEquals("[DecorationBook, DecorationRecord, DecorationSubCategory, HouseloanHistory, citylisttable, "
                + "housequalificationcitylisttable, housequalificationlogiclisttable]", tables.toString());
    }

    private static ChoosePathDataBean step(String path, boolean over, int houses) {
        ChoosePathDataBean b = new ChoosePathDataBean();
        b.setChoosepath(path);
        b.setIsOver(over);
        b.setHousesNumber(houses);
        return b;
    }

    @Test
    public void qualificationDaos() {
        HouseQualifCityDao cities = HouseQualifCityDao.getInstance(app);
        HouseQualifLogicDao paths = HouseQualifLogicDao.getInstance(app);
        cities.deleteAll();
        paths.deleteAll();
        HouseQualifData city = new HouseQualifData();
        city.setCity("杭州");
        city.setNativepolicy("本地政策");
        assertTrue(cities.insert(city) > 0);
        // insert returns a positive row id on success and -1 when the same city is inserted again,
        // so city acts as a unique key.
        assertEquals(-1, cities.insert(city));
        city.setCity("南京");
        // Reusing the same object with a new city name gives a second, separate row.
        assertTrue(cities.insert(city) > 0);
        assertEquals("本地政策", cities.findByCity("杭州").getNativepolicy());
        assertNull(cities.findByCity("上海"));
        assertEquals(2, cities.getAll().size());
        assertTrue(paths.insert(step("杭州-0", true, 2)) > 0);
        // A second step with the same choosepath is refused even though its other fields differ.
        assertEquals(-1, paths.insert(step("杭州-0", false, 0)));
        assertTrue(paths.insert(step("杭州", false, 0)) > 0);
        ChoosePathDataBean over = paths.findByChoosePath("杭州-0");
        assertTrue(over.isIsOver());
        assertEquals(2, over.getHousesNumber());
        assertFalse(paths.findByChoosePath("杭州").isIsOver());
        // findByChoosePath, like findByCity, returns null, not an empty bean, for a missing key.
        assertNull(paths.findByChoosePath("杭州-9"));
        cities.deleteAll();
        paths.deleteAll();
        assertEquals(0, cities.getAll().size());
        assertNull(paths.findByChoosePath("杭州"));
    }

    @Test
    public void ralbemexMap() {
        List<String> ids = new ArrayList<>();
        for (ToolInfo t : RalbemexMap.getToolList()) ids.add(t.getId());
        // The list order is fixed: ids 1001 to 1013 in sequence.
        assertEquals("[1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013]", ids.toString());
        // Null, empty, unknown and several known ids all fall back to FragmentHouseLoanTotal,
        // while 1002 maps to its own fragment.
        for (String id : new String[]{null, "", "1001", "1011", "1008", "1007", "9999"})
            assertEquals(FragmentHouseLoanTotal.class, RalbemexMap.getCurrentTool(id));
        assertEquals(FragmentCarloan.class, RalbemexMap.getCurrentTool("1002"));
        assertEquals("1011", RalbemexMap.getToolIdByFragment(FragmentHouseAbility.class));
        // The reverse lookup has no id for FragmentHouseLoanTotal, even though several ids lead to
        // it.
        assertNull(RalbemexMap.getToolIdByFragment(FragmentHouseLoanTotal.class));
        assertNull(RalbemexMap.getToolIdByFragment(null));

        assertEquals("首页", RalbemexMap.getMainConfigDataByKey("main002").getTitle());
        assertEquals(FragmentHouseLoanMoney.class, RalbemexMap.getMainConfigDataByKey("main007").getFclass());
        // main001 has no entry, while main002 and main007 do.
        assertNull(RalbemexMap.getMainConfigDataByKey("main001"));

        HashMap<String, Integer> mails = RalbemexMap.getAllSupportEmailMap();
        assertEquals(8, mails.size());
        assertEquals(Integer.valueOf(1), mails.get("@qq.com"));
        mails.clear();
        // Clearing the returned map leaves the next call at 8 entries, so changes a caller makes
        // to one result do not reach later calls.
        assertEquals(8, RalbemexMap.getAllSupportEmailMap().size());
    }

    private static int logo(int category, int sub, boolean selected) {
        // Only the category, the sub id and the selected flag matter in these cases; the other two
        // constructor arguments are 0.
        DecorationSubCategoryData d = new DecorationSubCategoryData(category, sub, 0, 0);
        d.setSelected(selected);
        return RalbemexMap.getSubCategoryLogo(d);
    }

    @Test
    public void subCategoryLogoRules() {
        // Category 9 with sub 0 gives dec_custom. For the other pairs, selection picks between two
        // drawables: 1 and 1 give main_tool_1009 when selected and main_tool_1010 when not.
        assertEquals(R.drawable.dec_custom, logo(9, 0, true));
        assertEquals(R.drawable.main_tool_1009, logo(1, 1, true));
        assertEquals(R.drawable.main_tool_1010, logo(1, 1, false));
        assertEquals(R.drawable.main_tool_1003, logo(2, 7, true));
        assertEquals(R.drawable.main_tool_1004, logo(2, 7, false));
        assertEquals(R.drawable.main_tool_1006, logo(9, 7, true));
    }
}
