package push.lib.core.data;

import com.bravimex.library.firebase.DownloadItem;

import java.util.ArrayList;

/** Apps whose download a push started, waiting for their install to be reported. */
public class DownloadQueue {

    private static final DownloadQueue instance = new DownloadQueue();

    public final ArrayList<DownloadItem> items = new ArrayList<>();

    public static DownloadQueue getInstance() {
        return instance;
    }

    public void addDownload(String packageName, String notificationId) {
        DownloadItem item = new DownloadItem();
        item.setPackageName(packageName);
        item.setNotificationId(notificationId);
        items.add(item);
    }
}
