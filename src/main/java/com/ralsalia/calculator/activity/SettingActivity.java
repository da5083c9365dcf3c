/*
 * Settings screen with a notification toggle, a version row that opens the store, and a standard
 * toolbar titled from resources. The toggle uses the same "is_show_notification" flag and
 * notification id 3 as MyCenterActivity. Any toggle also stores "is_first_notification" as true,
 * which hides the ivDot badge through updateDot. updateDot runs on every resume and after each
 * toggle, so the badge follows the stored value.
 */
package com.ralsalia.calculator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.ToastUtils;
import com.ralsalia.calculator.view.SwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout layoutUpdateVersion;
    private SwitchButton mSwitchButton;
    private TextView mTvNotificationTips;
    private RelativeLayout mRlNotification;
    /**
     * Badge shown until the notification switch has been toggled here at least once.
     */
    private ImageView ivDot;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mRlNotification = findViewById(R.id.rl_notification);
        mTvNotificationTips = findViewById(R.id.tv_notification_tips);
        mSwitchButton = findViewById(R.id.sc_notification);
        mRlNotification.setOnClickListener(this);

        boolean isChecked = SPUtils.getInstance().getBoolean("is_show_notification");
        // No checked-change listener is attached yet, so restoring the saved state does not post a
        // notification or show a toast.
        mSwitchButton.setCheckedImmediately(isChecked);
        mTvNotificationTips.setText(isChecked ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);
        mSwitchButton.setOnCheckedChangeListener(this);
        layoutUpdateVersion = findViewById(R.id.layout_update_version);
        layoutUpdateVersion.setOnClickListener(this);

        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setText(DeviceUtil.getAppVersionName(getApplicationContext()));
        // updateDot depends on this view; the badge's visibility is set in onResume and after
        // toggles, not in initUI.
        ivDot = findViewById(R.id.iv_dot);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update_version:
                FlurryUtil.logEvent("pagenavi", "setting", "update");
                IntentUtils.goGooglePlay(this);
                break;
            case R.id.rl_notification:
                // Routes the row tap through the switch so onCheckedChanged does all the work.
                mSwitchButton.performClick();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            NotificationUtil.notify(3, this);
        } else {
            NotificationUtil.cancel(3, this);
        }
        FlurryUtil.logEvent("pagenavi", "notificationtool", isChecked ? "open" : "close");
        // Two events are logged: the new on/off state, and the fact that the toggle happened on
        // the settings screen.
        FlurryUtil.logEvent("pagenavi", "setting", "notificationtool");
        SPUtils.getInstance().put("is_show_notification", isChecked);
        // Stored as true whether the switch was turned on or off, so after one toggle the badge
        // stays hidden for good.
        SPUtils.getInstance().put("is_first_notification", true);
        mTvNotificationTips.setText(isChecked ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);
        ToastUtils.makeText(isChecked ? R.string.notification_toolbar_added : R.string.notification_toolbar_closed);
        updateDot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDot();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, replacing its exit
        // animation with a slide.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    private void updateDot() {
        boolean isFirstNotification = SPUtils.getInstance().getBoolean("is_first_notification");
        // A stored false leaves the badge visible; true hides it.
        ivDot.setVisibility(isFirstNotification ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean isStandToolBar() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.settings);
    }
}
