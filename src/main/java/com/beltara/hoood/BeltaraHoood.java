package com.beltara.hoood;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.images.BeltaraLruImageLoader;
import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.beltara.hoood.notifications.BeltaraNotificationRenderer;
import com.beltara.hoood.transport.BeltaraResponseCallback;
import com.beltara.hoood.transport.BeltaraSendRequest;
import com.beltara.hoood.util.BeltaraAnalytics;
import com.beltara.hoood.util.BeltaraExceptionHandler;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BeltaraHoood {
    private static final String TAG = "BeltaraHoood";
    private static MediaSessionCompat sMediaSessionCompat;
    static boolean mSendUser = true;
    private static Builder mBeltaraBuilder;
    private static Context mContext;
    private static Notification mBeltaraNotification;
    private static BeltaraResponseCallback iBeltaraResponseCallback;
    private static BeltaraLruImageLoader sBeltaraLruImageLoader;

    private static ConcurrentHashMap<String, Object> mTrackMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> mUtmMap = new ConcurrentHashMap<>();

    @SuppressLint("StaticFieldLeak")
    private static BeltaraAnalytics sBeltaraAnalytics;

    private static String mToken;
    private static boolean sInitialized = false;

    private BeltaraHoood mBeltaraHoood;

    public BeltaraHoood() {
    }

    /**
     * Initialize the Beltara Hoood SDK with default parameters
     */
    public static void init() {
        getBuilder().init();
    }

    /**
     * Get Beltara Hoood Builder
     *
     * @return builder
     */
    public static Builder getBuilder() {
        if (mBeltaraBuilder == null) {
            BeltaraHoood.mBeltaraBuilder = new Builder();
        }
        return mBeltaraBuilder;
    }

    /**
     * Enable push notifications
     *
     * @return Builder
     */
    public static Builder push() {
        return getBuilder().push();
    }

    /**
     * Enable push notifications
     *
     * @param badge - enable/disable notifications badge indicators
     * @return Builder
     */
    public static Builder push(boolean badge) {
        return getBuilder().push(badge);
    }

    /**
     * Enable Crash reports
     *
     * @return Builder
     */
    public static Builder crash() {
        return getBuilder().crash();
    }

    /**
     * Enable geofencing
     *
     * @return Builder
     */
    public static Builder geofence() {
        return getBuilder().geofence();
    }

    /**
     * Enable beacons
     *
     * @return Builder
     */
    public static Builder becons() {
        return getBuilder().beacons();
    }

    /**
     * Enable track location
     *
     * @return Builder
     */
    public static Builder trackLocation() {
        return getBuilder().trackLocation();
    }

    /**
     * Enable or disable analytics
     *
     * @param analytics boolean
     * @return Builder
     */
    public static Builder analytics(boolean analytics) {
        return getBuilder().analytics(analytics);
    }

    /**
     * Beltara Notification class
     *
     * @return Notification
     */
    public static Notification notification() {
        if (BeltaraHoood.mBeltaraNotification == null) {
            BeltaraHoood.mBeltaraNotification = new Notification();
        }
        return mBeltaraNotification;
    }

    /**
     * Get the current count for the notifications badge indicator.
     *
     * @return The number of unread notifications.
     */
    public static int countNotifications() {
        return BeltaraPrefManager.getNotificationCount();
    }

    /**
     * Set how many notifications was received
     *
     * @param count - number
     */
    public static void setCountNotifications(int count) {
        // The badge is set to the stored count plus count, so count acts as an increment (for
        // example stored 3 and count 2 gives 5); this method does not write the new total back
        // through BeltaraPrefManager itself.
        BeltaraUtils.setBadgeCount(getContext(), BeltaraPrefManager.getNotificationCount() + count);
    }

    /**
     * Add track data for Beltara Hoood app
     *
     * @param key   track key
     * @param value track value
     */
    public static void track(String key, String value) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            // A null key or value makes ConcurrentHashMap throw; the catch below swallows it and
            // nothing is stored.
            mTrackMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add track data for Beltara Hoood app
     *
     * @param key   track key
     * @param value track int
     */
    public static void track(String key, int value) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            mTrackMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add track data for Beltara Hoood app
     *
     * @param key track values as JSON object
     */
    public static void track(JSONObject key) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + key.length());
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            Iterator<String> keyIter = key.keys();
            while (keyIter.hasNext()) {
                String nextKey = keyIter.next();
                // Every JSON value, including nested objects and arrays, is flattened to its
                // String.valueOf text before storing.
                String valueKey = String.valueOf(key.get(nextKey));
                mTrackMap.put(nextKey, valueKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add track data for Beltara Hoood app
     *
     * @param key track values as map
     */
    public static void track(HashMap<String, Object> key) {
        try {

            BeltaraLogUtils.d(TAG, "Tracker key: " + key.size());
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (Map.Entry<String, Object> entry : key.entrySet()) {
                    // On KITKAT and later, a value that JSONObject.wrap rejects (returns null) is
                    // routed through track(JSONObject), which stores it as its String.valueOf form
                    // instead of the raw object.
                    if(JSONObject.wrap(entry.getValue()) == null) {
                        JSONObject track = new JSONObject();
                        track.put(entry.getKey(), entry.getValue());
                        track(track);
                        continue;
                    }
                    mTrackMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                // Below KITKAT every value is stored as given, with no wrap check, so mTrackMap
                // may hold objects that new JSONObject(mTrackMap) later serializes differently.
                mTrackMap.putAll(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get track value.
     *
     * @param key Beltara Hoood track value by key.
     * @return The track value.
     */
    public static String getTrack(String key) {
        BeltaraLogUtils.d(TAG, "getTrack() called with: key = [" + key + "]");
        try {
            if (mTrackMap != null && mTrackMap.containsKey(key)) {
                // Values may be String, Integer or Double (lat/lng), so toString() is used to
                // return them uniformly.
                return mTrackMap.get(key).toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get track value.
     *
     * @return The track value.
     */
    public static String getTrack() {
        if (mTrackMap != null)
            return mTrackMap.toString();
        return "";
    }

    /**
     * Remove track by key.
     *
     */
    public static void removeTrack(String key) {
        if (mTrackMap != null && mTrackMap.containsKey(key)) {
            mTrackMap.remove(key);
        } else {
            BeltaraLogUtils.w(TAG, "This key not exist!");
        }
    }

    /**
     * Remove track.
     *
     */
    public static void removeTrack() {
        if (mTrackMap != null) {
            mTrackMap.clear();
        }
    }

    /**
     * Store UTM data for Beltara Hoood app
     *
     * @param key   utm key
     * @param value utm value
     */
    public static void setUtm(String key, String value) {
        try {
            BeltaraLogUtils.d(TAG, "Utm key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            // UTM keys are stored with the "utm_" prefix, so setUtm("source", x) is read back by
            // getUtm("source") and lives under "utm_source".
            mUtmMap.put("utm_" + key, value);
            // The whole UTM map is re-serialized and persisted after every change, so the stored
            // object always mirrors mUtmMap.
            BeltaraPrefManager.setUtmObject(new JSONObject(mUtmMap).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get utm value.
     *
     * @param key Beltara get utm value by key.
     * @return The track value.
     */
    public static String getUtm(String key) {
        BeltaraLogUtils.d(TAG, "getUtm() called with: key = [" + key + "]");
        try {
            if (mUtmMap != null && mUtmMap.containsKey("utm_" + key)) {
                return mUtmMap.get("utm_" + key);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Remove utm by key.
     *
     */
    public static void removeUtm(String key) {
        if(mUtmMap != null) {
            if (mUtmMap.containsKey("utm_" + key)) {
                mUtmMap.remove("utm_" + key);
            } else {
                BeltaraLogUtils.w(TAG, "This key not exist!");
            }
            // Persisted even when the key was absent, rewriting the same content.
            BeltaraPrefManager.setUtmObject(new JSONObject(mUtmMap).toString());
        }
    }

    /**
     * Initialize the Beltara SDK with given API KEY
     *
     * @param api_key your Beltara app's apiKey
     */
    public static void init(String api_key) {
        getBuilder().init(api_key);
    }

    /**
     * Initialize the Beltara Hoood SDK
     *
     * @param builder - builder
     * @param key     - key
     */
    private static void init(Builder builder, String key) {
        try {
            // init does nothing until setContextProvider has supplied a context; sInitialized
            // stays false, so enableSdk and disableSdk will only log.
            if (mContext == null) {
                return;
            }
            // A new BeltaraAnalytics is created and registered on every init call, and enableSdk
            // and disableSdk later register and unregister this same instance.
            sBeltaraAnalytics = new BeltaraAnalytics();
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(sBeltaraAnalytics);

            BeltaraHoood.mToken = BeltaraPrefManager.getToken();

            // The builder passed in replaces the shared one, so settings made through the static
            // shortcuts after this point act on this instance.
            BeltaraHoood.mBeltaraBuilder = builder;
            BeltaraHoood.initApiKey(key);
            // initPush reads mToken, so the token must be loaded from preferences first.
            initPush(mBeltaraBuilder.mPush);
            if (mBeltaraBuilder.mCrash){
                initCrash();
            }

            if(mBeltaraBuilder.mBeacon){
                initBeacon();
            }

            setUniqueId();
            BeltaraRequest.patchUserEnabledSdk(true);
            // Set only after every earlier step has succeeded; an exception before this point
            // leaves the SDK marked uninitialized.
            sInitialized = true;

            // Messages queued by onMessageReceived while push was disabled are replayed now that
            // the builder is in place.
            notification().showReceivedMessages();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initApiKey(String keyFromBuilder) {
        String key = keyFromBuilder;
        // An empty or null key from the builder falls back to the key read from the app through
        // BeltaraUtils.getApiKey; nothing is stored if that is empty too.
        if (keyFromBuilder == null || keyFromBuilder.equals("")) {
            key = BeltaraUtils.getApiKey(BeltaraHoood.getContext());
        }
        BeltaraLogUtils.i(TAG, "Api Key: " + key);
        if (key != null && !key.equals("")) {
            BeltaraPrefManager.setUtm(key);
        }
    }

    private static void initPush(boolean enablePush) {
        // When notifications cannot be shown, the user is reported as unsubscribed and no token
        // work is done, even if push is enabled.
        if (!BeltaraNotificationRenderer.canShowNotifications(getContext())) {
            BeltaraHoood.unsubscribeUser(mToken);
            BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
            return;
        }

        boolean is_push = BeltaraPrefManager.isPushInitialized();
        if (enablePush) { // push is enabled from builder
            if (!BeltaraUtils.isFirebasePresent()) {
                return;
            }

            // send to server only on first launch
            if (!is_push) {
                // mToken comes from preferences here and is compared directly, so
                // BeltaraPrefManager.getToken must not return null.
                if (mToken.equals("")) {
                    // get new token through Firebase
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            mToken = instanceIdResult.getToken();
                            BeltaraPrefManager.setToken(mToken);
                            sendUser(mToken);
                        }
                    });
                } else {
                    // send saved token to server
                    sendUser(mToken);
                }
            } else {
                // On later launches a user previously marked unsubscribed is re-subscribed once
                // notifications are allowed again.
                if(BeltaraPrefManager.isUserUnsubscribed(mToken)) {
                    subscribeUser(mToken);
                }

                // An app update is reported only when a version was saved before and it differs
                // from the running app's version; an empty saved version means no report.
                if (BeltaraHoood.getContext() != null && !BeltaraPrefManager.getAppVersion().equals("") && !BeltaraPrefManager.getAppVersion().equals(BeltaraUtils.getAppVersion(BeltaraHoood.mContext))) {
                    if (!mToken.equals("")) {
                        BeltaraRequest.patchUserAppUpdate(mToken);
                    }
                }
            }
        }
    }

    private static void initCrash() {
        BeltaraLogUtils.d(TAG, "initCrash() called");
        BeltaraExceptionHandler.init();
    }

    private static void initBeacon() {
        BeltaraLogUtils.d(TAG, "initBeacon() called");
    }

    /**
     * Send user data to Beltara Hoood app (token, app version)
     */
    private static synchronized void sendUser(final String token) {
        try{
            BeltaraLogUtils.v(TAG, "sendUser() called with: token = [" + token + "]");
            if (!BeltaraNotificationRenderer.canShowNotifications(getContext())) {
                BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
                unsubscribeUser(token);
                return;
            }

            if (!BeltaraHoood.isSdkEnabled()) {
                BeltaraLogUtils.w(TAG, "sendUser() called with: token = [" + token + "]" + ", but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                return;
            }

            // mSendUser makes postUser happen at most once per process; it is cleared before the
            // request, so a failing request is not retried by later calls.
            if (mSendUser && token != null) {
                if (getBuilder().isPushDisabled()) {
                    BeltaraLogUtils.e(TAG, "Push is disabled!");
                    return;
                }
                // The passed token becomes the current one, so a token from pushToken replaces the
                // cached value.
                if (!token.equals(mToken)) {
                    mToken = token;
                }

                if (mToken.equals("")) {
                    BeltaraLogUtils.e(TAG, "Token cannot be empty String!");
                    return;
                }
                mSendUser = false;
                BeltaraLogUtils.d(TAG, "FCM token: " + mToken);
                if (mContext != null) {
                    // The app version is saved at registration so initPush can detect an update on
                    // a later launch.
                    BeltaraPrefManager.setAppVersion(BeltaraUtils.getAppVersion(mContext));
                }
                BeltaraRequest.postUser(mToken, iBeltaraResponseCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set pushResponse listener.
     */
    public static Builder setPushResponse(BeltaraResponseCallback callback) {
        return getBuilder().setPushResponse(callback);
    }

    /**
     * Reset pushResponse listener.
     */
    public static void resetPushCallback() {
        BeltaraLogUtils.d(TAG, "resetPushCallback() called");
        iBeltaraResponseCallback = null;
    }

    /**
     * Subscribe user to Beltara Hoood.
     */
    private static synchronized void subscribeUser(String token) {
        updateUserSubscriptionStatus(token,true);
    }

    /**
     * Unsubscription user from Beltara Hoood.
     */
    private static synchronized void unsubscribeUser(String token) {
        updateUserSubscriptionStatus(token,false);
    }

    /**
     * Manipulation Subscription user on Beltara Hoood.
     */
    private static synchronized void updateUserSubscriptionStatus(final String token, final boolean isSubscribed) {
        BeltaraLogUtils.d(TAG, "updateUserSubscriptionStatus() called with: token = [" + token + "], isSubscribed = [" + isSubscribed + "]");
        try {

            if (token != null) {
                // Repeated unsubscribes are skipped, but a subscribe always proceeds while push is
                // initialized.
                if(!isSubscribed && BeltaraPrefManager.isUserUnsubscribed(token)){
                    BeltaraLogUtils.i(TAG, "This user is already unsubscribed. [" + token + "]");
                    return;
                }

                // No subscription change is sent for a token that has never been registered.
                if(!BeltaraPrefManager.isPushInitialized()){
                    BeltaraLogUtils.w(TAG, "This token [" + token + "] hasn't been subscribed.");
                    return;
                }
                if (!token.equals(mToken)) {
                    mToken = token;
                }
                if (mToken.equals("")) {
                    BeltaraLogUtils.e(TAG, "Token cannot be empty String!");
                    return;
                }
                BeltaraRequest.patchUpdateSubscription(isSubscribed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send track data to Beltara Hoood app
     */
    public static void sendTrack() {
        sendTrack(null);
    }

    /**
     * Send track data to Beltara Hoood app with callback
     *
     * @param iBeltaraResponseCallback callback
     */
    public static void sendTrack(final BeltaraResponseCallback iBeltaraResponseCallback) {
        if (getBuilder().isPushDisabled()) {
            BeltaraLogUtils.w(TAG, "Push is disabled!");
            return;
        }

        if (!BeltaraHoood.isSdkEnabled()) {
            BeltaraLogUtils.w(TAG, "sendTrack() called, , but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
            return;
        }
        if (mToken != null && !mToken.equals("")) {
            try {
                // The full track map, including any lat/lng from trackLocation, is sent; nothing
                // is sent while no token is known.
                BeltaraRequest.patchUserExtraTrack(mToken, new JSONObject(mTrackMap), iBeltaraResponseCallback);
            } catch (Exception e) {
                BeltaraRequest.postCrash(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Report the app's install (its first launch) or an open to Beltara Hoood app
     */
    public static void sendAnalytics() {
        if (getBuilder().isAnalyticDisabled()) {
            BeltaraLogUtils.w(TAG, "Analytics is disabled!");
            return;
        }

        if (!BeltaraHoood.isSdkEnabled()) {
            BeltaraLogUtils.w(TAG, "sendAnalytics() called, but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
            return;
        }
        // postActivity's answer marks the first launch as done (install) and replays the opens
        // counted while offline (open).
        BeltaraRequest.postActivity(BeltaraPrefManager.isAppFirstLaunch() ? BeltaraSendRequest.CODE_INSTALL : BeltaraSendRequest.CODE_OPEN);
    }

    /**
     * Send location updates to Beltara
     */
    public static void trackLocation(final Location location) {
        try {
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }

            if (!BeltaraHoood.isSdkEnabled()) {
                BeltaraLogUtils.w(TAG, "trackLocation() called with: location = [" + location + "], but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                return;
            }

            // Coordinates are kept in the track map, so later sendTrack calls also carry the last
            // location.
            mTrackMap.put("lat", location.getLatitude());
            mTrackMap.put("lng", location.getLongitude());
            if (mToken != null && !mToken.equals("")) {
                BeltaraLogUtils.i(TAG, "SendLocationUpdate: " + location);
                BeltaraRequest.patchUserLocationTrack(mToken, new JSONObject(mTrackMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Create the SDK instance for the given context
     */
    void setContextProvider(Context context) {
        if (context == null) {
            return;
        }
        // The check and the assignment happen per BeltaraHoood instance; the lock serializes
        // construction but mContext and the other statics are overwritten by each new instance.
        if (mBeltaraHoood == null) {
            synchronized (BeltaraHoood.class){
                BeltaraLogUtils.i(TAG, "init new");
                mBeltaraHoood = new BeltaraHoood(context);
            }
        } else {
            BeltaraLogUtils.i(TAG, "init exist");
        }
    }

    /**
     * Constructor
     *
     * @param context - Context
     */
    private BeltaraHoood(Context context) {
        try {
            // mContext is assigned before the null check, so passing null here clears the shared
            // context.
            BeltaraHoood.mContext = context;
            if (context == null) {
                return;
            }
            BeltaraPrefManager.setSharedPreferences(context);
            sBeltaraLruImageLoader = new BeltaraLruImageLoader(context);
            if (BeltaraUtils.isMediaSessionCompatPresent()) {
                sMediaSessionCompat = new MediaSessionCompat(context, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MediaSessionCompat getMediaSessionCompat() {
        return sMediaSessionCompat;
    }

    /**
     * Start location tracking once fine location permission is granted.
     */
    public static void fineLocationPermissionGranted() {
        try{
            if(!BeltaraHoood.isSdkEnabled()) {
                BeltaraLogUtils.w(TAG, "fineLocationPermissionGranted() called, but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                return;
            }
            BeltaraLogUtils.d(TAG, "fineLocationPermissionGranted() called");

            // Location tracking starts only if geofencing or location tracking was enabled on the
            // builder.
            if(getBuilder().isGeofenceDisabled() && getBuilder().isTrackLocationDisabled()) {
                BeltaraLogUtils.w(TAG, "Neither geofence or location tracking is enabled in Beltara Hoood SDK.");
                return;
            }

            if(!BeltaraUtils.checkLocationPermissions(BeltaraHoood.mContext)) {
                BeltaraLogUtils.d(TAG, "fineLocationPermissionGranted() called, but ACCESS_FINE_LOCATION permission not granted!.");
                return;
            }

            if(BeltaraHoood.sBeltaraAnalytics != null){
                BeltaraHoood.sBeltaraAnalytics.initLocationTracking();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-enable the SDK and resume location updates
     */
    public static void enableSdk() {
        try{
            if(BeltaraHoood.mBeltaraBuilder == null){
                BeltaraLogUtils.w(TAG, "enableSdk() called, but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                return;
            }
            // enableSdk and disableSdk need a completed init, since they use sBeltaraAnalytics and
            // the context set there.
            if(BeltaraHoood.sInitialized) {
                setSdkEnabled(true);
                ((Application) BeltaraHoood.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(sBeltaraAnalytics);
                if(!getBuilder().isGeofenceDisabled() || !getBuilder().isTrackLocationDisabled()){
                    BeltaraHoood.sBeltaraAnalytics.initLocationTracking();
                    BeltaraHoood.sBeltaraAnalytics.requestLocationUpdates();
                }
            } else {
                BeltaraLogUtils.w(TAG, "enableSdk() called, , but Beltara Hoood is not initialized.");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void setSdkEnabled(boolean isEnabled){
        BeltaraLogUtils.d(TAG, "setSdkEnabled() called with: isEnabled = [" + isEnabled + "]");
        BeltaraRequest.patchUserEnabledSdk(isEnabled);
        getBuilder().enableSdk(isEnabled);
    }

    /**
     * Disable the SDK and stop location updates
     */
    public static void disableSdk() {
        try{
            if(BeltaraHoood.mBeltaraBuilder == null){
                BeltaraLogUtils.w(TAG, "disableSdk() called, but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                return;
            }
            if(BeltaraHoood.sInitialized) {
                setSdkEnabled(false);
                // Location updates are removed only when one of the location features was enabled,
                // matching the condition in enableSdk.
                if(!getBuilder().isGeofenceDisabled() || !getBuilder().isTrackLocationDisabled()){
                    BeltaraHoood.sBeltaraAnalytics.removeLocationUpdates();
                }
                ((Application) BeltaraHoood.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(sBeltaraAnalytics);
            } else {
                BeltaraLogUtils.w(TAG, "disableSdk() called, but Beltara Hoood is not initialized.");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isSdkEnabled() {
        return getBuilder().isSdkEnabled();
    }

    public static Context getContext() {
        return mContext;
    }

    public static BeltaraLruImageLoader getBeltaraLruImageLoader() {
        return sBeltaraLruImageLoader;
    }

    private static void setUniqueId(){
        // The unique ID is generated once and kept in preferences, so it stays the same across
        // launches.
        if(BeltaraPrefManager.getUniqueId().equals("")){
            String uniqueId = UUID.randomUUID().toString();
            BeltaraLogUtils.i(TAG, "New unique ID is: [" + uniqueId +"]");
            BeltaraPrefManager.setUniqueId(uniqueId);
        } else {
            BeltaraLogUtils.d(TAG, "Unique ID is: [" + BeltaraPrefManager.getUniqueId() +"]");
        }
    }

    public static String getFcmToken() {
        try {
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.e(TAG, "Push is disabled!");
                // On failure this returns a message text rather than a token, so callers cannot
                // tell it apart from a token by type alone.
                return "Push is disabled!";
            }
            if (!BeltaraNotificationRenderer.canShowNotifications(getContext())) {
                BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
                return "Notifications are disabled or channel 'Beltara Push'!";
            }
            mToken = BeltaraPrefManager.getToken();
            if (!BeltaraUtils.isFirebasePresent()) {
                return mToken;
            }
            // When no token is stored, the Firebase lookup only fills mToken later; this call
            // still returns the empty string.
            if (mToken.equals("")) {
                if (!FirebaseApp.getApps(getContext()).isEmpty()) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                BeltaraLogUtils.w(TAG, "getInstanceId failed: " + task.getException());
                                return;
                            }

                            if (task.getResult() != null) {
                                mToken = task.getResult().getToken();
                                BeltaraLogUtils.d(TAG, "getInstanceId mToken: " + mToken);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mToken;
    }


    /**
     * Feature flags for the SDK; everything except analytics and SDK-enabled starts off and is
     * switched on by the fluent calls.
     */
    public static class Builder {
        private boolean mAnalytics =  true;
        private boolean mCrash =  false;
        private boolean mPush = false;
        private boolean mGeofence = false;
        private boolean mBeacon = false;
        private boolean mBadge = false;
        private boolean mTrackLocation = false;
        private boolean mEnableSdk = true;


        private Builder() {
        }

        /**
         * Enable push notifications
         *
         * @return Builder
         */
        public Builder push() {
            this.mPush = true;
            return this;
        }

        /**
         * Enable push notifications
         *
         * @param badge - enable/disable notifications badge indicators
         * @return Builder
         */
        public Builder push(boolean badge) {
            this.mBadge = badge;
            this.mPush = true;
            return this;
        }

        /**
         * Enable Crash reports
         *
         * @return Builder
         */
        public Builder crash() {
            this.mCrash = true;
            return this;
        }


        /**
         * Enable geofencing
         *
         * @return Builder
         */
        public Builder geofence() {
            this.mGeofence = true;
            return this;
        }

        /**
         * Enable beacons
         *
         * @return Builder
         */
        public Builder beacons() {
            this.mBeacon = true;
            return this;
        }

        /**
         * Enable track location
         *
         * @return Builder
         */
        public Builder trackLocation() {
            this.mTrackLocation = true;
            return this;
        }

        /**
         * Enable or disable analytics
         *
         * @param analytics boolean
         * @return Builder
         */
        public Builder analytics(boolean analytics) {
            this.mAnalytics = analytics;
            return this;
        }

        /**
         * Set pushResponse listener.
         */
        public Builder setPushResponse(BeltaraResponseCallback callback) {
            try{
                iBeltaraResponseCallback = callback;
                BeltaraLogUtils.d(TAG, "setPushResponse() Is push initialized: " + BeltaraPrefManager.isPushInitialized());
                // Both failure paths report code 401 with the same message; 201 is reported only
                // when push was already initialized with the same token Firebase now returns.
                if (!BeltaraNotificationRenderer.canShowNotifications(getContext())) {
                    if (iBeltaraResponseCallback != null) {
                        iBeltaraResponseCallback.onResponse(401, "Fail : Firebase is not present!");
                    }
                    return this;
                }
                if (!BeltaraUtils.isFirebasePresent()) {
                    if (iBeltaraResponseCallback != null) {
                        iBeltaraResponseCallback.onResponse(401, "Fail : Firebase is not present!");
                    }
                    return this;
                }    // get new token
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            BeltaraLogUtils.w(TAG, "getInstanceId failed: " + task.getException());
                            return;
                        }

                        if (task.getResult() != null) {
                            if (BeltaraPrefManager.isPushInitialized() && BeltaraPrefManager.getToken().equals(task.getResult().getToken())) {// is push already initialized, compare token
                                if (iBeltaraResponseCallback != null)
                                    iBeltaraResponseCallback.onResponse(201, "Success");
                            }
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Passing null or "" makes initApiKey fall back to the key read from the app.
         */
        public void init(String key){
            BeltaraHoood.init(this, key);
        }

        /**
         * Initialize the Beltara Hoood SDK
         */
        public void init() {
            init(null);
        }

        private void enableSdk(boolean sdkEnabled) {
            this.mEnableSdk = sdkEnabled;
        }

        public boolean isAnalyticDisabled() {
            return !this.mAnalytics;
        }
        private boolean isSdkEnabled() {
            return this.mEnableSdk;
        }

        public boolean isPushDisabled() {
            return !this.mPush;
        }

        public boolean isCrashDisabled() {
            return !this.mCrash;
        }

        public boolean isBadgeDisabled() {
            return !this.mBadge;
        }

        public boolean isGeofenceDisabled() {
            return !this.mGeofence;
        }

        public boolean isBeaconsDisabled() {
            return !this.mBeacon;
        }

        public boolean isTrackLocationDisabled() {
            return !this.mTrackLocation;
        }
    }

    public static class Notification {
        private static boolean mCustomActionButtons;
        private static boolean mCustomTrack;
        private static boolean mCustomLayout;

        /**
         * Messages received while push is disabled, shown again on init
         */
        private static ArrayList<RemoteMessage> remoteMessageList = new ArrayList<>();


        private Notification() {
        }

        /**
         * Sets the custom action buttons.
         */
        public void customActionButtons() {
            mCustomActionButtons = true;
        }

        /**
         * Checks for custom action buttons.
         *
         * @return true if customActionButtons called, false otherwise
         */
        public boolean isCustomActionButtons() {
            return mCustomActionButtons;
        }

        /**
         * Sets the custom track.
         */
        public void customTrack() {
            // A custom track implies a custom layout, so createCustomNotification will render.
            mCustomTrack = true;
            customLayout();
        }

        /**
         * Checks for custom track.
         *
         * @return true if customTrack called, false otherwise
         */
        public boolean isCustomTrack() {
            return mCustomTrack;
        }

        /**
         * Sets the custom layout.
         */
        public void customLayout() {
            mCustomLayout = true;
        }

        /**
         * Checks for custom layout.
         *
         * @return true if customLayout called, false otherwise
         */
        public boolean isCustomLayout() {
            return mCustomLayout;
        }

        /**
         * Build custom user notification.
         *
         * @param views        views remoteViews
         * @param expandedView expandedView
         * @param object       beltaraNotificationObject
         */
        public void createCustomNotification(final RemoteViews views, final RemoteViews expandedView, final BeltaraNotificationObject object) {
            if (getContext() == null) {
                return;
            }
            if (mCustomLayout) {
                BeltaraNotificationRenderer beltaraNotificationRenderer = new BeltaraNotificationRenderer(getContext());
                beltaraNotificationRenderer.createCustomUserNotification(views, expandedView, object);
            }
        }

        /**
         * Check beltara message boolean.
         *
         * @param remoteMessage remoteMessage
         * @return true or false
         */
        public boolean isBeltaraMessage(RemoteMessage remoteMessage) {
            return BeltaraUtils.isBeltaraMessage(remoteMessage);
        }

        /**
         * Send notification data to Beltara Hoood to create Push notification.
         */
        public void onMessageReceived(RemoteMessage remoteMessage) {
            try {
                if (BeltaraHoood.isSdkEnabled()) {
                    if(getBuilder().isPushDisabled()) {
                        // With the SDK enabled but push off, messages are queued until init
                        // replays them; with the SDK disabled they are dropped.
                        remoteMessageList.add(remoteMessage);
                    } else {
                        BeltaraUtils.sentNotificationMessage(remoteMessage);
                    }
                } else {
                    BeltaraLogUtils.w(TAG, "onMessageReceived() called with: remoteMessage = [" + remoteMessage + "], but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void showReceivedMessages(){
            // Each replayed message goes through onMessageReceived again; if push is still
            // disabled it is queued again in the emptied list, not in the copy being replayed.
            ArrayList<RemoteMessage> pendingMessages = new ArrayList<>(remoteMessageList);
            remoteMessageList.clear();
            for (RemoteMessage remoteMessage : pendingMessages) {
                onMessageReceived(remoteMessage);
            }
        }

        /**
         * Use this method when send a new token to Beltara Hoood after change.
         */
        public void pushToken(String token) {
            try {
                BeltaraLogUtils.d(TAG, "pushToken() called with: token = [" + token + "]");
               // Clearing the initialized flag and resetting the token lets the next launch treat
               // this as a first registration; sendUser still only posts if mSendUser is set.
               BeltaraPrefManager.setPushInitialized(false);
               BeltaraPrefManager.setToken(token);
               sendUser(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
