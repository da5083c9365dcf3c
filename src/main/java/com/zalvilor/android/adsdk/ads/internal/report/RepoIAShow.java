/*
 * Builds the report for event type 24: a POLY_IA_SHOW record naming the space, ad, ad type and
 * session with count 1. The record goes into a one-element "data" array on the base object from
 * Tools.getRepoBaseJson. The report is always necessary and instant.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 展示
 * 
 */
public class RepoIAShow extends ReportBase implements ReportEvent
{

	public RepoIAShow(String hkUnitID, String adID,String sessionId)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true, "repoAdEvent RepoIAShow:repoType=24", new Object[]{});
		}
		this.reportType = 24;
		this.hkUnitId = hkUnitID;
		this.adId = adID;
		this.sessionId = sessionId;
	}

	private String adId;
	
	public String getAdId()
	{
		return adId;
	}


	@Override
	public JSONObject getParams(Context context)
	{
		JSONObject data = new JSONObject();

		try
		{
			data.put("eventname", "POLY_IA_SHOW");
			data.put("spaceId", this.getHkUnitId());
			data.put("adId", this.getAdId());
			// The inherited getAdType resolves adType from the context each time params are built.
			data.put("adType", this.getAdType(context));
			data.put("count", 1);
			data.put("ssnId", this.getSessionId());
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
	/**
	 * Returns true here, while the load, request, repeat and success reports return false.
	 */
	@Override
	public boolean isInstant()
	{
		return true;
	}
	@Override
	public boolean isNecessaryReport()
	{
		return true;
	}
	public void setAdId(String adId)
	{
		this.adId = adId;
	}

}
