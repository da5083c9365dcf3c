package com.zalvilor.android.adsdk.ads.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The SDK's string request. Besides Volley's methods it knows method 8: a POST whose body is
 * getGzipOutput() compressed with gzip.
 */
public class CommonRequest extends StringRequest {

    private static final int METHOD_GZIP_POST = 8;

    private final boolean mGzip;

    public CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public CommonRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method == METHOD_GZIP_POST ? Method.POST : method, url, listener, errorListener);
        mGzip = method == METHOD_GZIP_POST;
    }

    /**
     * The text a method-8 request sends; null sends an empty body.
     */
    public String getGzipOutput() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return mGzip ? "application/json" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (!mGzip) {
            return super.getBody();
        }
        String output = getGzipOutput();
        if (output == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(output.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
