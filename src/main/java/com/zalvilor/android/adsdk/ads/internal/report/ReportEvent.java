/*
 * Contract for report events: a JSON payload built from a context, plus necessary and instant
 * flags.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import org.json.JSONObject;

public interface ReportEvent
{
	public boolean isNecessaryReport();

	public JSONObject getParams(Context context);
	
	public boolean isInstant();
}
