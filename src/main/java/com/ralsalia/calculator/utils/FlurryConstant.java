/*
 * Fixed strings for analytics logging through FlurryUtil, which takes an event name, a key and a
 * value as strings. Each value is sent exactly as written, so renaming a value changes what
 * analytics records, while renaming only the constant does not.
 */
package com.ralsalia.calculator.utils;

public class FlurryConstant {
    /**
     * Letter case differs between values (cookdefault, Fueldefault, Tempredefault), and matches
     * are literal, so the case must be kept as is.
     */
    public static final String COOK_DEFAULT = "cookdefault";
    public static final String FUEL_DEFAULT = "Fueldefault";
    public static final String TEMPRE_DEFAULT = "Tempredefault";
    public static final String LENGTH_DEFAULT = "lengthdefault";
    public static final String VOLUME_DEFAULT = "Volumedefault";
    public static final String MASS_DEFAULT = "Massdefault";
    public static final String AREA_DEFAULT = "Areadefault";
    /**
     * PAGE_UNIT_DEFAULT and PAGE_UNIT carry the same value pageunit, so the two cannot be told
     * apart once logged.
     */
    public static final String PAGE_UNIT_DEFAULT = "pageunit";
    public static final String PAGE_EXPENSE = "pageexpense";
    public static final String PAGE_RECORD = "pagerecord";
    public static final String PAGE_CUR = "pagecur";
    public static final String PAGE_GENCALCU = "pagegencalcu";
    public static final String PAGE_VIEW = "pageview";
    public static final String PAGE_UNIT = "pageunit";
    public static final String PAGE_CHOOSECUR = "pagechoosecur";
    public static final String PAGE_NAVI = "pagenavi";
    public final static String NOTIFICATION = "notification";
    public final static String DIALOG = "dialog";
    public final static String CURRENCY = "currency";
    public final static String CALCULATOR = "calculator";
    public final static String OTHER_INSTALL = "otherinstall";
    public final static String UNIT = "Unit";
    public final static String RATE = "Rate";
    public final static String UPDATE = "Update";
    public final static String CAL_COMMON = "Cal_common";
    public final static String SETTING = "setting";
    public final static String ENTRY = "entry";
    public static final String COLOR = "color";
    public static final String BRAND = "brand";
    public final static String NOTIFICATION_TOOL = "notificationtool";
    public final static String SUBJECT = "subject";
    public static final String MODEL = "Model";
    /**
     * These two mix upper case and underscores, unlike the lowercase page names above.
     */
    public static final String CALCU_DAU = "Calcu_DAU";
    public static final String CALCU_PAGE = "Calcu_Page";
    public static final String EXPENSE = "expense";
    public static final String NETWORK = "network";
}
