/*
 * Relays the ON_START event to OpenAdManager.onStart. Calls flagged onAny are ignored, and when a
 * MethodCallsLogger is given, onStart runs only if the logger approves the call.
 */
package com.zk.libthirdsdk.manager;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class OpenAdManager_LifecycleAdapter implements GeneratedAdapter {
    public final OpenAdManager mReceiver;

    public OpenAdManager_LifecycleAdapter(OpenAdManager receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START
                && (!hasLogger || logger.approveCall("onStart", 1))) {
            mReceiver.onStart();
        }
    }
}
