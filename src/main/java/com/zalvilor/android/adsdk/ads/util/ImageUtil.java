/*
 * Shares one Volley request queue and ImageLoader, backed by an in-memory bitmap LRU cache, across
 * every instance. getInstance creates these lazily and keeps the latest context in static state.
 * loadImage either sets an ImageView when the bitmap arrives or forwards to the caller's listener.
 * The listener variant and preloadImage first delete the files in the app's "volley" cache
 * directory. BitmapLruCache measures its budget in kilobytes and sizes it at one eighth of the
 * maximum heap.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class ImageUtil {

    private static ImageUtil sImageUtil;

    private static ImageLoader sImageLoader;

    private static RequestQueue mQueue;

    private static Context mContext;

    /**
     * 获得ImageUtil实例
     *
     * @return 实例
     */
    public static ImageUtil getInstance(Context context) {
        // Overwritten on every call; doCleanAllCache uses whichever context came last.
        mContext = context;

        // The queue and loader are created on the first call only; later contexts do not replace
        // them.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(mQueue, new BitmapLruCache());
        }

        if (null == sImageUtil) {
            return new ImageUtil();
        } else {
            return sImageUtil;
        }
    }


    private static void doCleanAllCache() {
        // This is the directory where Volley's default request queue keeps its disk cache.
        File cacheDir = new File(mContext.getCacheDir(), "volley");
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Deletes only top-level files and ignores any delete that fails.
                file.delete();
            }
        }
    }

    private static ImageLoader.ImageListener preloadImageListener = null;

    private void preloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        doCleanAllCache();

        // A single shared no-op listener; preloading only fills the caches.
        if (preloadImageListener == null) {
            preloadImageListener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                }
            };
        }
        sImageLoader.get(url, preloadImageListener);
    }


    /**
     * 自动加载图片
     */
    public void loadImage(final ImageView iv, String imageUrl) {
        sImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back immediately with a null bitmap when the image is not cached
                // yet, so the view is set only once a bitmap exists.
                if (response.getBitmap() != null) {
                    iv.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * 回调接口加载图片
     */
    public void loadImage(String imageUrl, ImageLoader.ImageListener listener) {
        doCleanAllCache();
        sImageLoader.get(imageUrl, listener);
    }

    public static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapLruCache() {
            this(getDefaultLruCacheSize());
        }

        public static int getDefaultLruCacheSize() {
            // Works in kilobytes: a 256 MB heap gives 262144 KB, and the cache gets 32768 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;

            return cacheSize;
        }

        public BitmapLruCache(int sizeInKiloBytes) {
            super(sizeInKiloBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (value == null) {
                return 0;
            }
            // Counts kilobytes to match the budget units; a 100x100 ARGB_8888 bitmap is 400 row
            // bytes times 100, or 39 KB after integer division.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String s) {
            // These two methods connect the LruCache to Volley's ImageCache interface.
            return get(s);
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
            put(s, bitmap);
        }
    }
}
