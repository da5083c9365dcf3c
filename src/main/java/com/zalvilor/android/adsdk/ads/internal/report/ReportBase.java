/*
 * Carries the fields of an ad report: unit ids, session, report and type codes, and platform. The
 * getters return "NIL" for null strings and 0 for a platform type that is not positive. getAdType
 * looks up the ad type of hkUnitId in the "space" JSON stored in shared preferences. It builds a
 * static map from unit id to type on first use and reads from that map afterwards, so all
 * instances share one cache.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ReportBase{

	/**
	 * Static, so it is shared by every report object; once it holds any entry, lookups read from
	 * it without loading the stored config again.
	 */
	private static HashMap<String, Integer> adTypeMap = null;
	protected String hkUnitId;
	protected String thirdPartyUnitId;
	protected String sessionId;
	protected int reportType;
	protected  boolean isReport;
	protected int typeCode;
	protected int platFormType;

	/**
	 * Example: with stored JSON {"u1":{"type":2}} and hkUnitId "u1" it returns 2; an unknown unit,
	 * or an entry without "type" (optInt defaults to 0), returns 0.
	 */
	public  int getAdType(Context context){
		if (TextUtils.isEmpty(hkUnitId)) {
			return 0;
		}
		if (adTypeMap != null && adTypeMap.size()> 0) {
			return adTypeMap.get(hkUnitId) != null ? adTypeMap
					.get(hkUnitId) : 0;
		}

		// The map is replaced before the preference read, so if the stored JSON is empty it stays
		// empty and the next call tries the read again.
		adTypeMap = new HashMap<String, Integer>();

		String json = SharedPreferenceUtils.getValueOfSharedPreferences(
				context, "space", "");
		if (TextUtils.isEmpty(json)) {
			return 0;
		}
		JSONObject space = JsonPraseUtil.praseJsonStr(json);

		if (space != null && space.length() > 0) {
			Iterator<String> it = space.keys();
			if (it != null) {
				while (it.hasNext()) {
					String key = it.next();
					// Values that are not JSON objects are skipped, so those units fall back to 0
					// below.
					JSONObject jobj = space.optJSONObject(key);
					if (jobj != null) {
						int type = jobj.optInt("type");
						adTypeMap.put(key, type);
					}
				}
			}
		}
		return adTypeMap.get(hkUnitId) != null ? adTypeMap
				.get(hkUnitId) : 0;
	}


	public String getHkUnitId() {
		// Null ids come back as the placeholder "NIL" rather than null.
		return hkUnitId == null ? "NIL" : hkUnitId;
	}

	public int getPlatFormType(){
		// Zero and negative platform types are both reported as 0.
		return platFormType <= 0 ? 0 : platFormType;
	}

	public int getReportType() {
		return reportType;
	}

	public String getSessionId() {
		return sessionId == null ? "NIL" : sessionId;
	}

	public String getThirdPartyUnitId() {
		return thirdPartyUnitId == null ? "NIL" : thirdPartyUnitId;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setHkUnitId(String hkUnitId) {
		this.hkUnitId = hkUnitId;
	}

	public void setPlatFormType(int platFormType) {
		this.platFormType = platFormType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setThirdPartyUnitId(String thirdPartyUnitId) {
		this.thirdPartyUnitId = thirdPartyUnitId;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	
}
