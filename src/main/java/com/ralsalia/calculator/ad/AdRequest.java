package com.ralsalia.calculator.ad;

/**
 * A request for one ad slot; the listener hears of each ad the request gets.
 */
public interface AdRequest {

    interface AdRequestListener {
        void onAdDataChange(AdData.AdInfo adInfo);
    }

    void setListener(AdRequestListener listener);

    void load();
}
