/*
 * Builds and versions the app's single SQLite file for the house-loan, decoration and
 * housing-qualification features. Subclasses pass a shared SQLiteOpenHelper into the AppDatabase
 * constructor, use it for every read and write, and release it through close(). AppDatabaseHelper
 * is the process-wide helper. On a fresh install its onCreate runs all seven static create*Table
 * methods in one transaction, and onUpgrade replays only the steps for the versions between the
 * old and new numbers. Each create*Table method executes the CREATE TABLE text from its matching
 * build*Sql method, whose column names come from the DAO column enums.
 */
package com.ralbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ralbemex.database.DecorationDao.DecorationBookColumn;
import com.ralbemex.database.DecorationDao.DecorationRecordColumn;
import com.ralbemex.database.DecorationDao.DecorationSubCategoryColumn;
import com.ralbemex.database.HouseloanHistoryDao.HouseloanHistoryColumn;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * 数据库基类
 * 通过调用Android SQLiteOpenHelper类，来实现数据存取。
 */
public abstract class AppDatabase implements Closeable {

    /**
     * Static, so each construction overwrites it and every subclass sees the context passed most
     * recently.
     */
    protected static  Context appContext;
    /**
     * Held for subclasses; the DAOs in this package pass in a single-thread executor they create
     * themselves.
     */
    protected final Executor executor;
    /**
     * The DAOs' getInstance methods pass the AppDatabaseHelper singleton here, so their instances
     * share one underlying database.
     */
    protected final SQLiteOpenHelper helper;

    protected AppDatabase(Context context, Executor executor, SQLiteOpenHelper helper) {
        this.appContext =  context;
        this.executor = executor;
        this.helper = helper;
    }

    @Override
    public void close() {
        // Closes the shared helper's database for every DAO holding that helper, until a later
        // getWritableDatabase or getReadableDatabase call reopens it.
        helper.close();
    }

    // --------------------------------------------------------------------------------------------------------

    public static final class AppDatabaseHelper extends SQLiteOpenHelper {

        /** 通过单例 创建Sqlite数据库*/
        private static AppDatabaseHelper instance = null;
        /**
         * Set in onOpen each time the helper opens the database, and null before the first open.
         */
        private String dbPath;


        /** 同步处理方法 **/
        public static synchronized AppDatabaseHelper getInstance(Context context, String name, int version, Executor executor) {
            // The application using a single instance of a SQLiteOpenHelper
            if(instance == null) {
                // Only the first call's context, name and version are used; later calls return
                // this instance whatever arguments they pass.
                instance = new AppDatabaseHelper(context, name, version, executor);
            }

            return instance;
        }


        private AppDatabaseHelper(Context context, String name, int version, Executor executor) {
            // A null factory makes SQLiteOpenHelper use its default cursor factory. The version
            // decides whether onCreate runs (no file yet) or onUpgrade runs (stored version lower)
            // on first open.
            super(context, name, null, version);
        }



        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            dbPath = db.getPath();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Groups the seven CREATE TABLE statements in one transaction so that they commit
            // together. None of the tables may exist yet, because plain CREATE TABLE fails on an
            // existing name.
            db.beginTransaction();
            createHouseloanTable(db);
            createDecorationBookTable(db);
            createDecorationSubCategoryTable(db);
            createDecorationRecordTable(db);
            createCityListTable(db);
            createQualifCityTable(db);
            createQualifLogicTable(db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // onUpgrade 升级时 加载新版本数据库结构
            for (int i = oldVersion; i < newVersion; i++) {
                // Each pass applies the step that moves version i to i+1. From 1 to 2, the loop
                // runs once with i = 1 and adds only citylisttable. Case 2, which adds the two
                // qualification tables, runs only when newVersion is at least 3. A database first
                // created at any version already has all seven tables from onCreate.
                switch (i) {
                    case 1:
                        createCityListTable(db);
                        break;
                    case 2:
                        createQualifCityTable(db);
                        createQualifLogicTable(db);
                        break;
                    // Versions with no step, such as 0 or 3 and above, change nothing.
                    default:
                        break;
                }
            }
        }


    }



    // --------------------------------------------------------------------------------------------------------
    /* 创建表方法
     *房贷计算器记录列
     */
    private static void createHouseloanTable(SQLiteDatabase db) {
        db.execSQL(buildHouseloanHistorySql());
    }

    /**
     * Produces CREATE TABLE HouseloanHistory(_id INTEGER PRIMARY KEY,createtime LONG,sdvalue
     * TEXT,...,exparam04 TEXT). Column names are the enum constant names, so renaming a
     * HouseloanHistoryColumn constant renames the column only for databases created afterwards.
     */
    private static String buildHouseloanHistorySql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("HouseloanHistory");
        sb.append("(");
        sb.append(BaseColumns._ID);
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert without _id gets
        // the next row id.
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        // LONG is not a built-in SQLite type name, so the column gets NUMERIC affinity and whole
        // numbers are stored as integers.
        sb.append(HouseloanHistoryColumn.createtime.name()).append(" LONG");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.sdvalue.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.gjjvalue.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.loanyear.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.debxpay.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.debjpay.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.debjpaydesc.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.debxtotalIntst.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.debjtotalIntst.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.exparam01.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.exparam02.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.exparam03.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseloanHistoryColumn.exparam04.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }

    /*
     *装修预算计算器-预算列表列
     */
    private static void createDecorationBookTable(SQLiteDatabase db) {
        db.execSQL(buildDecorationBookSql());
    }

    private static String buildDecorationBookSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("DecorationBook");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INT PRIMARY KEY");
        sb.append(",");
        sb.append(DecorationBookColumn.bookId.name()).append(" LONG");
        sb.append(",");
        sb.append(DecorationBookColumn.bookName.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationBookColumn.bookColor.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationBookColumn.updateTime.name()).append(" LONG");
        sb.append(",");
        // FLOAT gives the column REAL affinity, so values are stored as floating-point numbers.
        sb.append(DecorationBookColumn.budget.name()).append(" FLOAT");
        sb.append(",");
        sb.append(DecorationBookColumn.isDelete.name()).append(" INT");
        sb.append(",");
        sb.append(DecorationBookColumn.exparam01.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationBookColumn.exparam02.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }
    /*
     *装修预算计算器-消费项列
     */
    private static void createDecorationSubCategoryTable(SQLiteDatabase db) {
        db.execSQL(buildDecorationSubCategorySql());
    }

    private static String buildDecorationSubCategorySql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("DecorationSubCategory");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.subCategoryId.name()).append(" LONG");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.categoryId.name()).append(" INTEGER");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.subCategoryName.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.updateTime.name()).append(" LONG");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.isDelete.name()).append(" INT");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.exparam01.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationSubCategoryColumn.exparam02.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }
    /*
     *装修预算计算器-消费记录列
     */
    private static void createDecorationRecordTable(SQLiteDatabase db) {
        db.execSQL(buildDecorationRecordSql());
    }

    /**
     * The owning book, category and sub-category ids are plain number columns with no foreign-key
     * constraints, so the schema does not stop a record from pointing at a missing row.
     */
    private static String buildDecorationRecordSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("DecorationRecord");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        sb.append(DecorationRecordColumn.recordId.name()).append(" LONG");
        sb.append(",");
        sb.append(DecorationRecordColumn.bookId.name()).append(" INTEGER");
        sb.append(",");
        sb.append(DecorationRecordColumn.categoryId.name()).append(" INTEGER");
        sb.append(",");
        sb.append(DecorationRecordColumn.subCategoryId.name()).append(" INTEGER");
        sb.append(",");
        sb.append(DecorationRecordColumn.updateTime.name()).append(" LONG");
        sb.append(",");
        sb.append(DecorationRecordColumn.expenditure.name()).append(" FLOAT");
        sb.append(",");
        sb.append(DecorationRecordColumn.remark.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationRecordColumn.isDelete.name()).append(" INT");
        sb.append(",");
        sb.append(DecorationRecordColumn.exparam01.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationRecordColumn.exparam02.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationRecordColumn.exparam03.name()).append(" TEXT");
        sb.append(",");
        sb.append(DecorationRecordColumn.exparam04.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by both onCreate and the version 1 step of onUpgrade, so new and upgraded installs
     * get the same definition.
     */
    private static void createCityListTable(SQLiteDatabase db) {
        db.execSQL(buildCityListSql());
    }

    private static String buildCityListSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("citylisttable");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        sb.append(CityListTable.CityListColumn.areaid.name()).append(" TEXT");
        sb.append(",");
        sb.append(CityListTable.CityListColumn.name.name()).append(" TEXT");
        sb.append(",");
        sb.append(CityListTable.CityListColumn.gps.name()).append(" TEXT");
        sb.append(",");
        sb.append(CityListTable.CityListColumn.temp.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }

    /**
     * HouseQualifCityDao reads and writes this table through the literal name
     * housequalificationcitylisttable, so the two spellings must match.
     */
    private static void createQualifCityTable(SQLiteDatabase db) {
        db.execSQL(buildQualifCitySql());
    }

    private static String buildQualifCitySql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("housequalificationcitylisttable");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        // There is no UNIQUE constraint on city; HouseQualifCityDao.insert avoids duplicates by
        // calling exists first.
        sb.append(HouseQualifCityDao.HouseQualifCityColumn.city.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifCityDao.HouseQualifCityColumn.newpolicyurl.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifCityDao.HouseQualifCityColumn.nativepolicy.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifCityDao.HouseQualifCityColumn.notnativepolicy.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifCityDao.HouseQualifCityColumn.temp.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }
    private static void createQualifLogicTable(SQLiteDatabase db) {
        db.execSQL(buildQualifLogicSql());
    }
    private static String buildQualifLogicSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("housequalificationlogiclisttable");
        sb.append("(");
        sb.append(BaseColumns._ID);
        sb.append(" INTEGER PRIMARY KEY");
        sb.append(",");
        // choosePath is HouseQualifLogicDao's lookup key, and that DAO checks exists before
        // inserting, since the schema does not enforce uniqueness.
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.choosePath.name()).append(" TEXT");
        sb.append(",");
        // isOver is stored as the text "true" or "false", and housesNumber is stored as text and
        // parsed back with Integer.parseInt.
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.isOver.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.nextTitles.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.conclusion.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.Note.name()).append(" TEXT");
        sb.append(",");
        sb.append(HouseQualifLogicDao.HouseQualifLogicColumn.housesNumber.name()).append(" TEXT");
        sb.append(",");
        // The name comes from CityListColumn.temp. It is spelled the same as
        // HouseQualifLogicColumn.temp, so the DAO's reads and writes of temp hit this column.
        sb.append(CityListTable.CityListColumn.temp.name()).append(" TEXT");
        sb.append(")");
        return sb.toString();
    }

}
