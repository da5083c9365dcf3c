/*
 * Requests one direct native ad from a remote endpoint, fills a DirectNativeAd from the reply on a
 * new thread, and reports load, failure and clicks through the HawkNativeAdapter base.
 * loadNativeAdOfProxy stores the context and extras that requestAD, startWebSite and onClick read
 * later, so it must run first. The adapter registers itself as the ad's ClickableViewsListener, so
 * the views the app passes to setViews get this adapter as their click handler. A tap notifies the
 * base class, then the ad's ClickListener, and then opens the goto URL in a store or browser
 * activity; onDestroy detaches the handlers again.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.util.Tools;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.util.Utils;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectNativeAdapter extends HawkNativeAdapter implements View
        .OnClickListener, ClickableViewsListener {
    public static final String TAG = "DirectNativeAdapter";
    private Context context;
    /**
     * Request extras; the HAWK_UNID entry serves as the space id in the request and as the click
     * id in appsflyer links.
     */
    private Map mExtras;
    /**
     * A new object is created on each request; while it is null, onClick does nothing and
     * generateDigits returns null.
     */
    private DirectNativeAd mDirectNativeAd;

    @Override
    protected boolean loadNativeAdOfProxy(Context context, Map extras) {
        this.context = context;
        this.mExtras = extras;
        requestAD();
        // Returns false right away; the real outcome arrives later through notifyNativeAdLoaded or
        // notifyNativeAdFailed.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (mDirectNativeAd == null) {
            return;
        }
        // The base class hears of the click before the app's listener runs and before any activity
        // is launched.
        notifyNativeAdClick(DirectNativeAdapter.this);

        ClickListener clickListener = mDirectNativeAd.getClickListener();
        if (clickListener != null) {
            clickListener.onAdClick();
        }

        startWebSite(mDirectNativeAd.getUrlType(), mDirectNativeAd.getGotoUrl());
    }

    private void requestAD() {
        // The cast expects a String; if the entry is missing, null is put as the tid and spaceId
        // values.
        String unid = (String) mExtras.get(HawkNativeAd.HAWK_UNID);
        mDirectNativeAd = new DirectNativeAd();
        // Done before the ad is handed out, so the app's later setViews call attaches this
        // adapter's click handler.
        mDirectNativeAd.setListener(this);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // A null or empty body fails with code 3; transport errors below use code 2.
                if (TextUtils.isEmpty(s)) {
                    notifyNativeAdFailed(3);
                    return;
                }
                // Parsing fills mDirectNativeAd in place on a new thread, so notifyNativeAdLoaded
                // is called from that thread, not from the one that delivered the response.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DirectADJsonParser.parseJson(s, mDirectNativeAd);
                        DirectNativeAdapter.this.notifyNativeAdLoaded(mDirectNativeAd);
                    }
                });

                thread.start();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DirectNativeAdapter.this.notifyNativeAdFailed(2);
            }
        };

        HashMap params = new HashMap();
        // Default parameters go in first, so the keys added after them replace any default with
        // the same name.
        params.putAll(Tools.getDefaultParams(context));
        String appId = InitConfigManager.getInstance(context).getAppId();
        params.put("appId", appId);
        params.put("tid", unid);
        params.put("spaceId", unid);
        params.put("adW", "0");
        params.put("adH", "0");
        // The settings adsdk.direct.url and adsdk.direct.test.url point the servers elsewhere.
        String url = System.getProperty("adsdk.direct.url", "https://ads-api.example/poly/aapi/getad/getNative/");
        // Debug mode switches to the test endpoint, which can also be overridden through its own
        // system property.
        if (HkMobileAds.isDebug) {
            url = System.getProperty("adsdk.direct.test.url", "https://ads-api-test.example/poly/aapi/getad/getNative/");
        }

        OpenAPIClient.getInstance(context).requestFunc(context, 1, TAG, url, listener,
                errorListener, params, true);
    }


    private void startWebSite(int urlType, String url) {
        if (url != null) {
            if (url.startsWith("www.")) {
                url = "https://" + url;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isStart = false;
        switch (urlType) {
            // Treats the goto URL as a package name and tries the market scheme first; if that
            // launch throws, it retries with the Play Store web page.
            case 1://market
                try {
                    intent.setData(Uri.parse("market://details?id=" + url));
                    context.startActivity(intent);
                    isStart = true;
                } catch (Exception ex) {

                }
                if (!isStart) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                            url));
                    context.startActivity(intent);
                }
                break;
            case 2://web
                // A null URL opens nothing; any urlType other than 1 or 2 also ends without a
                // launch.
                if (url == null) {
                    break;
                }
                // Links that contain appsflyer, in any letter case, get extra parameters: the unid
                // as click id, the advertising id, and a site id picked from this app's package
                // name, or site_x when no case matches.
                if (url.toLowerCase().contains("appsflyer")) {
                    String appSiteId = "site_x";
                    String packageName = context.getPackageName();
                    switch (packageName) {
                        case "com.ralsalia.weather":
                            appSiteId = "site_w";
                            break;
                        case "com.jrdcom.filemanager":
                            appSiteId = "site_f";
                            break;
                        case "com.ralsalia.launcher":
                            appSiteId = "site_c";
                            break;
                        case "com.ralsalia.calculator":
                            appSiteId = "site_l";
                            break;
                        case "com.ralsadex.live":
                            appSiteId = "site_a";
                            break;
                        case "com.zalvilor.android.browser":
                            appSiteId = "site_b";
                            break;
                        case "com.ralsalia.soundrecorder":
                            appSiteId = "site_r";
                            break;
                    }

                    String cparams = "pid=YOUR_PARTNER_ID&clickid="
                            + (String) mExtras.get(HawkNativeAd.HAWK_UNID)
                            + "&advertising_id=" + Tools.getAdvertisingID
                            (context) + "&af_siteid=" + appSiteId;
                    if (url.contains("?")) {
                        url += "&" + cparams;
                    } else {
                        url += "?" + cparams;
                    }
                }
                // A bad URL or a missing handler is only printed; the click has already been
                // reported by then.
                try {
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public String generateDigits() {
        // Hashes the title followed by 1; a null title is hashed as the text null1.
        if (mDirectNativeAd != null) {
            return Utils.stringToMD5(mDirectNativeAd.getTitle() + "1");
        }
        return null;
    }

    @Override
    public Object getHawkNativeAd() {
        return mDirectNativeAd;
    }

    @Override
    public boolean isUseable() {
        // Returns true whether or not an ad has loaded.
        return true;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.DIRECT;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.DIRECT.name();
    }


    @Override
    public void unregisterView() {
    }

    /**
     * Views are registered through the ad's setViews instead, so this ignores the view and returns
     * false.
     */
    @Override
    public boolean registerViewForInteraction(View view) {
        return false;
    }

    @Override
    public void onClickableView(List<View> views) {
        // Each view replaces any earlier click listener with this adapter.
        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {

        // Only the click handlers are removed; the ad object and its ClickListener are kept.
        if (mDirectNativeAd != null) {
            List<View> views = mDirectNativeAd.getViews();

            if (views != null) {
                for (View view : views) {
                    view.setOnClickListener(null);
                }
            }
        }
    }
}
