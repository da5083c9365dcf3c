/*
 * Abstract push manager, usable only from Lollipop on, that receives Firebase tokens and messages
 * and handles notification clicks from an extras bundle and a context. It is initialized with the
 * core, an API key and a callback.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.RemoteMessage;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
abstract public class AbsPushManager extends TBLPushManager {

    public abstract void onNewFirebaseTokenInternal(String token);

    public abstract void handleTaboolaPushInternal(@NonNull RemoteMessage remoteMessage);

    public abstract void init(@NonNull final SdkPlusCore core, @NonNull final String taboolaApiKey, @NonNull InternalFeatureInitCallback initCallback);

    public abstract void handleClick(@NonNull Bundle extras, @NonNull Context context);
}
