package com.bravimex.library.trackinghit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import push.lib.core.data.PushNetwork;

/** Calls an offer's tracking url (display or click tracker of a push message) with a GET. */
public class OfferTracker {

    /** Who asked for the tracking. */
    public interface Callback {
    }

    public static void track(Context context, final String url, Callback callback) {
        if (TextUtils.isEmpty(url)) return;
        PushNetwork.queue(context).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("OfferTracker", "tracked " + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("OfferTracker", "not tracked " + url, error);
            }
        }));
    }
}
