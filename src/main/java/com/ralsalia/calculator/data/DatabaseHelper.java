/*
 * Opens the calculator's SQLite database at version 1002 and creates the history,
 * currency_history, converter_history and currency_record tables on first run. Both creation and
 * every upgrade refresh currency rates. The refresh copies currency_tousd and currency_time from a
 * database of the same name shipped in assets into the currency_record rows with matching codes.
 */
package com.ralsalia.calculator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.log.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
        // Raising this version number makes existing installs run onUpgrade, which repeats the
        // asset rate refresh.
        super(context, "tcl_calculator.db", null, 1002);
        NLog.i(TAG, "===XXX===DB=DatabaseHelper");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        NLog.i(TAG, "===XXX===DB=DatabaseHelper=onCreate");
        createTable(db);
        // Runs the upgrade path from 1000 to 1002 so a newly created database also gets the asset
        // refresh.
        onUpgrade(db, 1000, 1002);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table is dropped here; the call below only updates currency rows.
        NLog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        NLog.i(TAG, "===XXX===DB=DatabaseHelper=onUpgrade");
        updateCurrency(db);
        // No version needs a schema step yet
        for (int version = oldVersion; version < newVersion; ++version) {
            switch (version) {
                default:
                    break;
            }
        }
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "history" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "formula" + " TEXT,"
                + "result" + " TEXT, "
                + "timestap" + " LONG" + ");");
        db.execSQL("CREATE TABLE " + "currency_history" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "fromcountry" + " TEXT,"
                + "toconutry" + " TEXT,"
                + "timestap" + " LONG" + "); ");
        db.execSQL("CREATE TABLE " + "converter_history" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "convert_from_unit" + " TEXT,"
                + "convert_to_unit" + " TEXT,"
                + "coverter_type" + " TEXT,"
                + "coverter_img_id" + " TEXT,"
                + "coverter_time_stamp" + " TEXT" + ");");
        // The selection flag and position are TEXT. DBOperation compares them with '1' and '0' and
        // reads them with getInt.
        db.execSQL("CREATE TABLE " + "currency_record" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "currency_name" + " TEXT,"
                + "currency_flag" + " TEXT,"
                + "currency_tousd" + " TEXT,"
                + "currency_signal" + " TEXT,"
                + "islocal" + " TEXT,"
                + "shorterform" + " TEXT,"
                + "currency_time" + " TEXT,"
                + "currency_area" + " TEXT,"
                + "currency_is_select" + " TEXT,"
                + "currency_select_position" + " TEXT,"
                + "currency_alphabat" + " TEXT);");
    }

    private void upgradeToVersion1002(SQLiteDatabase db) {
        NLog.i(TAG, "upgradeToVersion1002 complete");
    }

    /**
     * Loads every row from the asset copy and applies it. A null or empty list, or any exception
     * (including failure to open the asset database), leaves db unchanged, so creation or upgrade
     * still completes.
     */
    private void updateCurrency(SQLiteDatabase db) {
        try {
            AssetsDatabaseManager.initManager(CalculatorApplication.getInstance());
            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase assetDatabase = mg.getDatabase("tcl_calculator.db");
            List<CurrencyItemBean> listData = queryAllCurrencyItemList(assetDatabase, CalculatorApplication.getInstance());
            if (listData == null || listData.isEmpty()) {
                return;
            }
            updateCurrencyFromAsset(db, listData);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Updates by shorterform, so asset rows with no matching code affect nothing. The
     * ContentValues object is reused, with both keys overwritten on each pass. An exception stops
     * the loop and keeps the rows already updated.
     */
    private synchronized void updateCurrencyFromAsset(SQLiteDatabase db, List<CurrencyItemBean> listData) {

        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < listData.size(); i++) {
                CurrencyItemBean item = listData.get(i);
                values.put("currency_time", item.getCurrencyTime());
                values.put("currency_tousd", item.getCurrencyTousd());
                db.update("currency_record", values, "shorterform = ? ", new String[]{item.getShortedform()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only rate, code and time from the asset table, ordered by currency_alphabat descending
     * and then re-sorted by CurrencyItemBean's own ordering. On an empty table, moveToFirst fails
     * and the first getString throws. The catch then returns null, which updateCurrency treats as
     * nothing to apply.
     */
    private synchronized List<CurrencyItemBean> queryAllCurrencyItemList(SQLiteDatabase db, Context context) {
        String orderBy = "currency_alphabat" + " desc";
        Cursor cursor = db.query("currency_record", null, null, null, null, null, orderBy);
        List<CurrencyItemBean> listData = null;
        try {
            if (cursor != null) {
                listData = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    CurrencyItemBean currencyItemBean = new CurrencyItemBean();
                    currencyItemBean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    currencyItemBean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    currencyItemBean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    listData.add(currencyItemBean);
                } while (cursor.moveToNext());
                Collections.sort(listData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listData = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listData;
    }

    private static final String TAG = DatabaseHelper.class.getSimpleName();
}
