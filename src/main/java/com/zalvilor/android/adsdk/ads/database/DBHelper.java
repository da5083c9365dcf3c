/*
 * Opens a per-process SQLite database holding a single table, repodata, of report records, through
 * one lazily created shared helper. getInstance works out the current process name, hashes it into
 * the file name, and builds the helper once. onCreate builds the table in its version 3 shape.
 * onUpgrade replays each step from the stored version upward, so an older file ends with the same
 * columns.
 */
package com.zalvilor.android.adsdk.ads.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.util.Utils;

import java.io.IOException;

public class DBHelper extends SQLiteOpenHelper {

  private static DBHelper instance = null;

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers, so a new case
   * there and the same columns in createReportDataTable have to be added together.
   */
  private static final int DATABASE_VERSION = 3;

  private static final String DATABASE_NAME = "hk_ad.db";

  /**
   * The process name is tried by pid first, then by Utils.getProcessName() with no arguments (an
   * IOException is only printed and falls through), then the package name, and finally the empty
   * string. Only the first call's context counts; later calls return the cached helper.
   */
  public static DBHelper getInstance(Context context) {
    if (null == instance) {
      synchronized (DBHelper.class) {
        if (null == instance) {
          int pid = android.os.Process.myPid();
          String process = Utils.getProcessName(context.getApplicationContext(), pid);
          if (TextUtils.isEmpty(process)) {
            try {
              process = Utils.getProcessName();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (TextUtils.isEmpty(process)) {
            process = context.getPackageName();
          }
          if (TextUtils.isEmpty(process)) {
            process = "";
          }
          // One database per process, keyed by the MD5 of the process name
          String dbName = "db_" + Utils.stringToMD5(process) + DATABASE_NAME;
          // The helper keeps the application context, not whichever context the caller passed.
          instance = new DBHelper(context.getApplicationContext(), dbName);
        }
      }
    }
    return instance;
  }

  private DBHelper(Context context, String dbName) {
    super(context, dbName, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createReportDataTable(db);
  }

  /**
   * The table already has adId, adType, code and sessionId, so a fresh install never runs the
   * alter steps. These columns must match what the upgrade methods add.
   */
  private void createReportDataTable(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("create table ").append("repodata").append(" (")
            .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("eventname INTEGER,")
            .append("spaceId TEXT,")
            .append("thirdPartySpIds TEXT,")
            .append("platformId INTEGER,")
            .append("typeCode INTEGER,")
            .append("count INTEGER,")
            .append("st TEXT,")
            .append("errorCode TEXT,")
            .append("loadSpCount INTEGER,")
            .append("hasAd INTEGER,")
            .append("pushSpaces TEXT,")
            .append("configCode INTEGER,")
            .append("adId TEXT,")
            .append("adType INTEGER,")
            .append("code INTEGER,")
            .append("sessionId TEXT)");
    execSql(db, builder);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each stored version maps to the step that moves it one version up. Opening a version 1 file
    // at version 3 runs i=1 (adId, adType, code) and then i=2 (sessionId). A version 2 file runs
    // only case 2.
    for (int i = oldVersion; i < newVersion; i++) {
      switch (i) {
        case 1:
          updateReportTableAdIdField(db);
          break;
        case 2:
          updateReportTableSessionIdField(db);
          break;
      }
    }
  }

  private void updateReportTableAdIdField(SQLiteDatabase db) {
    db.execSQL("alter table repodata add column adId TEXT");
    db.execSQL("alter table repodata add column adType INTEGER");
    db.execSQL("alter table repodata add column code INTEGER");
  }

  private void updateReportTableSessionIdField(SQLiteDatabase db) {
    db.execSQL("alter table repodata add column sessionId TEXT");
  }

  private void execSql(SQLiteDatabase db, StringBuilder sql) {
    db.execSQL(sql.toString());
  }
}
