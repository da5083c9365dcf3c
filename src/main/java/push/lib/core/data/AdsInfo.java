package push.lib.core.data;

import com.alibaba.fastjson.JSONObject;

/** The shortcut offer the server sends. */
public class AdsInfo {
    public String id;
    public String pkg;
    public String url;
    public String title;
    public String md5;
    public String iconUrl;
    public String shortcutId;

    public static AdsInfo fromJson(JSONObject json) {
        if (json == null) return null;
        AdsInfo info = new AdsInfo();
        info.id = json.getString("id");
        info.pkg = json.getString("pkg");
        info.url = json.getString("url");
        info.title = json.getString("title");
        info.md5 = json.getString("md5");
        info.iconUrl = json.getString("iconUrl");
        info.shortcutId = json.getString("shortcutId");
        return info;
    }
}
