/*
 * Shows an ad in a WebView that runs JavaScript, keeps each resource it fetches in an on-disk
 * cache, and turns special navigation URLs into native actions. The constructor reads the app id
 * from shared preferences and runs initConfig, which prepares the cache directory, installs
 * WebViewClientImpl and records where each touch lands. WebViewClientImpl serves resources from
 * files named by the URL hash and downloads and stores them on a miss. It routes URLs containing
 * reportExposure, polyClick, openBrowser or openStore to timing, openBrowser and openStore.
 * Listener callbacks fire when a page finishes and when an ad is clicked, and window focus pauses
 * or resumes the view.
 */
package com.zalvilor.android.adsdk.ads.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdSize;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


public class AdWebview extends WebView {

    private HkAdSize mHkAdSize;

    private HkAdListener mHkAdListener;

    private String mUnitId;

    /**
     * Size limit in bytes for the cache directory: 8 * 1024 * 1024 = 8,388,608. It is checked only
     * in clearCacheFile.
     */
    private final int MAX_CACHE_SIZE = 8 * 1024 * 1024;  //缓存空间限制

    /**
     * Absolute path of cacheDir/webviewCache, set in initConfig. shouldInterceptRequest builds
     * each cache file path from it.
     */
    private String appCacheDir;  //缓存目录

    /**
     * Screen coordinates of the latest touch that is not a move. The touch listener writes them
     * and getParams reports them as cxy.
     */
    private float rawX;
    private float rawY;

    /**
     * Identifiers reported by getParams. A null value is sent as NIL, and cSessionId is left out
     * when repoType is 8.
     */
    private String sessionId;
    private String cSessionId;
    private String appId;

    private WebViewClientImpl mWebViewClient = new WebViewClientImpl();

    /**
     * Set by callers, and by shouldOverrideUrlLoading on reportExposure. For repoType 3, getParams
     * sends endTime - startTime as st, so a start of 1000 and an end of 3500 give st=2500.
     */
    private long startTime = 0l;
    private long endTime = 0l;

    public AdWebview(Context context) {
        super(context);
        // Falls back to NIL when no app_id preference is stored.
        appId = SharedPreferenceUtils.getValueOfSharedPreferences(context, "app_id", "NIL");
        initConfig();
    }

    /**
     * Measuring and deleting run on a new thread, so the constructor returns before the directory
     * is walked. When the total size exceeds MAX_CACHE_SIZE, every plain file directly inside the
     * directory is deleted at once, not oldest first. Subdirectories and their contents stay.
     */
    private void clearCacheFile(final File cacheDir) {
        new Thread() {
            @Override
            public void run() {
                long cacheSize = Utils.getFileSize(cacheDir);
                if (cacheSize > MAX_CACHE_SIZE) {
                    File[] files = cacheDir.listFiles();
                    for(int i=0;i<files.length;i++){
                        if (files[i].isFile()) {
                            // 这里不能用递归,否则将会把缓存目录下的子目录全部删除
                            files[i].delete();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Fixed fields come first, taken from this view's state: app id, current pixel size (0 before
     * layout), session ids, last touch point and unit id. Then each query parameter of url is
     * added, and it overwrites a fixed key of the same name, so a url carrying ssnId replaces the
     * stored session id.
     */
    private Map<String, String> getParams(int repoType, String url) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appId == null ?"NIL" : appId);
        paramsMap.put("adW", String.valueOf(getWidth()));
        paramsMap.put("adH", String.valueOf(getHeight()));
        paramsMap.put("repoType", String.valueOf(repoType));
        paramsMap.put("ssnId", sessionId == null ? "NIL" : sessionId);
        if (8 != repoType) {
            paramsMap.put("cssnId", cSessionId == null ? "NIL" : cSessionId);
        }
        // Formats the touch point as (x),(y), so rawX 120.5 and rawY 300.0 give (120.5),(300.0).
        paramsMap.put("cxy", "(" + rawX + ")" + "," + "(" + rawY + ")");
        paramsMap.put("spaceId", getUnitId() == null ? "" : getUnitId());

        if (3 == repoType) {
            paramsMap.put("st", String.valueOf(endTime - startTime));
            L.i("st: " + String.valueOf(endTime - startTime));
        }

        if (!TextUtils.isEmpty(url)) {
            // Uri.getQueryParameterNames exists only from API 11, so query parameters are merged
            // only above GINGERBREAD_MR1 (API 10).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                Uri uri = Uri.parse(url);
                Set<String> keySet = uri.getQueryParameterNames();
                if (keySet != null && keySet.size() > 0) {
                    Iterator<String> it = keySet.iterator();
                    String key;
                    String value;
                    while (it.hasNext()) {
                        key = it.next();
                        // getQueryParameter returns the first decoded value, so a repeated key
                        // keeps only its first occurrence.
                        value = uri.getQueryParameter(key);
                        paramsMap.put(key, value);
                    }
                }
            }
        }
        return paramsMap;
    }

    private void initConfig() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        String userAgent = settings.getUserAgentString();

        appCacheDir = getContext().getCacheDir().getAbsolutePath() + File.separator + "webviewCache";
        File webviewCacheDir = new File(appCacheDir);
        // A missing directory is created. An existing one is trimmed by clearCacheFile, which runs
        // asynchronously.
        if (!webviewCacheDir.exists()) {
            webviewCacheDir.mkdir();
        } else {
            clearCacheFile(webviewCacheDir);
        }

        setWebViewClient(mWebViewClient);
        // Move events are consumed by returning true, so the content is not dragged or scrolled.
        // Other events record the raw screen point and return false, so the WebView still handles
        // taps.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                HitTestResult result = ((WebView) v).getHitTestResult();
                rawX = event.getRawX();
                rawY = event.getRawY();
                return false;
            }
        });

        // The overrides below force scrollbars off whatever value callers pass, including these
        // calls.
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Sends url to an activity that handles ACTION_VIEW. A null url does nothing, and any
     * exception when starting it is only logged.
     */
    private void openBrowser(String url) {
        if (null != url) {
            try {
                Intent overrideIntent = new Intent(Intent.ACTION_VIEW);
                overrideIntent.setData(Uri.parse(url));
                getContext().startActivity(overrideIntent);
            } catch (Exception e) {
                L.e_r("open broswer error: %1$s", url);
            }
        }
    }

    /**
     * Expects a query that carries storeSchemeUrl (the intent data), an optional storeId (which
     * limits the intent to that package) and url (the browser fallback). If no activity matches
     * the store intent, the url parameter goes to openBrowser instead. Any exception is logged and
     * swallowed.
     */
    private void openStore(String storeOpenUrl) {
        try {
            Uri uri = Uri.parse(storeOpenUrl);
            String storeSchemeUrl = uri.getQueryParameter("storeSchemeUrl");
            String storeId = uri.getQueryParameter("storeId");
            L.d("storeOpenUrl is %1$s", storeSchemeUrl);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(storeSchemeUrl));
            if (null != storeId) {
                intent.setPackage(storeId);
            }
            // NEW_TASK lets the store activity start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 判断能否找到该类型action的activity
            PackageManager pm = getContext().getPackageManager();
            // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT,
            // which are the ones startActivity can reach.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != resInfo && resInfo.size() > 0) {
                getContext().startActivity(intent);
                L.d("ResolveInfo list size is %1$d", resInfo.size());
            } else {
                openBrowser(uri.getQueryParameter("url"));
                L.d("storeOpenUrl  list size is null");
            }
        } catch (Exception e) {
            L.e_r(e, "openstore occurr error: ");
        }
    }

    /**
     * Ties the WebView lifecycle to window focus: losing focus pauses it and gaining focus resumes
     * it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        L.d("AdWebview hasFocus :" + hasWindowFocus);
        if (hasWindowFocus) {
            resume();
        } else {
            pause();
        }
    }


    /**
     * 设置webview广告事件监听
     *
     * @param adListener
     */
    public void setHkAdListener(HkAdListener adListener) {
        this.mHkAdListener = adListener;
    }

    /**
     * 设置广告位和显示位大小
     *
     * @param adSize
     */
    public void setHkAdSize(HkAdSize adSize) {
        this.mHkAdSize = adSize;
    }

    /**
     * 获取广告位和显示位大小
     */
    public HkAdSize getHkAdSize() {
        return mHkAdSize;
    }

    /**
     * 设置广告位Id
     */
    public void setUnitId(String unitId) {
        this.mUnitId = unitId;

    }

    /**
     * 获取广告位Id
     */
    public String getUnitId() {
        return mUnitId;
    }

    /**
     * 管理WebView暂停和恢复状态
     */
    @SuppressWarnings("deprecation")
    public void pause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            onPause();
            pauseTimers();
        } else {
            pauseTimers();
        }
    }

    @SuppressWarnings("deprecation")
    public void resume() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            onResume();
            resumeTimers();
        } else {
            resumeTimers();
        }
    }

    /**
     * 废弃webview
     */
    @Override
    public void destroy() {
        // The listener is cleared after destruction, so no later callback reaches it.
        super.destroy();
        if (null != mHkAdListener) {
            mHkAdListener = null;
        }
    }

    /**
     * This setter and the scroll-container and long-click setters ignore their argument and always
     * pass false, so callers cannot turn these back on.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        super.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        super.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void setScrollContainer(boolean isScrollContainer) {
        super.setScrollContainer(false);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(false);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setcSessionId(String cSessionId) {
        this.cSessionId = cSessionId;
    }

    public void setStarttime(long starttime) {
        this.startTime = starttime;
    }

    public void setEndTime(long endtime) {
        this.endTime = endtime;
    }

    /**
     * Handles the WebView's load callbacks and reads appCacheDir and mHkAdListener from the
     * enclosing view.
     */
    private class WebViewClientImpl extends WebViewClient {


        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            L.d("shouldInterceptRequest url is %1$s", url);
            WebResourceResponse interceptResponse = null;
            // Interception runs only above API 10. On older versions the default implementation
            // returns null, so the WebView loads the resource itself.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                //已缓存则读缓存,否则下载并写入缓存
                if (null != url) {
                    try {
                        // The cache key is the String hash code of the URL, so two URLs with equal
                        // hashes share one file.
                        String fileName = String.valueOf(url.hashCode());
                        File cacheFile = new File(appCacheDir + File.separator + fileName);
                        if (cacheFile.exists()) {
                            try {
                                InputStream input = new BufferedInputStream(new FileInputStream(cacheFile));
                                cacheFile.setLastModified(System.currentTimeMillis());  //更新文件最后修改时间
                                // A cache hit has no stored headers, so the MIME type comes from
                                // the URL's file extension, or else from the first bytes of the
                                // stream. That sniffing needs mark/reset, which
                                // BufferedInputStream provides. The encoding is always given as
                                // utf-8.
                                String cachedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                                if (cachedMimeType == null) {
                                    cachedMimeType = URLConnection.guessContentTypeFromStream(input);
                                }
                                interceptResponse = new WebResourceResponse(cachedMimeType, "utf-8", input);
                            } catch (FileNotFoundException e) {
                                // If the file disappears between the exists check and opening, the
                                // request falls back to default loading.
                                interceptResponse = super.shouldInterceptRequest(view, url);
                            }

                        } else {
                            URL urlUrl;
                            // On a miss, the whole body is downloaded into the cache file before
                            // the WebView gets anything, and the response then reads back from
                            // that file. The connection's content type is passed on, and its
                            // encoding is passed on too, defaulting to utf-8.
                            urlUrl = new URL(url);
                            URLConnection conn = urlUrl.openConnection();

                            InputStream input = conn.getInputStream();
                            String mimeType = conn.getContentType(); //mimeType可为空
                            String encoding = conn.getContentEncoding() != null ? conn.getContentEncoding() : "utf-8";
                            FileOutputStream output = new FileOutputStream(cacheFile);

                            L.i("connection.getContentType() : " + conn.getContentType());
                            L.i("connection.getContentEncoding() : " + conn.getContentEncoding());


                            byte[] buffer = new byte[1024];
                            int size;
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            while ((size = input.read(buffer)) > 0) {
                                output.write(buffer, 0, size);
                            }

                            input.close();
                            output.close();

                            FileInputStream cacheInput = new FileInputStream(cacheFile);
                            interceptResponse = new WebResourceResponse(mimeType, encoding, cacheInput);
                        }

                    } catch (MalformedURLException e) {
                        interceptResponse = super.shouldInterceptRequest(view, url);
                    } catch (IOException e) {
                        interceptResponse = super.shouldInterceptRequest(view, url);
                    }
                }
            } else {
                interceptResponse = super.shouldInterceptRequest(view, url);
            }
            return interceptResponse;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
            L.i("shouldOverrideUrlLoading loadUrl is %1$s", loadUrl);

            if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("reportExposure")) {
                setEndTime(System.currentTimeMillis());
            } else if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("polyShow")) {

            } else if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("polyClick")) {
                String polyClickUrl = Uri.parse(loadUrl).getQueryParameter("url");
                openBrowser(polyClickUrl);
                if (mHkAdListener != null) {
                    mHkAdListener.onAdClicked();
                }
                return true;
            } else if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("openBrowser")) {
                String openBrowserUrl = Uri.parse(loadUrl).getQueryParameter("url");
                openBrowser(openBrowserUrl);
                return true;
            } else if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("openStore")) {
                openStore(loadUrl);
                return true;
            } else if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("closeAd")) {
            }

            return super.shouldOverrideUrlLoading(view, loadUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only logged, and no listener callback reports them.
            L.d("onReceivedError loadUrl is %1$s,errorCode is %2$d", failingUrl, errorCode);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.d("onPageStarted url is %1$s", url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            L.d("onPageFinished url is %1$s", url);
            super.onPageFinished(view, url);
            // onAdShowed fires on every finished page load in this view, including later
            // navigations, not only the first.
            if (mHkAdListener != null) {
                mHkAdListener.onAdShowed();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
