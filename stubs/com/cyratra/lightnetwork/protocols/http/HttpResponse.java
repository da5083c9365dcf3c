// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): a 2xx answer,
// its status code, body and headers.
package com.cyratra.lightnetwork.protocols.http;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    public final int mCode;
    public final String mMessage;
    @Nullable
    public final Map<String, List<String>> mHeaders;

    public HttpResponse(int code, String message, @Nullable Map<String, List<String>> headers) {
        mCode = code;
        mMessage = message;
        mHeaders = headers;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + mCode + ", message=" + mMessage + "}";
    }
}
