package com.ralsalia.calculator.dialog.notification;

import android.content.Context;

import com.ralsalia.calculator.util.PreferenceHelper;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;

public class NotificationChecker {

    /**
     * True while the notification guide has not been shown yet and the notification toolbar is
     * off.
     */
    public static boolean shouldShowGuide(Context context) {
        return PreferenceHelper.getInstance("dialog_sp_name").getBoolean("is_first_show_notification_guide_dialog", true)
                && !SPUtils.getInstance().getBoolean(SPConstant.IS_SHOW_NOTIFICATION);
    }
}
