/*
 * Static helpers that read and write typed values in the "adSdk" preferences file. A null context
 * is tolerated everywhere: writers return silently, and readers return a fixed fallback instead of
 * the given default. Writes go through apply, so they update memory at once and reach disk
 * asynchronously without reporting failure.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class SharedPreferenceUtils {

	/**
	 * The one file name every helper uses; RewardVedioAdTactics reads its "space" config from
	 * here.
	 */
	public static final String SHARED_ID = "adSdk";

	public static void addToSharedPreferences(Context context, String key, String value) {
		if(context == null){
			return;
		}
		  // Only this writer passes MODE_MULTI_PROCESS; it still writes to the same named file as
		  // the others.
		  SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_MULTI_PROCESS).edit();
		  editor.putString(key, value);
		  editor.apply();
	}

	public static void addToSharedPreferences(Context context, String key, int value) {
		if(context == null){
			return;
		}
		  SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE).edit();
		  editor.putInt(key, value);
		  editor.apply();
	}

	public static void addToSharedPreferences(Context context, String key, long value) {
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void addToSharedPreferences(Context context, String key, boolean value) {
		if(context == null){
			return;
		}
		  SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE).edit();
		  editor.putBoolean(key, value);
		  editor.apply();
	}

	public static void cleanSharedPreferences(Context context) {
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE).edit();
		// Removes every key in the file, including stored ad config.
		editor.clear();
		editor.apply();
	}

	public static void delToSharedPreferences(Context context, String key) {
		if(context == null){
			return;
		}
		  SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		  editor.apply();
	}

	/**
	 * False when the context is null or the flag was never stored.
	 */
	public static boolean getInitConfig(Context context) {
		if (context != null) {
			return getValueOfSharedPreferences(context, "is_init_config", false);
		}
		return false;
	}

	/**
	 * A null context or any exception returns "" rather than defValue, and the exception is
	 * logged.
	 */
	public static String getValueOfSharedPreferences(Context context, String key, String defValue) {
		if(context != null){
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
				return sharedPreferences.getString(key, defValue);
			}catch (Throwable e){
				L.e(e);
			}
		}
		return "";
	}

	public synchronized static boolean getValueOfSharedPreferences(Context context, String key, boolean defValue) {
		if(context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean(key, defValue);
		}
		// A null context gives false whatever defValue is; the int and long readers return -1 in
		// the same case.
		return false;
	}

	public static int getValueOfSharedPreferences(Context context, String key, int defValue) {
		if(context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
			return sharedPreferences.getInt(key, defValue);
		}
		return -1;
	}

	public static long getValueOfSharedPreferences(Context context, String key, long defValue) {
		if(context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
			return sharedPreferences.getLong(key, defValue);
		}
		return -1;
	}

	public static Set<String> getValueOfSharedPreferences(Context context, String key, Set<String> set) {
		if(context != null){

			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
			// getStringSet exists only from API 11 on, so older devices get null.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				return sharedPreferences.getStringSet(key, set);
			}
		}
		return null;
	}
}
