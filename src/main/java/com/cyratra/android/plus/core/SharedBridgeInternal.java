/*
 * Static helpers used during initialization: one wipes each named SharedPreferences file used by
 * the SDK and the core, and two forward a core provider or core instance to the static setters on
 * TaboolaSdkPlus.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Single entry point to internal API, used during initialization
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SharedBridgeInternal {

	/**
	 * clear all the SDK data stored in shared preferences
	 * @param context application context
	 */
	public static void clearSdkCache(Context context) {
		clearSharedPrefs(context, "com.cyratra.android.reader.SHARED_PREFERENCES_KEY");
		clearSharedPrefs(context, "com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY");
		clearSharedPrefs(context, "core_local_storage");
		clearSharedPrefs(context, "monitor_local_storage");
		clearSharedPrefs(context, "tb_notification_manager");
		clearSharedPrefs(context, "push_notifications_local_storage");
		clearSharedPrefs(context, "shared_local_storage");
		clearSharedPrefs(context, "SdkPlusExceptionHandler");
	}

	public static void clearSharedPrefs(Context context, String prefsFile) {
		// apply clears the in-memory preferences at once and writes to disk in the background. A
		// file name with no existing file just yields empty preferences to clear.
		context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static void setCoreProvider(ICoreProvider coreProvider) {
		TaboolaSdkPlus.setCoreProvider(coreProvider);
	}

	public static void setSdkPlusCore(SdkPlusCore sdkPlusCore) {
		TaboolaSdkPlus.setSdkPlusCore(sdkPlusCore);
	}
}
