/*
 * Hands out two identifiers that are fetched once from the EiProvider singleton and cached in
 * static fields, and passes encodeData straight to DataEncoder.
 */
package com.ralsadex.mibc.common.library;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.ralsadex.mibc.common.library.ei.EiProvider;
import com.ralsadex.mibc.common.library.utils.DataEncoder;
import com.ralsadex.mibc.common.library.utils.EILog;

@Keep
public class TCommon {
    private static final String TAG = "TCommon";
    /**
     * An empty string means the value has not been fetched yet. If the provider returns an empty
     * value, the next call asks it again.
     */
    private static String ei = "";
    private static String uuid = "";

    public static String encodeData(String data) {
        return DataEncoder.encode(data);

    }

    public static String getEI() {
        // Logs the cached value before the check, so the first call logs an empty string.
        EILog.d(TAG, "getEI : %s ", ei);
        if (TextUtils.isEmpty(ei)) {
            ei = EiProvider.getInstance().getEi();
            return ei;
        } else {
            return ei;
        }
    }

    public static String getUUID() {
        EILog.d(TAG, "uuid : %s ", uuid);
        if (TextUtils.isEmpty(uuid)) {
            uuid = EiProvider.getInstance().getUuid();
            return uuid;
        } else {
            return uuid;
        }
    }

    /**
     * Only logs; it registers nothing.
     */
    public static void registerEI() {
        EILog.d(TAG, "registerEI ");

    }


}
