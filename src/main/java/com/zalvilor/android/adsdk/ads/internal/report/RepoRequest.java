/*
 * Builds the report for event type 2: a POLY_REQUEST record with space ID, third-party unit ID,
 * platform, typeCode and count 1. The record is wrapped in a one-element "data" array and set on
 * the base object from Tools.getRepoBaseJson. The caller's isReport flag decides
 * isNecessaryReport, and the report is never instant.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 请求
 * 
 */
public class RepoRequest extends ReportBase implements ReportEvent
{

	public RepoRequest(int platFormType, String hkUnitId,
			String thirdPartyUnitId, String sessionId, int typeCode,
			boolean isReport)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true, "repoAdEvent RepoRequest:repoType=2", new Object[]
			{});
		}
		this.reportType = 2;
		this.platFormType = platFormType;
		this.hkUnitId = hkUnitId;
		this.thirdPartyUnitId = thirdPartyUnitId;
		this.typeCode = typeCode;
		this.isReport = isReport;
		this.sessionId = sessionId;
	}

	@Override
	public JSONObject getParams(Context context)
	{
		JSONObject data = new JSONObject();

		try
		{
			data.put("eventname", "POLY_REQUEST");
			data.put("spaceId", this.getHkUnitId());
			data.put("thirdPartySpIds", this.getThirdPartyUnitId());
			data.put("platformId", this.getPlatFormType());
			data.put("typeCode", this.getTypeCode());
			data.put("count", 1);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(data);

		// Only the "data" key is added to the base object. If that put throws, the exception is
		// printed and the base object is returned without it.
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

}
