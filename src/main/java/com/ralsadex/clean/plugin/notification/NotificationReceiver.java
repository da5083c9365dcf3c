/*
 * Maps an "action" extra to one of four fixed action names. The matched name is forwarded to the
 * listener on the CleanPluginHost singleton, but only when a listener is set.
 */
package com.ralsadex.clean.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.clean.plugin.CleanPluginHost;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Static flag set on every broadcast, even one with no action or no listener, and never reset
     * in this class.
     */
    public static boolean received = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Throwable, including one from the listener, is swallowed, so onReceive never throws.
        try {
            received = true;
            // Matching is by substring, tested in the order BOOST, JUNK, COOL, SAVER, and the
            // first hit wins. For example, "pkg.ACTION_JUNK" forwards ".ACTION_JUNK".
            String action = intent.getStringExtra("action");
            if (action != null) {
                if (action.contains(".ACTION_BOOST")) {
                    if (CleanPluginHost.instance().listener != null)
                        CleanPluginHost.instance().listener.onAction(".ACTION_BOOST");
                } else if (action.contains(".ACTION_JUNK")) {
                    if (CleanPluginHost.instance().listener != null)
                        CleanPluginHost.instance().listener.onAction(".ACTION_JUNK");
                } else if (action.contains(".ACTION_COOL")) {
                    if (CleanPluginHost.instance().listener != null)
                        CleanPluginHost.instance().listener.onAction(".ACTION_COOL");
                } else if (action.contains(".ACTION_SAVER"))
                    if (CleanPluginHost.instance().listener != null)
                        CleanPluginHost.instance().listener.onAction(".ACTION_SAVER");
            }
        } catch (Throwable throwable) {
        }
    }
}
