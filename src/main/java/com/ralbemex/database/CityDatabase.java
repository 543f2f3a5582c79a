/*
 * Reads a prebuilt city list shipped as the asset china_cities.db. copyDatabaseFromAssets must run
 * first to place the file in the app's databases directory. After that, getAllCities, searchCities
 * and getCityByAdcode each open the file directly, query the city table, and build CityInfo
 * objects from its name, pinyin, citycode, adcode, hskcityid, lng and lat columns. Each closes the
 * database before returning. The two list methods sort their results by the first letter of pinyin
 * through CityNameComparator.
 */
package com.ralbemex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.ralbemex.gps.model.CityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市数据库（assets 中的 china_cities.db）
 */
public class CityDatabase {

    private Context context;
    private String dbDirectory;
    public CityDatabase(Context context){
        this.context = context;
        // Resolves to /data/data/<package>/databases/ when getDataDirectory() is /data. The
        // trailing separator lets file names be appended directly.
        dbDirectory = File.separator + "data" + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + context.getPackageName() + File.separator + "databases" + File.separator;
    }

    /**
     * 复制assets里的db到应用data目录
     */
    public void copyDatabaseFromAssets(){
        File dir = new File(dbDirectory);
        // If the directory cannot be created, the FileOutputStream below throws and the
        // IOException branch runs.
        if(!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(dbDirectory+"china_cities.db");
        // An existing file is never overwritten, so a newer asset only reaches installs that do
        // not have the file yet.
        if(file.exists()){
            return;
        }
        try (InputStream is = context.getResources().getAssets().open("china_cities.db");
             OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024
            // bytes, and only the bytes actually read are written.
            while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy would pass the exists check above on every later call.
            file.delete();
        }
    }

    public List<CityInfo> getAllCities(){
        // openOrCreateDatabase creates an empty file if the copy has not run, and the query then
        // fails because there is no city table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDirectory + "china_cities.db", null);
        String sql = "select * from city";
        Cursor cursor = db.rawQuery(sql, null);
        List<CityInfo> list = new ArrayList<CityInfo>();
        while(cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
            String citycode = cursor.getString(cursor.getColumnIndex("citycode"));
            String adcode = cursor.getString(cursor.getColumnIndex("adcode"));
            String hskcityid = cursor.getString(cursor.getColumnIndex("hskcityid"));
            String lng = cursor.getString(cursor.getColumnIndex("lng"));
            String lat = cursor.getString(cursor.getColumnIndex("lat"));
            CityInfo ci = new CityInfo(name, pinyin, citycode, adcode, hskcityid, lng, lat);
            list.add(ci);
        }
        cursor.close();
        db.close();
        // Sorting uses only the first pinyin letter. Collections.sort is stable, so cities sharing
        // an initial keep the order the query returned them in.
        Collections.sort(list, new CityNameComparator());
        return list;
    }

    public List<CityInfo> searchCities(String searchStr){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDirectory + "china_cities.db", null);
        String sql = "select * from city where name like ? or pinyin like ?";
        // Matches the term anywhere in name or pinyin: "bei" becomes %bei%, and an empty term
        // becomes %% and matches every row. SQLite's LIKE ignores ASCII case, and any % or _ in
        // the term act as wildcards.
        String pattern = "%" + searchStr + "%";
        Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});
        List<CityInfo> list = new ArrayList<CityInfo>();
        while(cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
            String citycode = cursor.getString(cursor.getColumnIndex("citycode"));
            String adcode = cursor.getString(cursor.getColumnIndex("adcode"));
            String hskcityid = cursor.getString(cursor.getColumnIndex("hskcityid"));
            String lng = cursor.getString(cursor.getColumnIndex("lng"));
            String lat = cursor.getString(cursor.getColumnIndex("lat"));
            CityInfo ci = new CityInfo(name, pinyin, citycode, adcode, hskcityid, lng, lat);
            list.add(ci);
        }
        cursor.close();
        db.close();
        Collections.sort(list, new CityNameComparator());
        return list;
    }

    public CityInfo getCityByAdcode(String adcode){
        // Null or empty input returns null without opening the database.
        if(TextUtils.isEmpty(adcode)){
            return null;
        }
        CityInfo cityInfo = null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDirectory + "china_cities.db", null);
        String sql = "select * from city where adcode = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{adcode});
        // Only the first matching row is used.
        if(cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
            String citycode = cursor.getString(cursor.getColumnIndex("citycode"));
            String hskcityid = cursor.getString(cursor.getColumnIndex("hskcityid"));
            String lng = cursor.getString(cursor.getColumnIndex("lng"));
            String lat = cursor.getString(cursor.getColumnIndex("lat"));
            cityInfo = new CityInfo(name, pinyin, citycode, adcode, hskcityid, lng, lat);
        }
        if(cityInfo==null) {
            cursor.close();
            //根据区县编码，去掉后两位拿到上级城市编码查询
            String cityCode = adcode.substring(0, adcode.length()-2);
            sql = "select * from city where adcode = ?";
            cursor = db.rawQuery(sql, new String[]{cityCode + "00"});
            if(cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String citycode = cursor.getString(cursor.getColumnIndex("citycode"));
                String hskcityid = cursor.getString(cursor.getColumnIndex("hskcityid"));
                String lng = cursor.getString(cursor.getColumnIndex("lng"));
                String lat = cursor.getString(cursor.getColumnIndex("lat"));
                // The parent row supplies every field except adcode, which keeps the caller's
                // original value.
                cityInfo = new CityInfo(name, pinyin, citycode, adcode, hskcityid, lng, lat);
            }
        }
        cursor.close();
        db.close();
        // Null when neither the code nor its parent code has a row.
        return cityInfo;
    }

    private class CityNameComparator implements Comparator<CityInfo> {

        @Override
        public int compare(CityInfo lhs, CityInfo rhs) {
            return compareByInitial(lhs, rhs);
        }

        public int compareByInitial(CityInfo lc, CityInfo rc) {
            // Compares only the first character of each pinyin, so every pinyin must be non-empty,
            // and two cities with the same initial compare as equal.
            return lc.getPinyin().substring(0, 1).compareTo(
                    rc.getPinyin().substring(0, 1));
        }
    }
}
