package com.zalvilor.android.adsdk.ads.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The dialog that holds a server interstitial (its web view and close button): it fills the
 * screen, and its theme makes the window transparent over a dimmed app.
 */
public class InterstitialDialog extends Dialog {

    public InterstitialDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
