/*
 * Shows a non-cancelable update prompt whose layout depends on type. Types 1 and 2 show a cancel
 * button, while type 3 hides it and shows forced-update text. OK and cancel report to an
 * UpdateListener and log an analytics event. In type 3 the dialog stays open after OK. There, the
 * only way to close it is the back key, which reports cancel.
 */
package com.ralsalia.calculator.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.FlurryUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private UpdateListener listener;
    /**
     * Expected values are 1, 2 or 3. Any other value skips the switch and leaves the layout's
     * default visibility and text.
     */
    private int type = 1;
    private boolean isstate = true;

    public UpdateDialog(@NonNull Activity context, int type, UpdateListener listener) {
        super(context, R.style.transparentDialog);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        final TextView txt_cancel = findViewById(R.id.txt_cancel);
        View view_cancel = findViewById(R.id.view_cancel);
        final TextView txt_info = findViewById(R.id.txt_info);
        switch (type) {
            case 1:
                txt_cancel.setVisibility(View.VISIBLE);
                view_cancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                txt_cancel.setVisibility(View.VISIBLE);
                view_cancel.setVisibility(View.VISIBLE);
                break;
            case 3:
                txt_cancel.setVisibility(View.GONE);
                view_cancel.setVisibility(View.GONE);
                txt_info.setText(getContext().getResources().getString(R.string.update_force));
                break;
        }

        // Line count is only known after the text has been laid out, so the gravity check is
        // posted to run after layout. Multi-line text is start-aligned and a single line is
        // centered.
        txt_info.post(new Runnable() {
            @Override
            public void run() {
                if (txt_info.getLineCount() > 1) {
                    txt_info.setGravity(Gravity.START);
                } else {
                    txt_info.setGravity(Gravity.CENTER);
                }
            }
        });

        txt_cancel.setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (type == 3) {
            if (listener != null) {
                listener.onCancel();
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                if (listener != null)
                    listener.onCancel();
                FlurryUtil.logEvent("dialog", "Update", "cancel");
                dismiss();
                break;
            case R.id.txt_ok:
                if (listener != null)
                    listener.onOK();
                FlurryUtil.logEvent("dialog", "Update", "upgrate");
                // In forced mode the dialog remains showing after OK, so the user cannot get past
                // it by accepting.
                if (type != 3)
                    dismiss();
                break;
        }
    }

    /**
     * Callback the dialog uses to report whether the user accepted the update or cancelled it.
     */
    public interface UpdateListener {
        public void onOK();

        public void onCancel();
    }
}
