package com.ralsalia.calculator.cc.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings for the cloud-control request: the platform's default context and hostname
 * check, so the server's certificate is verified as usual. A null context keeps the connection's
 * own defaults.
 */
public class SSLContextUtil {

    public static SSLContext getSSLContext() {
        try {
            return SSLContext.getDefault();
        } catch (Exception e) {
            return null;
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
