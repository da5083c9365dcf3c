/*
 * Stores ad reporting events in a local SQLite table and hands them out in batches for upload. One
 * shared instance opens the database once. save routes each event by its type to a method that
 * picks the columns identifying that event. Those methods either insert a row with count 1 or
 * raise the count of the matching row, so repeated events collapse into one row. getRepoJson later
 * reads the rows after a given id in id order, turns each into JSON through csr2Json and reports
 * the last id read; delete then removes an id range. All database errors are swallowed, and a
 * missing database turns every public call into a no-op.
 */
package com.zalvilor.android.adsdk.ads.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoDelete;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClash;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRepeat;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.internal.report.ReportEvent;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoDataDao {
    /**
     * Table name used by DDL, DROP and every query, insert, update and delete below.
     */
    static final String TABLE_NAME = "repodata";
    /**
     * Each event type fills only the columns it uses and leaves the rest null. With AUTOINCREMENT,
     * SQLite never reuses ids, so new rows always get larger ids than earlier ones; getRepoJson
     * and delete work on id ranges.
     */
    static final String DDL = "create table " + TABLE_NAME +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "eventname INTEGER," + // 上报事件
            "spaceId TEXT," + // 系统广告位id
            "thirdPartySpIds TEXT," +//三方广告位id
            "platformId INTEGER," + //广告来源编码（平台枚举）
            "typeCode INTEGER," + // 上报value
            "count INTEGER," + // 事件ID上报次数
            "st TEXT," + // 多次成功事件时间戳逗号隔开
            "errorCode TEXT," + // 多次失败事件失败码记录（失败事件时可用）
            "loadSpCount INTEGER," +
            "hasAd INTEGER," +
            "pushSpaces TEXT," +
            "configCode INTEGER," +
            "adId TEXT," + // interstitialAD中，广告id
            "adType INTEGER," + // interstitialAd中，广告类型
            "code INTEGER," + // interstitialAd load中，广告加载错误码
            "sessionId TEXT)"; // 某一instance在某一时间段内，上报广告的展示点击情况

    /**
     * Drops the table, and does not raise an error when the table is absent.
     */
    static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Single instance, created lazily by getInstance.
     */
    private static RepoDataDao dao;

    /**
     * Writable database opened in the constructor. It stays null when opening fails; the public
     * methods and the shared save path check it first and then do nothing.
     */
    private SQLiteDatabase db;

    private RepoDataDao(Context context) {
        try {
            // Any failure while opening is swallowed, which leaves db null instead of throwing to
            // the caller.
            db = DBHelper.getInstance(context).getWritableDatabase();
        } catch (Throwable e) {

        }
    }

    /**
     * 获取数据库实例
     */
    public static RepoDataDao getInstance(Context context) {
        // Double-checked creation: the first call builds the instance with its context. Later
        // calls return that same instance and ignore the context they pass in.
        if (dao == null) {
            synchronized (RepoDataDao.class) {
                if (dao == null) {
                    dao = new RepoDataDao(context);
                }
            }
        }
        return dao;
    }

    /**
     * 获取已存在的次数
     */
    private int getCurrentCount(String selection, String[]  selectArgs) {
        // Returns the count column of the first row that matches selection. It returns 0 when the
        // database is missing, no row matches or the query throws, and the caller treats 0 as "no
        // row yet" and inserts.
        if (db == null)
            return 0;
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query(TABLE_NAME, new String[] { "count" }, selection, selectArgs,
                    null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Throwable e) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * 保存上报事件
     */
    public void save(Context context, ReportEvent event) {
        // A null database, context or event means nothing is stored.
        if (db == null || context == null || event == null)
            return;
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent db save " + event.getClass().getSimpleName());
        }
        // The first instanceof branch that matches handles the event, and an event of any other
        // type is dropped without error. Only the IA show and click savers receive the context,
        // because they pass it to getAdType.
        if (event instanceof RepoRequest) {
            saveRequestEvent((RepoRequest)event);
        } else if (event instanceof RepoShow) {
            saveShowEvent((RepoShow)event);
        } else if (event instanceof RepoClick) {
            saveClickEvent((RepoClick)event);
        } else if (event instanceof RepoSuccess) {
            saveSuccessEvent((RepoSuccess)event);
        } else if (event instanceof RepoFailed) {
            saveFailedEvent((RepoFailed)event);
        } else if (event instanceof RepoClose) {
            saveCloseEvent((RepoClose)event);
        } else if (event instanceof RepoAppRequest) {
            saveAppRequestEvent((RepoAppRequest)event);
        } else if (event instanceof RepoAppGet) {
            saveAppGetEvent((RepoAppGet)event);
        } else if (event instanceof RepoConfig) {
            saveConfigEvent((RepoConfig)event);
        } else if (event instanceof RepoIAClick) {
            saveIAClickEvent(context, (RepoIAClick)event);
        } else if (event instanceof RepoIAShow) {
            saveIAShowEvent(context, (RepoIAShow)event);
        } else if (event instanceof RepoIALoad) {
            saveIALoadEvent((RepoIALoad)event);
        } else if (event instanceof RepoIAClash) {
            saveIAClashEvent((RepoIAClash)event);
        } else if (event instanceof RepoDelete) {
            saveDeleteEvent((RepoDelete) event);
        } else if (event instanceof RepoRepeat) {
            saveRepeatEvent((RepoRepeat) event);
        }
    }

    /**
     * 保存log
     */
    private void saveContentValues(ContentValues values, String[] keys,String[] args) {

        // Upsert by key columns: keys name the columns that identify a row, and args hold their
        // values in the same order. If no row matches, values is inserted with count 1. Otherwise
        // the matching rows are updated to the previous count plus one. For example, three
        // identical click events give one row with count 3, while a click with another sessionId
        // starts its own row. Insert and update failures are swallowed.
        if (db == null) return;
        //数据库已存在上报的次数
        String selection = getSelection(keys);
        // All args are strings. They still match INTEGER columns such as eventname, because SQLite
        // applies the column's numeric affinity to the bound text before comparing.
        int count = getCurrentCount(selection, args);
        if (count <= 0) {
            values.put("count", 1);
            try {
                db.insert(TABLE_NAME, null, values);
            } catch (Throwable e) {
            }
        } else {
            values.put("count", count + 1);
            try {
                db.update(TABLE_NAME, values, selection, args);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 构建过滤条件
     */
    private String getSelection(String[] keys) {
        // Writes each key as "key=?", with " and " between keys, so {"eventname","code"} becomes
        // "eventname=? and code=?". The placeholders are bound by position, so keys and args must
        // keep the same order and length.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0)
                builder.append(" and ");
            builder.append(keys[i]).append("=?");
        }
        return builder.toString();
    }

    /**
     * 保存返还广告列表
     */
    private void saveAppGetEvent(RepoAppGet event) {
        // A row is identified by the six listed columns, hasAd included. The same slot reported
        // once with an ad and once without one therefore produces two rows.
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds","typeCode","hasAd" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()),
                String.valueOf(event.getPlatFormType()),
                event.getHkUnitId(),
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode()),
                String.valueOf(event.getHasAd())
        };
        // values must store every key column with the same value found in args. If a key column
        // were missing here, it would be null in the inserted row, the selection would never match
        // that row again, and each event would insert a fresh row instead of being counted.
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        values.put("hasAd", event.getHasAd());
        saveContentValues(values, keys, args);
    }

    /**
     * 保存请求广告列表
     */
    private void saveAppRequestEvent(RepoAppRequest event) {
        // A row is identified by event name, slot id, typeCode and loadSpCount, so a different
        // number of loaded slots starts a separate row. event.getCount() fills loadSpCount; the
        // row's own count column is managed by saveContentValues.
        String[] keys = new String[] { "eventname", "spaceId", "typeCode","loadSpCount" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()),
                event.getHkUnitId(),
                String.valueOf(event.getTypeCode()),
                String.valueOf(event.getCount())
        };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("spaceId", event.getHkUnitId());
        values.put("typeCode", event.getTypeCode());
        values.put("loadSpCount", event.getCount());
        saveContentValues(values, keys, args);
    }

    /**
     * 保存点击事件
     */
    private void saveClickEvent(RepoClick event) {
        // Click rows also key on sessionId, so the same click in a new session starts a new row
        // with count 1.
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "typeCode","sessionId" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()),
                String.valueOf(event.getPlatFormType()),
                event.getHkUnitId(),
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode()),
                event.getSessionId()
        };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        values.put("sessionId",event.getSessionId());
        saveContentValues(values, keys, args);
    }

    /**
     * 保存展示事件
     */
    private void saveShowEvent(RepoShow event) {
        // Uses the same six keys as clicks; only the event's report type keeps show rows apart
        // from click rows.
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "typeCode","sessionId" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()),
                String.valueOf(event.getPlatFormType()),
                event.getHkUnitId(),
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode()),
                event.getSessionId()
        };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        values.put("sessionId",event.getSessionId());
        saveContentValues(values, keys, args);
    }

    /**
     * 保存请求事件
     */
    private void saveRequestEvent(RepoRequest event) {
        // Request rows have no session key. All requests for one slot, platform and typeCode
        // therefore accumulate in a single row.
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "typeCode" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),// platformId
                event.getHkUnitId(),// spaceId
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode())};
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        saveContentValues(values, keys, args);
    }

    /**
     * Keys only on event name and load code, so all loads with the same code share one row
     * whatever their slot.
     */
    private void saveIALoadEvent(RepoIALoad event){
        String[] keys = new String[] { "eventname", "code"};
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getCode())};
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("code", event.getCode());
        saveContentValues(values, keys, args);
    }

    /**
     * Keys only on event name and adId.
     */
    private void saveIAClashEvent(RepoIAClash event){
        String[] keys = new String[] { "eventname", "adId"};
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                event.getAdId()};
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("adId", event.getAdId());
        saveContentValues(values, keys, args);
    }

    /**
     * Uses the same five key columns as saveRepeatEvent; the event's report type keeps their rows
     * apart.
     */
    private void saveDeleteEvent(RepoDelete event){
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "adId"};
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),
                event.getHkUnitId(),
                event.getThirdPartyUnitId(),
                event.getAdId()};
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("adId", event.getAdId());
        saveContentValues(values, keys, args);
    }

    /**
     * Same column set as saveDeleteEvent, separated from it only by the event's report type.
     */
    private void saveRepeatEvent(RepoRepeat event){
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "adId" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),
                event.getHkUnitId(),
                event.getThirdPartyUnitId(),
                event.getAdId()};
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("adId", event.getAdId());
        saveContentValues(values, keys, args);
    }

    /**
     * adType is computed from the context twice: once for the selection args and once for the
     * stored value. Both calls must return the same number, or the inserted row will not match the
     * next lookup and counting restarts.
     */
    private void saveIAShowEvent(Context context, RepoIAShow event) {
        String[] keys = new String[] { "eventname", "spaceId", "adId", "adType", "sessionId"};
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                event.getHkUnitId(),
                event.getAdId(),
                String.valueOf(event.getAdType(context)),
                event.getSessionId()};

        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("spaceId", event.getHkUnitId());
        values.put("adId", event.getAdId());
        values.put("adType", event.getAdType(context));
        values.put("sessionId", event.getSessionId());

        saveContentValues(values, keys, args);
    }

    /**
     * Mirrors saveIAShowEvent with the same five key columns; only eventname separates click rows
     * from show rows.
     */
    private void saveIAClickEvent(Context context, RepoIAClick event) {
        String[] keys = new String[] { "eventname", "spaceId", "adId", "adType", "sessionId"};
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                event.getHkUnitId(),// spaceId
                event.getAdId(),
                String.valueOf(event.getAdType(context)),
                event.getSessionId()};

        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("spaceId", event.getHkUnitId());
        values.put("adId", event.getAdId());
        values.put("adType", event.getAdType(context));
        values.put("sessionId", event.getSessionId());

        saveContentValues(values, keys, args);
    }

    /**
     * 保存成功事件
     */
    private void saveSuccessEvent(RepoSuccess event) {
        // Success events have their own upsert because each one also appends its time to st. The
        // extra "count<?" bound to "100" means only rows holding fewer than 100 events match. The
        // 100th event raises a row to count 100. The 101st finds no match, reads count 0 and
        // inserts a new row with count 1 and a fresh st.
        if (db == null)
            return;
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds", "typeCode" };
        // The sixth arg "100" binds to the count<? placeholder appended below, so it must stay
        // last.
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),// platformId
                event.getHkUnitId(),// spaceId
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode()),
                "100"
        }; //上报次数
        String selection = getSelection(keys) + " and count<?";
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        Cursor cursor = null;
        int count = 0;
        String st = "";
        // A failed read is swallowed and leaves count at 0, so the event is inserted as a new row.
        try {
            cursor = db.query(TABLE_NAME, new String[] { "count", "st" }, selection, args,
                    null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("count"));
                st = cursor.getString(cursor.getColumnIndex("st"));
            }
        } catch (Throwable e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        // st example: a first event at time 1000 inserts count 1 with st "1000". A second event at
        // time 2000 finds that row and writes count 2 with st "1000,2000".
        if (count <= 0) {
            values.put("count", 1);
            values.put("st", String.valueOf(event.getTime()));
            try {
                db.insert(TABLE_NAME, null, values);
            } catch (Throwable e) {
            }
        } else {
            values.put("count", count + 1);
            values.put("st", st + "," + String.valueOf(event.getTime()));
            try {
                db.update(TABLE_NAME, values, selection, args);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 保存失败事件
     */
    private void saveFailedEvent(RepoFailed event) {
        // Failure rows also key on errorCode, so each distinct error code gets its own counted
        // row.
        String[] keys = new String[] { "eventname", "platformId", "spaceId",
                "thirdPartySpIds", "typeCode","errorCode" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),// platformId
                event.getHkUnitId(),// spaceId
                event.getThirdPartyUnitId(),
                String.valueOf(event.getTypeCode()),
                String.valueOf(event.getErrorCode())
        };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        values.put("typeCode", event.getTypeCode());
        values.put("errorCode", event.getErrorCode());
        saveContentValues(values, keys, args);
    }

    /**
     * 保存关闭事件
     */
    private void saveCloseEvent(RepoClose event) {
        // Close rows key only on event name, platform and the two slot ids, without typeCode.
        String[] keys = new String[] { "eventname", "platformId", "spaceId", "thirdPartySpIds" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                String.valueOf(event.getPlatFormType()),// platformId
                event.getHkUnitId(),// spaceId
                event.getThirdPartyUnitId() };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("platformId", event.getPlatFormType());
        values.put("spaceId", event.getHkUnitId());
        values.put("thirdPartySpIds", event.getThirdPartyUnitId());
        saveContentValues(values, keys, args);
    }


    /**
     * 保存配置事件
     */
    private void saveConfigEvent(RepoConfig event){
        // Config rows key on the pushSpaces text and configCode, so any change in the pushed slot
        // list starts a new row.
        String[] keys = new String[] { "eventname", "pushSpaces", "configCode" };
        String[] args = new String[] {
                String.valueOf(event.getReportType()), // eventname
                event.getPushSpaces(),// pushSpaces
                String.valueOf(event.getConfigCode()) };
        ContentValues values = new ContentValues();
        values.put("eventname", event.getReportType());
        values.put("pushSpaces", event.getPushSpaces());
        values.put("configCode", event.getConfigCode());
        saveContentValues(values, keys, args);
    }

    /**
     * 获取上报信息JSONObject
     */
    public JSONObject getRepoJson(Context context, long id,int number){
        // Reads up to number rows with an id greater than id and puts them, as built by csr2Json,
        // into the "data" array of the base object from Tools.getRepoBaseJson. It also adds
        // "lastId", the id of the final row read. Returns null when the database is missing, no
        // row matches or reading throws. total is only used in the debug log.
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent db getRepoJson" + "  id>" + id + "  number=" + number);
        }
        if (db == null)
            return null;
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            // The limit string is "offset,count": up to number rows, starting at the smallest id
            // greater than the given id.
            cursor = db.query(TABLE_NAME, null, "id>?",
                    new String[] { id + "" }, null, null, "id ASC", "0," + number);
            // No rows gives null rather than an empty batch, so a caller can tell there is nothing
            // to send.
            if (cursor.getCount() > 0) {
                int total = 0;
                cursor.moveToFirst();
                long lastId = 0;
                // The do-while body runs at least once, which is valid here because getCount() > 0
                // means moveToFirst lands on a row. The loop ends once moveToNext passes the last
                // row.
                do {
                    JSONObject object = csr2Json(cursor);
                    total += object.optInt("count");
                    array.put(object);
                    // Because rows come in ascending id order, lastId ends as the largest id in
                    // the batch; rows 5, 7 and 9 give lastId 9.
                    lastId = cursor.getLong(cursor.getColumnIndex("id"));
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                JSONObject finalObj = Tools.getRepoBaseJson(context);
                try {
                    if (DevModeFlags.enabled) {
                        L.i(true, "repoAdEvent db getRepoJson find number=" + array.length() + ",total count=" + total);
                    }
                    finalObj.put("data", array);
                    finalObj.put("lastId", lastId);
                } catch (JSONException e) {
                    // A put failure is only printed. The object is still returned, possibly
                    // without data or lastId.
                    e.printStackTrace();
                }
                return finalObj;
            } else {
                if (DevModeFlags.enabled) {
                    L.i(true, "repoAdEvent db getRepoJson find number=0");
                }
                return null;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * 删除
     */
    public void delete(long startId, long lastId) {
        // Removes rows with startId < id <= lastId. Passing the id given to getRepoJson and the
        // lastId it returned covers the id range of that batch. Errors are swallowed.
        if (db == null)
            return;
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent db delete  startId>" + startId + "  lastId<=" + lastId);
        }
        try {
            db.delete(TABLE_NAME, "id>? and id<=?", new String[] { startId + "", lastId + "" });
        } catch (Throwable e) {

        }
    }

    /**
     * 将当前游标行转换为上报JSON
     */
    private JSONObject csr2Json(Cursor cursor) {
        // Builds the upload JSON for the current cursor row. The stored eventname code selects a
        // fixed name string and only the columns that event type fills. An unknown code gives an
        // empty object, which getRepoJson still adds and counts as 0 through optInt.
        JSONObject object = new JSONObject();
        try {
            switch (cursor.getInt(cursor.getColumnIndex("eventname"))) {
                case 2:
                    object.put("eventname", "POLY_REQUEST");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 4:
                    object.put("eventname", "POLY_CLICK");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                        // sessionId is sent under the key ssnId. If reading it fails, only this
                        // field is dropped, and a null value puts no ssnId key in the object.
                        object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    object.put("eventname", "POLY_SHOW");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                        object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                    object.put("eventname", "POLY_LOAD_SUCC");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    // st is the comma-separated list of event times built by saveSuccessEvent.
                    object.put("st", cursor.getString(cursor.getColumnIndex("st")));
                    break;
                case 6:
                    object.put("eventname", "POLY_LOAD_FAIL");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("errorCode", cursor.getString(cursor.getColumnIndex("errorCode")));
                    break;
                case 7:
                    object.put("eventname", "POLY_CLOSE_CLICK");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 22:
                    object.put("eventname", "POLY_APP_REQUEST");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("hasAd", cursor.getInt(cursor.getColumnIndex("hasAd")));
                    break;
                case 21:
                    object.put("eventname", "POLY_APP_LOAD");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("loadSpCount", cursor.getInt(cursor.getColumnIndex("loadSpCount")));
                    break;
                case 1:
                    object.put("eventname","POLY_CONFIG");
                    object.put("count",cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("pushSpaces",cursor.getString(cursor.getColumnIndex("pushSpaces")));
                    object.put("configCode",cursor.getInt(cursor.getColumnIndex("configCode")));
                    break;
                case 23:
                    object.put("eventname","POLY_IA_CLICK");
                    object.put("spaceId",cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("adType", cursor.getInt(cursor.getColumnIndex("adType")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                        object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
                    } catch (Exception e) {
                    }
                    break;
                case 24:
                    object.put("eventname","POLY_IA_SHOW");
                    object.put("spaceId",cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("adType", cursor.getInt(cursor.getColumnIndex("adType")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                        object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
                    } catch (Exception e) {
                    }
                    break;
                case 25: {
                    object.put("eventname","POLY_IA_LOAD");
                    // code is the load code that saveIALoadEvent uses as part of the row key.
                    object.put("code", cursor.getInt(cursor.getColumnIndex("code")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                }
                break;
                case 26: {
                    object.put("eventname","POLY_IA_CLASH");
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                }
                break;
                case 27: {
                    object.put("eventname","POLY_EXPIRED_DEL");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds",cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                }
                break;
                case 28: {
                    object.put("eventname","POLY_REPEAT");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds",cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                }
                break;
                // Unknown eventname codes add no fields.
                default:
                    break;
            }

        } catch (JSONException e) {
            // A put failure stops filling at that field, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return object;
    }
}
