package com.zalvilor.android.adsdk.ads.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.AdSdkTestSupport;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The mediation layer as an integrator uses it: a network chosen by its adapter class and a
 * platform entry, with no SDK config.
 */
@RunWith(RobolectricTestRunner.class)
public class MediatorTest {

    private Activity activity;
    private final StringBuilder log = new StringBuilder();

    private final HawkAdapterListener<BaseAdAdapter> listener = new HawkAdapterListener<BaseAdAdapter>() {
        @Override
        public void onAdLoaded(BaseAdAdapter adapter) {
            log.append("loaded ").append(adapter.getSdkName()).append(' ');
        }

        @Override
        public void onAdFailedToLoad(BaseAdAdapter adapter, int errorCode) {
            log.append("failed ").append(errorCode).append(' ');
        }

        @Override
        public void onAdOpened(BaseAdAdapter adapter) {
            log.append("opened ");
        }

        @Override
        public void onAdClosed(BaseAdAdapter adapter) {
            log.append("closed ");
        }

        @Override
        public void onAdLeftApplication(BaseAdAdapter adapter) {
        }

        @Override
        public void onAdClicked(BaseAdAdapter adapter) {
            log.append("clicked ");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static PlatFormAlgEntity platForm(HawkAdPlatform.PlatForms network, String unitId) {
        return new PlatFormAlgEntity.Build().setId(network.id).setName(network.name()).setUnid(unitId).build();
    }

    private static HawkAdRequest request(Class<? extends BaseAdAdapter> adapter) {
        HawkAdRequest request = new HawkAdRequest();
        request.addNetWork(adapter, null);
        return request;
    }

    @Test
    public void mediatorAdViewFromLayoutAttributesLoadsABanner() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hkAdSize, "BANNER").build();
        MediatorAdView adView = new MediatorAdView(activity, attrs);
        activity.setContentView(adView);
        adView.setMeadiatorListener(listener);

        adView.loadAd(request(FacebookAdapter.class), platForm(HawkAdPlatform.PlatForms.FACEBOOK, "fb-banner"));
        AdSdkTestSupport.await("banner", () -> log.length() > 0);
        assertEquals("loaded FACEBOOK ", log.toString());

        adView.switchOtherView();
        ViewGroup facebookView = (ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        TextView ad = (TextView) facebookView.getChildAt(0);
        assertEquals("Ad fb-banner", ad.getText().toString());
        ad.performClick();
        assertEquals("loaded FACEBOOK clicked opened ", log.toString());
    }

    @Test
    public void mediatorInterstitialLoadsAndShows() throws Exception {
        MediatorInterstitialAd interstitial = new MediatorInterstitialAd(activity);

        interstitial.loadAd(request(AdmobAdapter.class), platForm(HawkAdPlatform.PlatForms.ADMOB, "ca-inter"), listener);
        AdSdkTestSupport.await("interstitial", () -> log.length() > 0);
        assertEquals("loaded ADMOB ", log.toString());

        assertTrue(interstitial.show());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded ADMOB opened clicked closed ", log.toString());
    }

    @Test
    public void facebookInterstitialWithoutUnitIdFailsAndIsNeitherLoadedNorShown() {
        MediatorInterstitialAd interstitial = new MediatorInterstitialAd(activity);

        interstitial.loadAd(request(FacebookAdapter.class), platForm(HawkAdPlatform.PlatForms.FACEBOOK, null), listener);
        assertEquals("failed 0 ", log.toString());

        assertFalse(interstitial.isLoaded());
        assertFalse(interstitial.show());
    }
}
