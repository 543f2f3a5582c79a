/*
 * Stores ChoosePathDataBean records for the housing-qualification feature in
 * housequalificationlogiclisttable, keyed by the choosePath string. getInstance builds one DAO
 * over the same shared AppDatabaseHelper singleton used by HouseQualifCityDao. insert writes a
 * bean's fields as text columns after exists rejects a duplicate path, and findByChoosePath turns
 * the first matching row back into a bean. The two must therefore agree on how isOver and
 * housesNumber are written.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.HouseQualifData;
import com.ralbemex.util.AppUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HouseQualifLogicDao extends AppDatabase {
    private static HouseQualifLogicDao instance;

    /**
     * Shares the one AppDatabaseHelper with HouseQualifCityDao, so both DAOs read and write the
     * same Ralbemex.db file.
     */
    public static HouseQualifLogicDao getInstance(Context context) {
        AppUtils.log("HouseQualificationLogicListControler","getInstance");
        if(instance==null){
            ExecutorService es = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appCtx = context.getApplicationContext();
            // Same name and version as in HouseQualifCityDao; if this DAO is created first, these
            // arguments decide how the helper opens the file.
            SQLiteOpenHelper helper = AppDatabaseHelper.getInstance(appCtx, "Ralbemex.db", 2, es);

            instance = new HouseQualifLogicDao(appCtx, es, helper);
        }
        return instance;
    }

    protected HouseQualifLogicDao(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    public synchronized int insert(HouseQualifData.ChoosePathDataBean data) {
        // Null data or a choosePath already stored returns -1 without writing anything.
        if (data == null || exists(data)) {
            return -1;
        }

        int i = -1;

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(HouseQualifLogicColumn.choosePath.name(), data.getChoosepath());
        // Stored as the text "true" or "false"; findByChoosePath reads any text other than exactly
        // "false" as true.
        values.put(HouseQualifLogicColumn.isOver.name(), data.isIsOver()+"");
        values.put(HouseQualifLogicColumn.nextTitles.name(), data.getNextIitle());
        values.put(HouseQualifLogicColumn.conclusion.name(), data.getConclusion());
        values.put(HouseQualifLogicColumn.Note.name(), data.getNote());
        // The value lands in a TEXT column, so a number such as 3 is kept as "3" and parsed back
        // later with Integer.parseInt.
        values.put(HouseQualifLogicColumn.housesNumber.name(), data.getHousesNumber());
        values.put(HouseQualifLogicColumn.temp.name(), data.getTemp());
        // Throws SQLException on failure rather than returning -1; the row id is narrowed to int.
        i = (int) db.insertOrThrow("housequalificationlogiclisttable", null, values);
        return i;
    }

    /**
     * Exact match on choosePath. Being synchronized on this DAO, it runs under the same lock that
     * insert already holds when insert calls it.
     */
    public synchronized boolean exists(HouseQualifData.ChoosePathDataBean data) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("housequalificationlogiclisttable", null, HouseQualifLogicColumn.choosePath.name() + "=?",
                new String[] { data.getChoosepath() }, null, null, null);
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    public synchronized HouseQualifData.ChoosePathDataBean findByChoosePath(String choosePath) {
        HouseQualifData.ChoosePathDataBean data = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("housequalificationlogiclisttable", null, HouseQualifLogicColumn.choosePath.name() + "=?",
                new String[] { choosePath }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                data = new HouseQualifData.ChoosePathDataBean();
                data.setChoosepath(c.getString(c.getColumnIndex(HouseQualifLogicColumn.choosePath.name())));
               // The stored isOver must not be NULL. Only the exact text "false" gives false, so
               // for example "FALSE" reads as true.
               if( c.getString(c.getColumnIndex(HouseQualifLogicColumn.isOver.name())).equals("false")){
                   data.setIsOver(false);
               }else data.setIsOver(true);

                data.setNextIitle(c.getString(c.getColumnIndex(HouseQualifLogicColumn.nextTitles.name())));
                data.setConclusion(c.getString(c.getColumnIndex(HouseQualifLogicColumn.conclusion.name())));
                data.setNote(c.getString(c.getColumnIndex(HouseQualifLogicColumn.Note.name())));
                // housesNumber must hold only an integer in text form; NULL or other text makes
                // Integer.parseInt throw NumberFormatException.
                data.setHousesNumber(Integer.parseInt(c.getString(c.getColumnIndex(HouseQualifLogicColumn.housesNumber.name()))));
                data.setTemp(c.getString(c.getColumnIndex(HouseQualifLogicColumn.temp.name())));
            }
            c.close();
        }
        return data;
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Empties only this table, leaving housequalificationcitylisttable in the same file
        // untouched.
        db.execSQL("DELETE FROM housequalificationlogiclisttable");
    }

    /**
     * Constant names double as the SQL column names here and in AppDatabase.buildQualifLogicSql,
     * so the capitalised Note is the column's exact name.
     */
    public static enum HouseQualifLogicColumn {
        _id, choosePath,nextTitles,isOver,conclusion,Note,housesNumber,temp
    }

}
