package com.ralsalia.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.ToastUtils;

/**
 * Offers the quick-launch notification; OK turns it on as the settings switch does.
 */
public class NotificationGuideDialog extends Dialog implements View.OnClickListener {

    public NotificationGuideDialog(Context context) {
        super(context, R.style.transparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_guide);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_ok) {
            NotificationUtil.notify(NotificationUtil.NOTIFICATION_ID_BASE, getContext());
            SPUtils.getInstance().put(SPConstant.IS_SHOW_NOTIFICATION, true);
            ToastUtils.makeText(R.string.notification_toolbar_added);
        }
        dismiss();
    }
}
