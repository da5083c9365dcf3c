/*
 * Gives the calculator one shared access point for currency and history data. Currency lists are
 * read with raw SQL on the SQLiteDatabase opened through DatabaseHelper. Single-currency lookups,
 * rate and selection updates, and history reads and writes go through a ContentResolver on the
 * record and history URIs. Currency rows become CurrencyItemBean objects whose display name is
 * resolved from a stored resource name, and history rows become HistoryItem entries wrapped in a
 * History. Most currency methods are synchronized on the single instance, and errors are mostly
 * printed and swallowed, so callers get an empty list, null or an unchanged table rather than an
 * exception.
 */
package com.ralsalia.calculator.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBOperation {

    /**
     * Writable handle, opened once in the constructor and used by the raw-SQL currency list
     * queries.
     */
    private final SQLiteDatabase mSQLiteDatabase;
    private Context mContext;
    private DatabaseHelper mDatabaseHelper;
    /**
     * The single instance, created lazily by getInstance.
     */
    private static DBOperation mDBOperation;
    private Handler handler = new Handler();

    /**
     * Last value read by queryUpdateTime.
     */
    private String updateTime;
    private ContentResolver mContentResolver;

    /**
     * Private, so instances come only from getInstance. Calling getWritableDatabase here can run
     * DatabaseHelper's create or upgrade path.
     */
    private DBOperation(Context context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(context);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        mContentResolver = context.getContentResolver();
    }

    /**
     * Creates the instance on the first call. Later calls return it and ignore the context passed
     * in.
     */
    public static DBOperation getInstance(Context context) {
        if (mDBOperation == null) {
            mDBOperation = new DBOperation(context);
        }
        return mDBOperation;
    }

    /**
     * Returns selected currencies (currency_is_select = '1') ordered by their stored position.
     * currency_name holds a resource name that MResource turns into the localized display name. An
     * error while reading rows ends the loop, and the rows built so far are still returned.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemIsSelected() {
        String sql = "SELECT * FROM currency_record WHERE currency_is_select = '1' " + "ORDER BY " + "currency_select_position";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        List<CurrencyItemBean> currencyListData = new ArrayList<CurrencyItemBean>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean currencyItemBean = new CurrencyItemBean();
                    String translatedname = cursor.getString(cursor.getColumnIndex("currency_name"));
                    String currencyName = MResource.getStringByResIdName(mContext, translatedname);
                    currencyItemBean.setCurrencyName(currencyName);
                    currencyItemBean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    currencyItemBean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    currencyItemBean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    currencyItemBean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    currencyItemBean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    currencyItemBean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    currencyItemBean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    // Both selection columns are TEXT in the schema, and getInt reads them as
                    // numbers.
                    currencyItemBean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    currencyItemBean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencyListData.add(currencyItemBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencyListData;
    }

    /**
     * Finds unselected currencies whose shorterform starts with any single character of
     * queryString, ordered by shorterform. For "eu" the SQL is WHERE (shorterform LIKE ? OR
     * shorterform LIKE ? ) AND (currency_is_select IS NULL OR currency_is_select = '0') ORDER BY
     * shorterform, with args "e%" and "u%". Any code starting with E or U matches.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemByShort(String queryString) {
        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        for (int j = 0; j < queryString.length(); j++) {
            char currentChar = queryString.charAt(j);
            // OR joins each pattern after the first.
            if (j != 0)
                sb.append("OR ");
            sb.append("shorterform LIKE ? ");
            selectionArgs.add(currentChar + "%");
        }
        // Closes the parenthesis that the SQL string below opens. The unselected test sits outside
        // it, so it applies to every pattern.
        sb.append(") " + "AND (currency_is_select IS NULL OR currency_is_select = '0') ");

        String selection = sb.toString();
        String sql = "SELECT * FROM currency_record WHERE (" + selection + "ORDER BY shorterform";
        // Characters are bound as arguments rather than placed in the SQL text.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs.toArray(new String[0]));
        List<CurrencyItemBean> currencyListData = new ArrayList<CurrencyItemBean>();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean currencyItemBean = new CurrencyItemBean();
                    String translatedname = cursor.getString(cursor.getColumnIndex("currency_name"));
                    String currencyName = MResource.getStringByResIdName(mContext, translatedname);
                    currencyItemBean.setCurrencyName(currencyName);
                    currencyItemBean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    currencyItemBean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    currencyItemBean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    currencyItemBean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    currencyItemBean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    currencyItemBean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    currencyItemBean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    currencyItemBean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    currencyItemBean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencyListData.add(currencyItemBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencyListData;
    }

    /**
     * Runs the same WHERE and ORDER BY as queryCurrencyItemIsSelected and maps rows the same way.
     */
    public synchronized List<CurrencyItemBean> queryCurrencyItemNotSelected() {
        String sql = "SELECT * FROM currency_record  WHERE currency_is_select = '1' " + "ORDER BY " + "currency_select_position";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        List<CurrencyItemBean> currencyListData = new ArrayList<CurrencyItemBean>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CurrencyItemBean currencyItemBean = new CurrencyItemBean();
                    String translatedname = cursor.getString(cursor.getColumnIndex("currency_name"));
                    String currencyName = MResource.getStringByResIdName(mContext, translatedname);
                    currencyItemBean.setCurrencyName(currencyName);
                    currencyItemBean.setCurrencyFlag(cursor.getString(cursor.getColumnIndex("currency_flag")));
                    currencyItemBean.setCurrencyTousd(cursor.getString(cursor.getColumnIndex("currency_tousd")));
                    currencyItemBean.setCurrencySignal(cursor.getString(cursor.getColumnIndex("currency_signal")));
                    currencyItemBean.setShortedform(cursor.getString(cursor.getColumnIndex("shorterform")));
                    currencyItemBean.setCurrencyTime(cursor.getString(cursor.getColumnIndex("currency_time")));
                    currencyItemBean.setCurrencyArea(cursor.getString(cursor.getColumnIndex("currency_area")));
                    currencyItemBean.setCurrencyAlphabet(cursor.getString(cursor.getColumnIndex("currency_alphabat")));
                    currencyItemBean.setCurrencyIsSelected(cursor.getInt(cursor.getColumnIndex("currency_is_select")));
                    currencyItemBean.setCurrencySelectedPosition(cursor.getInt(cursor.getColumnIndex("currency_select_position")));
                    currencyListData.add(currencyItemBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return currencyListData;
    }

    /**
     * Reads currency_time for the row with this shorterform through the content provider. When no
     * row matches, reading from the unpositioned cursor throws, and the catch turns that into a
     * null return.
     */
    public synchronized String queryCurrencyTimeByShortName(String shorterform) {
        String columns[] = {"currency_time"};
        String selection = "shorterform=?";
        String selectionArgs[] = {shorterform};
        Cursor cursor = mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("currency_time");
                return cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "queryCurrencyTimeByShortName exception : " + e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets the selection flag and list position on every row with this shorterform. Failures are
     * printed and ignored.
     */
    public synchronized void updateCurrencyIsSelected(int isSelected, int selectPosition, String shorterform) {
        try {
            String whereClause = "shorterform = ?";

            ContentValues values = new ContentValues();
            values.put("currency_is_select", isSelected);
            values.put("currency_select_position", selectPosition);
            mContentResolver.update(HistoryContentUri.CONTENT_RECORD_URI, values, whereClause, new String[]{shorterform});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the USD row's currency_tousd as a marker for loaded rates. It returns true when the
     * provider gives no cursor or that value is null, and false when the value is present. With no
     * USD row the read throws, the exception is caught, and the method falls through to false.
     */
    public boolean isCurrencyRecordInDbEmpty() {
        String columns[] = {"currency_tousd"};
        String selection = "shorterform = ?";
        String shorterform = "USD";
        String selectionArgs[] = {shorterform};

        Cursor cursor = mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, selection, selectionArgs, null);

        String currencyTousd;

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("currency_tousd");
                currencyTousd = cursor.getString(columnIndex);
                if (currencyTousd == null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Takes the CNY row's currency_time as the time of the last rate update, caches it in
     * updateTime and returns it. Returns null on no cursor or any read error.
     */
    public synchronized String queryUpdateTime() {
        String columns[] = {"currency_time"};
        String selection = "shorterform=?";
        String shorterform = "CNY";
        String selectionArgs[] = {shorterform};
        Cursor cursor = mContentResolver.query(HistoryContentUri.CONTENT_RECORD_URI, columns, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("currency_time");
                updateTime = cursor.getString(columnIndex);
                return updateTime;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "queryUpdateTime exception : " + e);
            } finally {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Builds a History from all history rows, newest first, rewriting separators to match the
     * display setting. With mIsStanderPoint true, "1,5×2" becomes "1.5×2"; with it false, "1.5×2"
     * becomes "1,5×2". setData is called only after the whole loop succeeds, so a missing formula
     * or result column, or an error on any row, leaves it uncalled.
     */
    History getHistory(boolean mIsStanderPoint) {
        History history = new History(mContentResolver);
        Cursor cursor = mContentResolver.query(HistoryContentUri.CONTENT_URI, null, null, null, "timestap DESC");
        if (cursor != null) {
            try {
                int formulaIndex = cursor.getColumnIndex("formula");
                int resultIndex = cursor.getColumnIndex("result");
                int timestap = cursor.getColumnIndex("timestap");
                HistoryItem entry;
                Vector<HistoryItem> mEntries = new Vector<>();
                if (formulaIndex != -1 && resultIndex != -1) {
                    while (cursor.moveToNext()) {
                        entry = new HistoryItem();
                        if (mIsStanderPoint) {
                            entry.formula = cursor.getString(formulaIndex).replaceAll(",", ".");
                            entry.result = cursor.getString(resultIndex).replaceAll(",", ".");
                        } else {
                            entry.formula = cursor.getString(formulaIndex).replaceAll("\\.", ",");
                            entry.result = cursor.getString(resultIndex).replaceAll("\\.", ",");
                        }
                        entry.timeStap = cursor.getLong(timestap);
                        mEntries.add(entry);
                    }
                    history.setData(mEntries);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NLog.d(TAG, "getHistory exception : " + e);
            } finally {
                cursor.close();
            }
        }
        NLog.i(TAG, "getHistory end " + System.currentTimeMillis());
        return history;
    }

    /**
     * Applies network rates. Each JSON object gives a currency code in quotecurrency and its rate
     * in mid, which is written to currency_tousd on the matching row together with the shared
     * timestamp. For {"quotecurrency":"EUR","mid":"0.92"} the EUR row gets currency_tousd "0.92".
     * Codes with no row change nothing, and an exception stops the loop while keeping the rows
     * already updated.
     */
    public synchronized void saveCurrencyFromNet(JSONArray jsonArray, String currentDateAndTimeStr) {
        try {
            // Reused for every row. Both keys are overwritten on each pass, so no value carries
            // over.
            ContentValues values = new ContentValues();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsObject = jsonArray.optJSONObject(i);
                String quotecurrency = jsObject.optString("quotecurrency");
                String value = jsObject.optString("mid");
                values.put("currency_time", currentDateAndTimeStr);
                values.put("currency_tousd", value);
                mContentResolver.update(HistoryContentUri.CONTENT_RECORD_URI, values, "shorterform = ? ", new String[]{quotecurrency});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an empty selection with no arguments to the history URI and returns the count the
     * provider reports.
     */
    public int clearHistory() {
        String where = "";
        String[] whereArgs = null;
        int r = mContentResolver.delete(HistoryContentUri.CONTENT_URI, where, whereArgs);
        return r;
    }

    /**
     * Keeps one history row per formula and result pair. An existing match is rewritten with the
     * same text and a new timestamp, which moves it to the top of getHistory's newest-first order.
     * Otherwise a row is inserted, and with no cursor the method inserts directly.
     */
    void insertOrUpdateHistory(String formula, String result) {
        try {
            HistoryItem entry = new HistoryItem(formula, result, System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("formula", entry.formula);
            values.put("result", entry.result);
            values.put("timestap", entry.timeStap);
            Cursor cursor = mContentResolver.query(HistoryContentUri.CONTENT_URI, new String[]{"_id"}, "formula=? and result=?", new String[]{entry.formula, entry.result}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    mContentResolver.update(HistoryContentUri.CONTENT_URI, values, "_id=?", new String[]{id});

                } else {
                    mContentResolver.insert(HistoryContentUri.CONTENT_URI, values);
                }

                cursor.close();
            } else {
                mContentResolver.insert(HistoryContentUri.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Declared last, but as a static constant it is set before any method logs with it.
     */
    private final static String TAG = "DBOperation";

    /**
     * Hands the pair to InsertHistoryTask instead of writing it in this method.
     */
    public void saveHistory(final String formula, final String result) {
        InsertHistoryTask insertHistoryTask = new InsertHistoryTask(mContext);
        insertHistoryTask.execute(formula, result);
    }

}
