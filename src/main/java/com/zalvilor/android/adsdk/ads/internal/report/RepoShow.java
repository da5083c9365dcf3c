/*
 * Builds the report for event type 3: a POLY_SHOW record with space ID, third-party unit ID,
 * platform, typeCode, session ID and count 1. It differs from the request report by adding "ssnId"
 * and by being always necessary and instant, whatever the caller passes.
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
public class RepoShow extends ReportBase implements ReportEvent
{

	/**
	 * Takes no isReport argument, so unlike RepoRequest and RepoSuccess the necessary flag cannot
	 * be turned off per instance.
	 */
	public RepoShow(int platFormType, String hkUnitId, String thirdPartyUnitId,
			String sessionId, int typeCode)
	{
		if (DevModeFlags.enabled)
		{
			L.i(true,
					"repoAdEvent RepoShow:repoType=3",
					new Object[]
					{});
		}
		this.reportType = 3;
		this.platFormType = platFormType;
		this.hkUnitId = hkUnitId;
		this.thirdPartyUnitId = thirdPartyUnitId;
		this.typeCode = typeCode;
		this.sessionId = sessionId;
	}

	@Override
	public JSONObject getParams(Context context)
	{
		JSONObject data = new JSONObject();

		// Any JSONException is printed rather than thrown, so the method still returns a payload
		// holding the keys put before the failure.
		try
		{
			data.put("eventname", "POLY_SHOW");
			data.put("spaceId", this.getHkUnitId());
			data.put("thirdPartySpIds", this.getThirdPartyUnitId());
			data.put("platformId", this.getPlatFormType());
			data.put("typeCode", this.getTypeCode());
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

}
