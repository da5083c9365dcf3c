package tct.gpdatahub.sdk.gpupload.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tct.gpdatahub.sdk.common.log.DataHubLog;

/**
 * Makes the work of an upload job: the job's extras name the file ("localPath") and the server
 * ("url"), as an UploadParams does; the file is posted there and the job is finished.
 */
public class JobTaskFactory {
    private static final String TAG = "JobTaskFactory";

    public static Runnable create(final JobService service, final JobParameters params) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    PersistableBundle extras = params.getExtras();
                    String url = extras.getString("url");
                    String localPath = extras.getString("localPath");
                    if (url != null && localPath != null) {
                        upload(url, new File(localPath));
                    }
                } catch (Exception e) {
                    DataHubLog.logException(TAG, "[upload] failed:", e);
                } finally {
                    service.jobFinished(params, false);
                }
            }
        };
    }

    private static void upload(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setDoOutput(true);
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        DataHubLog.i(TAG, "[upload] " + file.getName() + " HTTP " + connection.getResponseCode());
        connection.disconnect();
    }
}
