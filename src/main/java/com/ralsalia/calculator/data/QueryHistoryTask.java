package com.ralsalia.calculator.data;

import android.os.AsyncTask;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.utils.notification.NotificationCenter;

/**
 * Reads the history off the main thread and publishes it on the "QueryHistory" topic.
 */
public class QueryHistoryTask extends AsyncTask<Void, Void, History> {
    private final boolean mStanderPoint;

    public QueryHistoryTask(boolean standerPoint) {
        mStanderPoint = standerPoint;
    }

    @Override
    protected History doInBackground(Void... voids) {
        return DBOperation.getInstance(CalculatorApplication.getInstance()).getHistory(mStanderPoint);
    }

    @Override
    protected void onPostExecute(History history) {
        NotificationCenter.defaultCenter().publish("QueryHistory", history);
    }
}
