package com.ralsalia.calculator.ad;

/**
 * Serves a slot from the ads the app keeps (AdManager); with none kept, the listener hears
 * nothing. The app has no ad source of its own (AdSourceProvider), so the source is not read.
 */
public class AdRequestImpl implements AdRequest {
    private final int mSlot;
    private AdRequestListener mListener;

    public AdRequestImpl(Object source, int slot) {
        mSlot = slot;
    }

    @Override
    public void setListener(AdRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void load() {
        AdData.AdInfo adInfo = AdManager.getAd(mSlot);
        if (adInfo == null) {
            return;
        }
        if (mListener != null) {
            mListener.onAdDataChange(adInfo);
        } else {
            AdManager.cacheAd(adInfo);
        }
    }
}
