/*
 * Builds the report for event type 28: a POLY_REPEAT record tying a space ID to a third-party unit
 * ID, platform and ad ID with count 1. getParams nests that record as the single element of a
 * "data" array on the base object from Tools.getRepoBaseJson. Whether the report is necessary
 * comes from the caller's isReport flag.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 依赖方联盟ID重复
 * 
 */
public class RepoRepeat extends ReportBase implements ReportEvent
{

	public RepoRepeat(int platFormType, String hkUnitId,
			String thirdPartyUnitId, String adId, boolean isReport)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true, "repoAdEvent RepoRepeat:repoType=28", new Object[]
			{});
		}
		this.reportType = 28;
		this.platFormType = platFormType;
		this.hkUnitId = hkUnitId;
		this.thirdPartyUnitId = thirdPartyUnitId;
		this.adId = adId;
		this.isReport = isReport;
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
			data.put("eventname", "POLY_REPEAT");
			data.put("spaceId", this.getHkUnitId());
			data.put("thirdPartySpIds", this.getThirdPartyUnitId());
			data.put("platformId", this.getPlatFormType());
			data.put("adId", this.getAdId());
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

	/**
	 * Passes through the isReport flag given to the constructor, so a caller can build this event
	 * yet mark it as not necessary.
	 */
	@Override
	public boolean isNecessaryReport()
	{
		return isReport;
	}

	public void setAdId(String adId)
	{
		this.adId = adId;
	}

	@Override
	public boolean isInstant()
	{
		return false;
	}

}
