/*
 * Firebase token-refresh service that forwards new push tokens to the app's registrar. onCreate
 * stores the service as the shared context. onTokenRefresh reads the default FirebaseApp options
 * and asks FirebaseInstanceId for a token for the sender ID with the "FCM" scope. When the token
 * is non-empty, a background task builds a PushRegistration with the token, the application ID and
 * the stored context, then registers it.
 */
package com.ralsadex.mibc.library.push.fcmwrapper;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralsadex.base.executor.TaskExecutor;
import com.ralsadex.mibc.library.AppContextHolder;
import com.ralsadex.mibc.library.log.PushLogger;
import com.ralsadex.mibc.library.model.PushRegistration;
import com.ralsadex.mibc.library.register.PushRegistrar;

public class FirebaseInstanceIdServiceWrapper extends FirebaseInstanceIdService {
    private static final String TAG = FirebaseInstanceIdServiceWrapper.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this service as the context that the background registration task reads back
        // later.
        AppContextHolder.setContext(this);
    }

    @Override
    public void onTokenRefresh() {
        // Every failure in the refresh, such as a missing default FirebaseApp or a failed token
        // fetch, is logged rather than thrown. Work inside the executor task is outside this
        // catch.
        try {
            super.onTokenRefresh();
            PushLogger.debug(TAG, "donTokenRefresh");
            FirebaseOptions options = FirebaseApp.getInstance().getOptions();
            PushLogger.debug(TAG, "FirebaseInstanceId getGcmSenderId: %s  ,  options getApplicationId = %s", options.getGcmSenderId(), options.getApplicationId());
            String refreshedToken = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");

            PushLogger.debug(TAG, "default token: %s ", refreshedToken);

            // Null or empty tokens are dropped and never registered.
            if (!TextUtils.isEmpty(refreshedToken)) {
                sendRefreshedToken(refreshedToken, options.getApplicationId());
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    /**
     * Runs the registration on TaskExecutor rather than in this callback. The task re-reads the
     * shared context and skips registration when it is null.
     */
    private void sendRefreshedToken(final String token, final String appId) {
        PushLogger.debug(TAG, "refresh  token : %s ", token);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getContext();
                if (context != null) {
                    PushRegistration registration = new PushRegistration.PushRegistrationBuilder()
                            .setToken(token).setAppId(appId).setContext(context).build();
                    PushRegistrar.getInstance().register(context, registration);

                }

            }
        });
    }
}
