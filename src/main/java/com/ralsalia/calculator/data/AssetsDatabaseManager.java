package com.ralsalia.calculator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in assets/: each is copied once to files/assets_db/ (apart from the app's
 * own database of the same name) and opened read-only.
 */
public class AssetsDatabaseManager {
    private static AssetsDatabaseManager sManager;
    private final Context mContext;
    private final Map<String, SQLiteDatabase> mDatabases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        mContext = context;
    }

    public static synchronized void initManager(Context context) {
        if (sManager == null) {
            sManager = new AssetsDatabaseManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static AssetsDatabaseManager getManager() {
        return sManager;
    }

    /**
     * The asset database named assetName, or null when there is no such asset.
     */
    public synchronized SQLiteDatabase getDatabase(String assetName) {
        SQLiteDatabase db = mDatabases.get(assetName);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = new File(new File(mContext.getFilesDir(), "assets_db"), assetName);
        if (!file.exists() && !copyAsset(assetName, file)) {
            return null;
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        mDatabases.put(assetName, db);
        return db;
    }

    private boolean copyAsset(String assetName, File target) {
        target.getParentFile().mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        try (InputStream in = mContext.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(target);
    }
}
