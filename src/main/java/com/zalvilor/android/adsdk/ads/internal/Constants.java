/*
 * Holds process-wide SDK settings and shared lookup maps as mutable static fields, the numeric
 * event codes used in reports, and the two ad-slot categories.
 */
package com.zalvilor.android.adsdk.ads.internal;

import java.util.HashMap;
import java.util.Map;

public final class Constants {
    // 标识此次请求的广告位类型，1：安装类数据， 2：内容类数据
    public static int cachedAdType = -1;
    /**
     * These are plain public statics with no setters, so any class assigns them directly and every
     * reader in the process sees the change.
     */
    public static boolean debugMode = false;
    public static boolean initTmerTaskStart = false;
    public static int versionCode = 0;
    /**
     * Both maps start empty and are shared by every caller, so an entry written anywhere is
     * visible everywhere.
     */
    public static Map<String, Boolean> mLimitShowParam = new HashMap<String, Boolean>();
    public static Map<String, Integer> mLimitShowFrequency = new HashMap<String, Integer>();

    /**
     * Codes 1 to 8 and 21 to 28 are bare int constants rather than an enum, so a new event code
     * must not reuse any of these values.
     */
    public static final class ReportEventType {
        public static final int REPORT_CONFIG = 1;
        public static final int REPORT_AD_REQUEST = 2;
        public static final int REPORT_EXPOSURE = 3;
        public static final int REPORT_CLICK = 4;
        public static final int LOAD_SUCCESS = 5;
        public static final int LOAD_FAILED = 6;
        public static final int CLOSE_AD = 7;
        public static final int CLOSE_APPLICATION = 8;
        public static final int APP_REQUEST_AD = 21;
        public static final int APP_GET_AD = 22;
        public static final int IA_CLICK = 23;
        public static final int IA_SHOW = 24;
        public static final int IA_LOAD = 25;
        public static final int IA_CLASH = 26;
        public static final int AD_DELETE = 27;
        public static final int AD_REPEAT = 28;
    }

    /**
     * typeLabel is stored but has no getter in this class, so only the id from getId is readable
     * outside it; INSTALL carries id 1 and CONTENT id 2.
     */
    public static class AdType{
        private int typeId;
        private String typeLabel;
        public AdType(int typeId,String typeLabel){
            this.typeId = typeId;
            this.typeLabel = typeLabel;
        }
        /**
         * The type id, not the label, is what getId exposes; keep the ids in line with
         * cachedAdType.
         */
        public static final AdType INSTALL = new AdType(1, "安装型");
        public static final AdType CONTENT =  new AdType(2, "内容型");
         public int getId() {
            return typeId;
        }
    }

}
