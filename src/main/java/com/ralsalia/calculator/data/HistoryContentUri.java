package com.ralsalia.calculator.data;

import android.net.Uri;

/**
 * Addresses of HistoryProvider's tables.
 */
public class HistoryContentUri {
    public static final String AUTHORITY = "com.ralsalia.calculator.history";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    public static final Uri CONTENT_RECORD_URI = Uri.parse("content://" + AUTHORITY + "/currency_record");
}
