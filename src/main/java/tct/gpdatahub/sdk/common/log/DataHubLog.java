package tct.gpdatahub.sdk.common.log;

import android.util.Log;

/**
 * The data hub SDK's log, under one tag prefix.
 */
public class DataHubLog {
    private static final String PREFIX = "DataHub-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        Log.e(PREFIX + tag, msg, e);
    }
}
