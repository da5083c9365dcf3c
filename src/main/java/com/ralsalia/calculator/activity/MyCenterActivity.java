/*
 * Shows a three-cell grid of calculator modes, plus rows for the notification toggle, rating,
 * feedback mail and the store page. Tapping a grid cell logs an analytics event, returns that
 * entry's id to the calling activity as the "index" extra with RESULT_OK, and closes with a fade.
 * The switch mirrors the stored "is_show_notification" flag. initUI reads the flag before
 * attaching the listener, and onCheckedChanged posts or cancels notification 3, saves the flag and
 * updates the tip text and toast. Tapping the surrounding row goes through the switch, so both
 * paths share that one handler.
 */
package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.MainFunctionAdapter;
import com.ralsalia.calculator.adapter.OnItemClickListener;
import com.ralsalia.calculator.dialog.RateDialog;
import com.ralsalia.calculator.entity.ResData;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created on the first rate tap and reused for later taps while this activity lives.
     */
    private RateDialog rateDialog;
    private TextView mTvNotificationTips;
    private SwitchCompat mSwitchCompat;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so the three entries from getData fill a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        MainFunctionAdapter adapter = new MainFunctionAdapter(getApplicationContext());
        // Cleared before adding, so the adapter holds exactly the three entries built by getData.
        adapter.clearData();
        adapter.addData(getData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<ResData>() {
            @Override
            public void onItemClick(ResData data, int position) {
                // Positions follow getData's order, and only the analytics label differs between
                // them; any other position logs nothing but still returns a result.
                switch (position) {
                    case 0:
                        FlurryUtil.logEvent("Calcu_Page", "pagenavi", "calculator");
                        break;
                    case 1:
                        FlurryUtil.logEvent("Calcu_Page", "pagenavi", "currency");
                        break;
                    case 2:
                        FlurryUtil.logEvent("Calcu_Page", "pagenavi", "Unit");
                        break;
                    default:
                        break;
                }
                Intent intent = new Intent();
                // In getData each id equals its position (0, 1, 2), so the caller gets the same
                // index as the tapped cell.
                intent.putExtra("index", data.id);
                setResult(RESULT_OK, intent);
                MyCenterActivity.this.finish();
                // Called right after finish so the closing animation becomes a fade; the back row
                // does the same.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        RelativeLayout rlNotification = findViewById(R.id.rl_notification);
        LinearLayout layoutBack = findViewById(R.id.layout_back);
        TextView txtRate = findViewById(R.id.txt_rate);
        TextView txtFeedback = findViewById(R.id.txt_feedback);
        TextView txtUpdate = findViewById(R.id.txt_update);
        mTvNotificationTips = findViewById(R.id.tv_notification_tips);
        mSwitchCompat = findViewById(R.id.sc_notification);
        rlNotification.setOnClickListener(this);
        txtRate.setOnClickListener(this);
        txtFeedback.setOnClickListener(this);
        txtUpdate.setOnClickListener(this);
        layoutBack.setOnClickListener(this);

        // The switch state and tip text are set before the listener is attached at the end, so
        // this initial sync does not re-post the notification or show a toast.
        boolean isChecked = SPUtils.getInstance().getBoolean("is_show_notification");
        mSwitchCompat.setChecked(isChecked);
        mTvNotificationTips.setText(isChecked ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);
        mSwitchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_center;
    }

    private List<ResData> getData() {
        List<ResData> mDataList = new ArrayList<>();
        mDataList.add(new ResData(0, R.drawable.icon_calculator, R.string.calculator_custom, true));
        mDataList.add(new ResData(1, R.drawable.icon_convert_currency, R.string.currency, true));
        mDataList.add(new ResData(2, R.drawable.icon_convert_unit, R.string.unit, true));
        return mDataList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.rl_notification:
                // performClick toggles the switch, which fires onCheckedChanged, so tapping the
                // row and tapping the switch have the same effect.
                mSwitchCompat.performClick();
                break;
            case R.id.txt_rate:
                FlurryUtil.logEvent("Calcu_Page", "pagenavi", "Rateus");
                if (rateDialog == null) {
                    rateDialog = new RateDialog(this);
                }
                rateDialog.show();
                break;
            case R.id.txt_feedback:
                FlurryUtil.logEvent("Calcu_Page", "pagenavi", "feedback");
                // The blank lines leave space for the user's message between the hint and the text
                // appended from DeviceUtil.getEmailContent.
                String content = getString(R.string.feed_back_hint) + "\n\n\n\n\n\n\n\n\n\n";
                IntentUtils.sendEmail(this, "feedback@mail.example", content + DeviceUtil.getEmailContent());
                break;
            case R.id.txt_update:
                FlurryUtil.logEvent("Calcu_Page", "pagenavi", "update");
                IntentUtils.goGooglePlay(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including a return from the rate dialog, the mail app or the
        // store.
        FlurryUtil.logEvent("Calcu_Page", "pageview", "pagenavi");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Id 3 is also the id SettingActivity posts and cancels, so either screen can cancel
            // what the other posted.
            NotificationUtil.notify(3, this);
        } else {
            NotificationUtil.cancel(3, this);
        }
        FlurryUtil.logEvent("pagenavi", "notificationtool", isChecked ? "open" : "close");
        // Persisted so the next initUI here or in SettingActivity restores the same switch state.
        SPUtils.getInstance().put("is_show_notification", isChecked);
        mTvNotificationTips.setText(isChecked ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);
        ToastUtils.makeText(isChecked ? R.string.notification_toolbar_added : R.string.notification_toolbar_closed);
    }
}
