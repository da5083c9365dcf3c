/*
 * Adapter that gives empty bodies for every BaseHawkListener callback plus onAdOpen and
 * onAdShowed, so subclasses override only the ones they use.
 */
package com.zalvilor.android.adsdk.ads;

public abstract class HkAdListener implements BaseHawkListener{

    @Override
    public void onAdLoaded(String adId) {

    }

    @Override
    public void onAdFailedLoad(int errorCode) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    public void onAdOpen(){
    }

    public void onAdShowed(){

    }

}
