package com.beltara.hoood.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.beltara.hoood.transport.BeltaraThreadPool;
import com.beltara.hoood.util.BeltaraLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Loads the images of notifications from their URLs on the SDK's thread pool and keeps the recent
 * ones in memory (an eighth of the heap), so a message's pages and re-renders load each image once.
 */
public class BeltaraLruImageLoader {

    private static final String TAG = BeltaraLruImageLoader.class.getSimpleName();
    private static final int TIMEOUT_MS = 10000;
    /** Width in dp an icon is scaled down towards (never below); main pictures go towards the screen's width. */
    private static final int ICON_DP = 64;

    private final LruCache<String, Bitmap> mCache;

    public BeltaraLruImageLoader(Context context) {
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the image at url decoded for its kind ({@link BeltaraImageHelper}), waiting for the
     * download; null when it can't be loaded or decoded.
     */
    public Bitmap getBitmapFromUrl(Context context, final String url, int imageType) {
        if (url == null || url.length() == 0) {
            return null;
        }
        final String key = imageType + ":" + url;
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        final int maxWidth = imageType == BeltaraImageHelper.ICON
                ? (int) (ICON_DP * context.getResources().getDisplayMetrics().density)
                : context.getResources().getDisplayMetrics().widthPixels;
        Future<Bitmap> future = BeltaraThreadPool.getInstance().add(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return download(url, maxWidth);
            }
        });
        if (future == null) {
            return null;
        }
        try {
            bitmap = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            BeltaraLogUtils.e(TAG, "Unable to load image " + url, e);
            future.cancel(true);
            return null;
        }
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap download(String url, int maxWidth) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] data = bytes.toByteArray();

            // Halve the size while the image stays at least maxWidth wide.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } finally {
            connection.disconnect();
        }
    }
}
