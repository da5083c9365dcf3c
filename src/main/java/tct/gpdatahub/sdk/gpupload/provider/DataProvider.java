/*
 * Shares a teyeId between apps in both directions. The query method answers other apps with this
 * app's stored teyeId as a one-row, one-column cursor. getTeyeId does the reverse: it finds
 * installed packages whose application meta-data marks them as teye apps, keeps that list in a
 * static field, and queries each one's provider in turn until one returns a non-empty id. The
 * insert, update, delete and getType methods do nothing.
 */
package tct.gpdatahub.sdk.gpupload.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tct.gpdatahub.sdk.common.log.DataHubLog;

/**
 * Content Provider for the teyeId.
 * 
 */
public class DataProvider extends ContentProvider {
    private static final String TAG = "DataProvider";
    /**
     * tct_datahub
     */
    private static final String META_DATA_KEY = "tct_datahub";
    /**
     * tct_datahub. metaData值:tct_teye_app,表示是TEYE相关应用
     */
    private static final String TEYE_APP_VALUE = "tct_teye_app";
    private static final String AUTHORITY_SUFFIX = ".DataProvider";
    private static final String TEYE_ID_KEY = "teyeId";

    /**
     * Shared by all callers and filled lazily by getTeyeId; if no installed package matches, it
     * stays empty and the scan runs again on the next call.
     */
    private static List<String> supportedPackages = new ArrayList<>();

    private static void initSupportedPackages(Context context) {
        if (context == null) {
            return;
        }
        // Clearing before the scan keeps a package from being listed twice when the scan repeats.
        supportedPackages.clear();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
        String packageName;
        ApplicationInfo appInfo;
        if (packageList != null) {
            for (int i = 0; i < packageList.size(); i++) {
                packageName = packageList.get(i).packageName;
                try {
                    // GET_META_DATA is needed for metaData to be filled in; without it the marker
                    // check would never match.
                    appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (appInfo != null && null != appInfo.metaData
                            && TEYE_APP_VALUE.equals(appInfo.metaData.getString(META_DATA_KEY))) {
                        supportedPackages.add(packageName);
                        DataHubLog.i(TAG, "[initTctSupportPkgs] pkg =" + packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    DataHubLog.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Returns null when context is null or no package is listed; if providers answer only with
     * empty values, the last empty value read is returned.
     */
    public static String getTeyeId(Context context) {

        if (context == null) {
            return null;
        }
        /*
         * 如果支持的包的列表已经初始化，就不需要重新初始化
         */
        if (supportedPackages.size() <= 0) {
            initSupportedPackages(context);
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String teyeId = null;
        /*
         * 通过查询支持ContentProvider的各个应用，以得到teyeId值
         */
        for (String pkg : supportedPackages) {
            try {
                cursor = contentResolver.query(Uri.parse("content://" + pkg + AUTHORITY_SUFFIX + "/teye_id"), null,
                        null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // If the cursor has no rows or lacks the column, this throws; the catch logs
                    // it and the loop moves on to the next package.
                    teyeId = cursor.getString(cursor.getColumnIndex(TEYE_ID_KEY));
                    if (!TextUtils.isEmpty(teyeId)) {
                        break;
                    }
                }
            } catch (Exception e) {
                DataHubLog.e(TAG, e.toString());
            } finally {
                // Runs on every iteration, including the one that breaks, so each package's cursor
                // is closed before the next query reuses the variable.
                if (cursor != null) {
                    // 关闭游标
                    cursor.close();
                }
            }
        }

        return teyeId;
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded here; query reads the stored id on each call.
        return true;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {

        Context mContext = getContext();
        if (mContext == null) {
            DataHubLog.i(TAG, "[query] context == null!!");
            return null;
        }
        MatrixCursor cursor = null;
        try {
            // Reads the key teyeId from the preferences file also named teyeId; when nothing is
            // stored this is null and the row still carries a null value.
            String teyeId = getContext().getSharedPreferences(TEYE_ID_KEY, Context.MODE_PRIVATE).getString(TEYE_ID_KEY, null);
            DataHubLog.i(TAG, "[query] teyeId =" + teyeId);
            cursor = new MatrixCursor(new String[] {TEYE_ID_KEY}, 1);
            cursor.addRow(new Object[] {
                    teyeId
            });
        } catch (Exception e) {
            // On failure the method returns whatever cursor was created, which is null if
            // construction itself failed.
            DataHubLog.logException(TAG, "[query] failed:", e);
        }

        return cursor;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        // Returns -1 for both update and delete instead of a row count.
        return -1;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri,
                      final String selection,
                      final String[] selectionArgs) {
        return -1;
    }

}
