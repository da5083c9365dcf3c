package push.lib.core.data;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.bravimex.library.firebase.Message;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Scheduling, topic and device helpers of the push library. */
public class PushUtils {

    private static final String TAG = "PushUtils";

    /** The JobService that runs every push job (named here: the helper library is built apart from it). */
    public static final String JOB_SERVICE = "com.bravimex.library.firebase.MyJobService";
    public static final int ADS_JOB_ID = 5;
    public static final int JOURNEY_JOB_ID = 6;

    /** Runs MyJobService with these extras as job jobId (2 trigger, 3 notification action, 4 FCM push). */
    public static void scheduleJob(Context context, PersistableBundle extras, int jobId) {
        schedule(context, new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), JOB_SERVICE))
                .setMinimumLatency(0)
                .setExtras(extras));
    }

    /** Schedules the ads-shortcut offer job and, once the FCM token is known, the journey job. */
    public static void scheduleNotificationJobs(final Context context) {
        PersistableBundle ads = new PersistableBundle();
        ads.putString("action", "ADS_ACTION");
        schedule(context, networkJob(context, ADS_JOB_ID, ads));
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    scheduleJourney(context, task.isSuccessful() ? task.getResult() : "");
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not initialised in this process: the journey request goes without a token.
            scheduleJourney(context, "");
        }
    }

    private static void scheduleJourney(Context context, String token) {
        PersistableBundle journey = new PersistableBundle();
        journey.putString("action", "JOURNEY_ACTION");
        journey.putString("server_time", String.valueOf(System.currentTimeMillis()));
        journey.putString("vfcm", token);
        schedule(context, networkJob(context, JOURNEY_JOB_ID, journey));
    }

    private static JobInfo.Builder networkJob(Context context, int jobId, PersistableBundle extras) {
        return new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), JOB_SERVICE))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras);
    }

    private static void schedule(Context context, JobInfo.Builder builder) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo job = builder.build();
            Log.d(TAG, "schedule job " + job.getId() + " result=" + scheduler.schedule(job));
        }
    }

    /**
     * Subscribes the FCM topic of the device's country (on a background thread: it waits for the
     * answer) and records the outcome as topic_success / topic_last. Returns the country code.
     */
    public static String subscribeTopics(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        boolean success;
        try {
            Tasks.await(messaging.subscribeToTopic("Country-" + country), 30, TimeUnit.SECONDS);
            success = true;
        } catch (Exception e) {
            Log.w(TAG, "topic subscription failed", e);
            success = false;
        }
        context.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("topic_success", success)
                .putLong("topic_last", System.currentTimeMillis())
                .apply();
        return country;
    }

    /** True when the vendor installer that takes PACKAGE_ADDED/REMOVED broadcasts is on the device. */
    public static boolean isInstallerSupported(Context context) {
        return isAppInstalled(context, "com.vendor.packageinstaller");
    }

    /** Version code of the vendor installer that downloads apps for pushes, 0 when absent. */
    public static long getDownloadPreloadVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo("com.wiko.packageinstaller", 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A push of a type this library cannot show, or one past its end time, is ignored. */
    public static boolean shouldIgnore(Context context, PushNotification push) {
        long end = parseTime(push.endTime);
        return push.type == null || (end > 0 && end < System.currentTimeMillis());
    }

    /** Pushes are shown only while the user allows this app's notifications. */
    public static boolean canShow(Context context, PushNotification push) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Loads an image synchronously (call it off the main thread); null when it cannot be had. */
    public static Bitmap loadBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit().get(40, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "image not loaded: " + url, e);
            return null;
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in milliseconds, 0 when empty or not in that form. */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** When a saved push was last shown on an app's start. */
    public static long getTriggerTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Launcher", 0);
        return prefs.getLong("TRIGGER_TIME", 0);
    }

    /** A copy of the push that keeps only the messages whose app is not installed yet. */
    public static PushNotification filterMessages(Context context, PushNotification push) {
        PushNotification copy = push.clone();
        copy.messages = new ArrayList<>();
        if (push.messages != null) {
            for (Message message : push.messages) {
                if (!isAppInstalled(context, message.getAppPackage())) copy.messages.add(message);
            }
        }
        return copy;
    }
}
