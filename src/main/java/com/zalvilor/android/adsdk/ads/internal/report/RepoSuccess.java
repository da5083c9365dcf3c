/*
 * Builds the report for event type 5: a POLY_LOAD_SUCC record with space ID, third-party unit ID,
 * platform, typeCode, count 1 and a time value. The record is placed as the only element of a
 * "data" array on the base object from Tools.getRepoBaseJson. Necessity follows the caller's
 * isReport flag, and the report is not instant.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 成功
 * 
 */
public class RepoSuccess extends ReportBase implements ReportEvent
{

	public RepoSuccess(int platFormType, String hkUnitId,
			String thirdPartyUnitId, String sessionId,long time, int typeCode,
			boolean isReport)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true,
					"repoAdEvent RepoSuccess:repoType=5",
					new Object[]
					{});
		}
		this.reportType = 5;
		this.platFormType = platFormType;
		this.hkUnitId = hkUnitId;
		this.thirdPartyUnitId = thirdPartyUnitId;
		this.typeCode = typeCode;
		this.time = time;
		this.isReport = isReport;
		this.sessionId = sessionId;
	}

	/**
	 * Stored as a long but sent as text. setTime may replace it before getParams runs.
	 */
	private long time;

	public long getTime()
	{
		return time;
	}

	@Override
	public JSONObject getParams(Context context)
	{
		JSONObject data = new JSONObject();

		try
		{
			data.put("eventname", "POLY_LOAD_SUCC");
			data.put("spaceId", this.getHkUnitId());
			data.put("thirdPartySpIds", this.getThirdPartyUnitId());
			data.put("platformId", this.getPlatFormType());
			data.put("typeCode", this.getTypeCode());
			data.put("count", 1);
			// The value is sent as a string, so a time of 1500 appears as "st":"1500" rather than
			// as a number.
			data.put("st", String.valueOf(this.getTime()));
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
		return isReport;
	}

	@Override
	public boolean isInstant()
	{
		return false;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

}
