package com.ralsalia.calculator.http;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.notification.NotificationCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches currency rates: GET {base}?from=..&to=..&amount=.. from the Bundle's keys, answered by
 * JSON {"timestamp": "2000-01-02T03:04:05Z", "to": [{"quotecurrency": "EUR", "mid": 0.9}, ...]}.
 * The rates and the time go into the database and "when_update"; "currency_result" is then
 * published with request_id (3) on success or 4 on failure. The system property
 * calculator.currency.url sets the base address.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Boolean> {
    private static final String BASE_URL = "https://api.example/v1/convert_from.json/";
    private static final int FAILED = 4;
    private final Bundle mBundle;

    public HttpRequestTask(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String url = System.getProperty("calculator.currency.url", BASE_URL) + "?from=" + param("from") + "&to=" + param("to") + "&amount=" + param("amount");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != 200) {
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONArray to = json.getJSONArray("to");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            DBOperation.getInstance(CalculatorApplication.getInstance()).saveCurrencyFromNet(to, now);
            SPUtils.getInstance().put(SPConstant.WHEN_UPDATE, json.optString("timestamp"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String param(String key) throws Exception {
        String value = mBundle.getString(key);
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        NotificationCenter.defaultCenter().publish("currency_result", ok ? mBundle.getInt("request_id", 3) : FAILED);
    }
}
