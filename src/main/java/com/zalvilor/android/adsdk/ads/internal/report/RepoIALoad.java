/*
 * Builds the report for event type 25: a POLY_IA_LOAD record holding a result code with count 1.
 * The record is wrapped as the single element of a "data" array on the base object from
 * Tools.getRepoBaseJson. The report is always necessary and not instant.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 加载
 * 
 */
public class RepoIALoad extends ReportBase  implements ReportEvent
{

	public RepoIALoad(int code)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true, "repoAdEvent RepoIALoad:repoType=25", new Object[]{});
		}
		this.reportType = 25;
		this.code = code;
	}

	/**
	 * getParams reads this on every call, so a setCode made before the payload is built changes
	 * the reported code.
	 */
	private int code;
	
	public int getCode()
	{
		return code;
	}

	
	
	
	@Override
	public JSONObject getParams(Context context)
	{
		JSONObject data = new JSONObject();

		try
		{
			data.put("eventname", "POLY_IA_LOAD");
			data.put("code", this.getCode());
			data.put("count", 1);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(data);

		JSONObject param = Tools.getRepoBaseJson(context);
		try
		{
			param.put("data", array);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}
	
	
	@Override
	public boolean isNecessaryReport()
	{
		return true;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	@Override
	public boolean isInstant()
	{
		return false;
	}
}
