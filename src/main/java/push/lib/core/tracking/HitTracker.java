package push.lib.core.tracking;

import android.content.Context;

import com.bravimex.library.firebase.Message;
import com.bravimex.library.trackinghit.OfferTracker;

import java.util.HashMap;
import java.util.Map;

import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNetwork;
import push.lib.core.data.PushNotification;

/**
 * Reports what happened to a push's messages to the push server (a "hit": the push id, the app
 * and a status code of {@link Message#setStatus}: 10 displayed, 11 clicked, 12 dismissed,
 * 13 installed, 15 launched, and 16 removed), and fires the offers' own trackers.
 */
public class HitTracker {

    public static final String HIT_URL = PushNetwork.SERVER + "/push/recordHit";

    private static HitTracker instance;

    public final Context context;

    private HitTracker(Context context) {
        this.context = context;
    }

    public static synchronized HitTracker getInstance(Context context) {
        if (instance == null) instance = new HitTracker(context.getApplicationContext());
        return instance;
    }

    /** The hit stands for one app of a push: its packageName and id. */
    public void trackHit(int code, PushNotification hit) {
        Map<String, String> params = new HashMap<>();
        params.put("id_notif", String.valueOf(hit.id));
        params.put("pkg", hit.packageName == null ? "" : hit.packageName);
        params.put("status", String.valueOf(code));
        PushNetwork.post(context, HIT_URL, params);
    }

    /** A shown push: the display tracker of each message, for the action it offers. */
    public void trackOffer(Context context, PushNotification push, OfferTracker.Callback callback) {
        if (push.messages == null) return;
        for (Message message : push.messages) {
            OfferTracker.track(context, downloads(push) ? message.getDownDisplay() : message.getOpenDisplay(), callback);
        }
    }

    /** The user opened an app from a push. */
    public void trackOpenApp(Context context, PushNotification push, String packageName) {
        trackClick(context, push, packageName, 15);
    }

    /** The user started an app's download from a push. */
    public void trackDownload(Context context, PushNotification push, String packageName) {
        trackClick(context, push, packageName, 11);
    }

    /** The user opened a push's link. */
    public void trackOpenUrl(Context context, int notificationId, String url) {
        PushNotification push = PayloadStore.getInstance(context).getNotification(notificationId);
        PushNotification hit = new PushNotification((String) null);
        hit.id = notificationId;
        trackHit(11, hit);
        if (push == null || push.messages == null) return;
        for (Message message : push.messages) {
            if (url != null && url.equals(message.getOpenConfigure())) {
                OfferTracker.track(context, message.getOpenClick(), null);
            }
        }
    }

    /** An app was opened from a notification of the app's own notification utilities, not a push. */
    public void trackNotificationUtilsOpen(Context context, String packageName) {
        PushNotification hit = new PushNotification(packageName);
        hit.id = 0;
        trackHit(15, hit);
    }

    private void trackClick(Context context, PushNotification push, String packageName, int code) {
        PushNotification hit = new PushNotification(packageName);
        hit.id = push == null ? 0 : push.id;
        trackHit(code, hit);
        if (push == null || push.messages == null) return;
        for (Message message : push.messages) {
            if (packageName.equals(message.getAppPackage()) || packageName.equals(message.getOpenConfigure())) {
                OfferTracker.track(context, code == 11 ? message.getDownClick() : message.getOpenClick(), null);
            }
        }
    }

    private static boolean downloads(PushNotification push) {
        return push.subType == PushNotification.PushSubType.DOWNLOAD
                || push.subType == PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD;
    }
}
