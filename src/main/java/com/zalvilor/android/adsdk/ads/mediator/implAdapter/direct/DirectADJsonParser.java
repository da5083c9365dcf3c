/*
 * Fills a DirectNativeAd from a JSON ad response. The fields come from the first entry of
 * data.content: the title, texts, button and click target from its "materiel" object, the title
 * icon from the first "icon" element, and a background image picked by the entry's adSize and
 * adType. Any parse failure is swallowed. Fields already set before the failure stay on the ad.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectADJsonParser {
    /**
     * The adType values 5, 1, 2 and 8 checked below are the same as DirectAdManager's TYPE_NATIVE,
     * TYPE_BANNER, TYPE_IN and TYPE_LINK.
     */
    public static void parseJson(String content, DirectNativeAd directNativeAd) {
        // A missing "data", "content" or "materiel" object, an empty content array, or an absent
        // first icon or picture element throws inside this block. The catch below ignores it,
        // leaving the ad partly filled.
        try {
            JSONObject contentObject = new JSONObject(content);
            JSONArray array = contentObject.optJSONObject("data").optJSONArray("content");
            // Only the first content entry is read, and getJSONObject throws on an empty array.
            JSONObject item1 = array.getJSONObject(0);
            // The ad's url type comes from the "type" key. The background choice below uses
            // "adType", a separate key. optInt yields 0 for either key when it is missing.
            directNativeAd.setUrlType(item1.optInt("type"));
            JSONObject imgArray = item1.optJSONObject("materiel");
            String title = imgArray.optString("title");
            String mTitle = imgArray.optString("mtitle");
            String mText = imgArray.optString("mtext");
            String body = imgArray.optString("desc");
            String btnContent = imgArray.optString("ctaText");
            String btnColor = imgArray.optString("bottom_btn_color");
            String gotoUrl = imgArray.optString("clickTarget");
            // Any adSize other than 2, including a missing one read as 0, selects the first
            // picture set in the else branch.
            int adSize = item1.optInt("adSize");
            int mUrlType = item1.optInt("adType");
            directNativeAd.setTitle(title);
            directNativeAd.setMTitle(mTitle);
            directNativeAd.setMText(mText);
            directNativeAd.setBody(body);
            directNativeAd.setBtnContent(btnContent);
            directNativeAd.setBtnColor(btnColor);
            directNativeAd.setGotoUrl(gotoUrl);
            JSONArray titleIconUrlArray = imgArray.optJSONArray("icon");
            JSONObject titleIconUrlObject = titleIconUrlArray.optJSONObject(0);
            String titleIconUrl = titleIconUrlObject.optString("url");
            directNativeAd.setTitleIconUrl(titleIconUrl);
            JSONArray pic1 = imgArray.optJSONArray("pic");
            JSONArray pic2 = imgArray.optJSONArray("ys_pic2");
            JSONArray pic3 = imgArray.optJSONArray("pic_cp");
            JSONArray pic4 = imgArray.optJSONArray("cp_pic2");
            JSONArray pic5 = imgArray.optJSONArray("ba_pic1");
            JSONArray pic6 = imgArray.optJSONArray("ba_pic2");
            JSONArray pic7 = imgArray.optJSONArray("kl_pic1");
            JSONArray pic8 = imgArray.optJSONArray("kl_pic2");
            // Example: adSize 2 with adType 1 takes ba_pic2[0].url, while adSize 0 with adType 1
            // takes ba_pic1[0].url. An adType outside 5, 1, 2 and 8 matches no branch, so the
            // background URL is never set.
            if (adSize == 2) {
                if (mUrlType == 5) {
                    if (pic2 != null) {
                        directNativeAd.setBgUrl(pic2.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 1) {
                    if (pic6 != null) {
                        directNativeAd.setBgUrl(pic6.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 2) {
                    if (pic4 != null) {
                        directNativeAd.setBgUrl(pic4.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 8) {
                    if (pic8 != null) {
                        directNativeAd.setBgUrl(pic8.optJSONObject(0).optString("url"));
                    }
                }
            } else {
                if (mUrlType == 5) {
                    if (pic1 != null) {
                        directNativeAd.setBgUrl(pic1.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 1) {
                    if (pic5 != null) {
                        directNativeAd.setBgUrl(pic5.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 2) {
                    if (pic3 != null) {
                        directNativeAd.setBgUrl(pic3.optJSONObject(0).optString("url"));
                    }
                }
                if (mUrlType == 8) {
                    if (pic7 != null) {
                        directNativeAd.setBgUrl(pic7.optJSONObject(0).optString("url"));
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
