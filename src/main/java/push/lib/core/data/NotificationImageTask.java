package push.lib.core.data;

import android.graphics.Bitmap;

import com.bravimex.library.firebase.CallBackLoadImages;
import com.bravimex.library.firebase.MyJobService;

import java.util.List;

import push.lib.core.tracking.CrashReporter;

/**
 * Shows a saved push when an app it names was opened: its images are loaded first (off the main
 * thread), then it is shown. It is not saved again.
 */
public class NotificationImageTask implements Runnable {

    public final MyJobService service;
    public final List<String> urls;
    public final PushNotification push;

    public NotificationImageTask(MyJobService service, List<String> urls, PushNotification push) {
        this.service = service;
        this.urls = urls;
        this.push = push;
    }

    @Override
    public void run() {
        MyJobService.loadImages(service, urls, new CallBackLoadImages() {
            @Override
            public void onFailed(Exception exception, boolean needRetry) {
                CrashReporter.getInstance().report(exception);
                service.jobFinished(service.jobParams, needRetry);
            }

            @Override
            public void onSuccess(List<Bitmap> bitmaps) {
                MyJobService.showNotification(service, push, 0, false);
            }
        });
    }
}
