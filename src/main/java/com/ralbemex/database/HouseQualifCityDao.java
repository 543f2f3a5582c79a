/*
 * Stores per-city housing-qualification policy records in the housequalificationcitylisttable
 * table of Ralbemex.db. getInstance lazily builds one DAO around the shared AppDatabaseHelper, and
 * every query goes through that helper's database. insert calls exists first, so city acts as a
 * key that the table itself does not enforce. findByCity returns the first match, getAll returns
 * only city names, and deleteAll empties the table.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.HouseQualifData;
import com.ralbemex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HouseQualifCityDao extends AppDatabase {
    private static HouseQualifCityDao instance;


    public static HouseQualifCityDao getInstance(Context context) {
        AppUtils.log("HouseQualificationCityListControler","getInstance");
        if(instance==null){
            //创建单一线程ExecutorService es 池
            ExecutorService es = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            // 取得 appliaction context
            Context appCtx = context.getApplicationContext();
            // SQLiteOpenHelper新建或者打开 Ralbemex.db
            SQLiteOpenHelper helper = AppDatabaseHelper.getInstance(appCtx, "Ralbemex.db", 2, es);

            // Keeping the application context means this long-lived singleton holds no reference
            // to the possibly short-lived context the caller passed in.
            instance = new HouseQualifCityDao(appCtx, es, helper);
        }
        return instance;
    }

    protected HouseQualifCityDao(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    // 将城市数据 HouseQualifData data 存入housequalificationcitylisttable表，已存在时返回-1
    public synchronized int insert(HouseQualifData data) {
        // Returns -1 both for null data and for a city that is already stored, so callers cannot
        // tell the two cases apart.
        if (data == null || exists(data)) {
            return -1;
        }

        int i = -1;

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(HouseQualifCityColumn.city.name(), data.getCity());
        values.put(HouseQualifCityColumn.newpolicyurl.name(), data.getNewpolicyurl());
        values.put(HouseQualifCityColumn.nativepolicy.name(), data.getNativepolicy());
        values.put(HouseQualifCityColumn.notnativepolicy.name(), data.getNotnativepolicy());
        // insertOrThrow throws SQLException on failure instead of returning -1. The new row id is
        // narrowed to int, and temp is left NULL.
        i = (int) db.insertOrThrow("housequalificationcitylisttable", null, values);
        return i;
    }

    /**
     * Matches the exact city text. Because it locks the same DAO monitor, insert can call it while
     * already holding that lock.
     */
    public synchronized boolean exists(HouseQualifData data) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("housequalificationcitylisttable", null, HouseQualifCityColumn.city.name() + "=?",
                new String[] { data.getCity() }, null, null, null);
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }
    //按城市filter取
    public synchronized HouseQualifData findByCity(String city) {
        HouseQualifData data = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("housequalificationcitylisttable", null, HouseQualifCityColumn.city.name() + "=?",
                new String[] { city }, null, null, null);
        if (c != null) {
            // Only the first row is read, and temp is not copied; null is returned when no row
            // matches.
            if (c.moveToFirst()) {
                data = new HouseQualifData();
                data.setCity(c.getString(c.getColumnIndex(HouseQualifCityColumn.city.name())));
                data.setNativepolicy(c.getString(c.getColumnIndex(HouseQualifCityColumn.nativepolicy.name())));
                data.setNewpolicyurl(c.getString(c.getColumnIndex(HouseQualifCityColumn.newpolicyurl.name())));
                data.setNotnativepolicy(c.getString(c.getColumnIndex(HouseQualifCityColumn.notnativepolicy.name())));
            }
            c.close();
        }
        return data;
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row but keeps the table and its schema.
        db.execSQL("DELETE FROM housequalificationcitylisttable");
    }

    /**
     * Not synchronized, unlike the other methods. Each returned item has only city filled in.
     */
    public List<HouseQualifData> getAll() {
        List<HouseQualifData> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c =  db.query("housequalificationcitylisttable", null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do{
                    HouseQualifData data = new HouseQualifData();
                    data.setCity(c.getString(c.getColumnIndex(HouseQualifCityColumn.city.name())));
                    list.add(data);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }

    /**
     * Constant names double as the column names in AppDatabase and in the queries here, so
     * renaming one changes the SQL. Their order does not matter, because columns are looked up by
     * name.
     */
    public static enum HouseQualifCityColumn {

        _id, city,nativepolicy,newpolicyurl,notnativepolicy,temp
    }
}
