package com.ralsalia.calculator.data;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Saves one calculation (formula, result) off the main thread.
 */
public class InsertHistoryTask extends AsyncTask<String, Void, Void> {
    private final Context mContext;

    public InsertHistoryTask(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Void doInBackground(String... params) {
        DBOperation.getInstance(mContext).insertOrUpdateHistory(params[0], params[1]);
        return null;
    }
}
