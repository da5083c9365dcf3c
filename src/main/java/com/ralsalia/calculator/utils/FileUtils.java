/*
 * Copies a prebuilt SQLite database bundled in the app assets into the app's database directory on
 * a background thread. A single instance keeps the first Context passed to getInstance and uses it
 * for both the assets and the database path. The first-run preference in SPUtils gates the work:
 * while it is true, every call starts a new copy, and it becomes false only after a copy finishes
 * and both streams close. Anything that opens the database before the copy thread ends may see a
 * partial file.
 */
package com.ralsalia.calculator.utils;

import android.content.Context;

import com.ralsalia.calculator.CalculatorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String FILE_PATH = "/data/data/" + CalculatorApplication.getInstance().getPackageName() + "/databases/";
    private static final String FILE_NAME = "tcl_calculator.db";
    private static FileUtils mFileUtils;
    private Context mContext;

    private FileUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Lazy and unsynchronized: the first caller's Context is kept, and later arguments are
     * ignored.
     */
    public static FileUtils getInstance(Context context) {
        if (mFileUtils == null) {
            mFileUtils = new FileUtils(context);
        }
        return mFileUtils;
    }

    /**
     * get data from assets
     */
    public void copyDBFromAssets() {
        // The default of true means a fresh install copies; each call while the flag is still true
        // starts another thread that overwrites the file.
        if (SPUtils.getInstance().getBoolean(SPConstant.IS_FIRST_RUN, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream fileOut = null;
                    InputStream myInput = null;
                    boolean copied = false;
                    try {
                        myInput = mContext.getAssets().open(FILE_NAME);//获得原始的数据文件
                        File file = new File(FILE_PATH);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        fileOut = new FileOutputStream(mContext.getDatabasePath(FILE_NAME).toString());//将数据文件复制给目标位置
                        // Copies in 1 KB chunks; read returns -1 at the end of the asset.
                        byte[] bytes = new byte[1024];
                        int length;
                        while ((length = myInput.read(bytes)) != -1) {
                            fileOut.write(bytes, 0, length);
                        }
                        fileOut.flush();
                        copied = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // the first-run flag is only cleared when the copy completed and both streams were closed
                        try {
                            myInput.close();
                            fileOut.close();
                            // If closing throws, the flag stays true, so the next call copies
                            // again.
                            if (copied) {
                                SPUtils.getInstance().put(SPConstant.IS_FIRST_RUN, false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }
                    }
                }
            }).start();
        }

    }


}
