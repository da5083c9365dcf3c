package com.ralsadex.mibc.library.model;

import android.content.Context;

/**
 * What registers this app for push messages: the Firebase token and app id.
 */
public class PushRegistration {
    private final String token;
    private final String appId;
    private final String packageName;

    private PushRegistration(String token, String appId, String packageName) {
        this.token = token;
        this.appId = appId;
        this.packageName = packageName;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public static class PushRegistrationBuilder {
        private String token;
        private String appId;
        private Context context;

        public PushRegistrationBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public PushRegistrationBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public PushRegistrationBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PushRegistration build() {
            return new PushRegistration(token, appId, context.getPackageName());
        }
    }
}
