package com.beltara.hoood.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive does nothing, so any broadcast it gets is simply accepted and dropped.
 */
public class BeltaraDummyRemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
