/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * What the stand-in ads share: answers on the main thread, and a full-screen ad shown as a dialog
 * naming its placement (closing it closes the ad; without an activity it closes at once).
 */
final class StandIn {

    private StandIn() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static AdError noPlacement() {
        return new AdError(AdError.INTERNAL_ERROR_CODE, "No placement id");
    }

    static void showFullScreen(Context context, String placementId, final Runnable onClosed) {
        if (!(context instanceof Activity)) {
            onClosed.run();
            return;
        }
        Dialog dialog = new Dialog(context);
        TextView ad = new TextView(context);
        ad.setText("Ad " + placementId);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }
}
