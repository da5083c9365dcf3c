// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): a failed
// request, with the status code (0 when no answer came) and the message or error body.
package com.cyratra.lightnetwork.protocols.http;

public class HttpError {
    public final int mCode;
    public final String mMessage;

    public HttpError(String message) {
        this(0, message);
    }

    public HttpError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
