/*
 * Application subclass that initializes the data hub SDK when the process starts, logging and
 * continuing if initialization throws so app startup is not aborted.
 */
package tct.gpdatahub.sdk;

import android.app.Application;
import android.util.Log;

public class TctDataHubApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            DataHubSdkManager.init(this);
        } catch (Exception e) {
            Log.i("TctDataHubApp", "TctDataHubApp init TctDataHubSdkManager failed");
        }
    }
}
