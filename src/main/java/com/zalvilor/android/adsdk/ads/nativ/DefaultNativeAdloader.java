/*
 * Connects the shared DefaultNativeAdMannager to INativeAdloader. loadAd starts a load on the
 * manager, and results reach the listener given to registerNativeListener, which is forwarded to
 * the manager. A cached result can be delivered inside loadAd itself, so that listener must be
 * registered first. registerNativeAdview reports a show and puts click and touch handlers on the
 * whole view tree. onClick reports a click and opens a store page or a browser, depending on the
 * ad type.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAShow;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.util.Tools;

import java.util.Map;
import java.util.UUID;

public class DefaultNativeAdloader implements INativeAdloader, View.OnClickListener,
        View.OnTouchListener{
    public final String TAG = "DefaultNativeAdMannager";

    private JSONParser mParser;
    private DefaultNativeAdMannager mDefaultNativeAdMannager;
    private DefaultNativeData mDefaultNativeData;

    private String unitId;

    private View mAdView;

    private Context mContext;


    private HkNativeAdListener mHkNativeAdListener;
    /**
     * A new id is made on each loadAd and attached to the show and click reports.
     */
    private String sessionId;

    public DefaultNativeAdloader(Context context, String aPlacementId) {
        unitId = aPlacementId;
        mParser = JSONParser.getInstance();
        // The manager is a singleton, so all loaders share its listener, current data and
        // converted ad.
        mDefaultNativeAdMannager = DefaultNativeAdMannager.getInstance(context);
    }

    /**
     * Walks the view tree recursively and sets the same handlers on every descendant; passing
     * nulls clears them.
     */
    private void setListener(View contentView,
                                   View.OnClickListener aClickListener, @Nullable View.OnTouchListener aTounchListener) {
        if (contentView == null) {
            return;
        }
        contentView.setOnClickListener(aClickListener);
        contentView.setOnTouchListener(aTounchListener);
        if (contentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) contentView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                setListener(view, aClickListener, aTounchListener);
            }
        }
    }
    /**
     * Returns true whatever the outcome; success or failure comes later through the registered
     * listener.
     */
    @Override
    public boolean loadAd(@NonNull Context context, @NonNull Map localExtras,
                          Class<HawkNativeAdapter> targetClass, @NonNull final HkNativeAdListener aHkNativeAdListener) {
        mContext = context;
        // A name-based UUID built from the current millisecond as a string, so two loads in the
        // same millisecond share an id.
        sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();
        mDefaultNativeAdMannager.loadAd(context);

        return true;
    }

    @Override
    public void onClick(View v) {
        if (mHkNativeAdListener != null) {
            mHkNativeAdListener.onAdClick();
        }

        if (mDefaultNativeAdMannager != null) {
            // Reads the manager's current pick at click time, which may differ from the one shown
            // if another load ran since.
            mDefaultNativeData = mDefaultNativeAdMannager.getDefaultNativeData();
        }

        if (mDefaultNativeData != null) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoIAClick(unitId, mDefaultNativeData.getAdId(), sessionId));

            // An INSTALL ad opens the store with the click target, the package name and the Play
            // Store package. A CONTENT ad opens a browser only when the target is non-empty. Other
            // types are only reported.
            if (mDefaultNativeData.getType() == Constants.AdType.INSTALL.getId()) {
                if (mDefaultNativeData.getMateriel() != null) {
                    Tools.openStore(mContext, mDefaultNativeData.getMateriel().getClickTarget() ,mDefaultNativeData.getPackageName(),"com.android.vending");
                }
            } else if (mDefaultNativeData.getType() == Constants.AdType.CONTENT.getId()) {
                if (mDefaultNativeData.getMateriel() != null && !TextUtils.isEmpty(mDefaultNativeData.getMateriel().getClickTarget())) {
                    Tools.openBrowser(mContext, mDefaultNativeData.getMateriel().getClickTarget());
                }
            }
        }
    }

    @Override
    public void registerNativeAdview(View view) {
        // A show is reported only when the manager has a current pick; the view is registered
        // either way.
        if (mDefaultNativeAdMannager != null && mDefaultNativeAdMannager.getDefaultNativeData() != null) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoIAShow(unitId, mDefaultNativeAdMannager.getDefaultNativeData().getAdId(), sessionId));
        }
        mAdView = view;
        setListener(mAdView, this, this);
    }

    @Override
    public void registerNativeListener(HkNativeAdListener listener) {
        mHkNativeAdListener = listener;

        if (mDefaultNativeAdMannager != null) {
            mDefaultNativeAdMannager.setHkNativeAdListener(mHkNativeAdListener);
        }
    }

    /**
     * Clears both handlers across the tree, but the view is kept and can be registered again.
     */
    @Override
    public void unregisterView() {
        if (mAdView != null) {
            setListener(mAdView, null, null);
        }
    }

    /**
     * Returns the manager's last converted ad, which may have been loaded for another loader.
     */
    @Override
    public INativeAd getAd() {
        if (mDefaultNativeAdMannager != null) {
            return mDefaultNativeAdMannager.getHawkNativeAd();
        }
        return null;
    }

    @Override
    public String getDigits() {
        return "";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events go on to the click handler and normal view handling.
        return false;
    }
}
