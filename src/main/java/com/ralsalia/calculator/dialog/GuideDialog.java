/*
 * Shows a non-cancelable rating prompt that can echo a calculation result and offers three
 * buttons: rate, send feedback and cancel. Each button logs an analytics event, records the choice
 * in preferences and calls the listener's onRemove before any follow-up action. The "bad" button
 * opens an email draft and the "good" button opens the store page. Showing the dialog also writes
 * a preference through setGuideLatter3.
 */
package com.ralsalia.calculator.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.cc.util.LogUtils;
import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;

public class GuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Text shown after "= " in the result line. When it is null or empty, that line is hidden.
     */
    private String result;
    private GuideListener listener;
    private Activity act;

    public GuideDialog(@NonNull Activity context, String result, GuideListener listener) {
        super(context, R.style.transparentDialog);
        this.result = result;
        this.listener = listener;
        this.act = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_guide);
        setCancelable(false);
        findViewById(R.id.txt_good).setOnClickListener(this);
        findViewById(R.id.txt_bad).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        TextView tvResult = findViewById(R.id.txt_result);
        // The text is set even when the line is hidden, so a null result would produce "= null"
        // but it is never visible.
        tvResult.setVisibility(TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);
        tvResult.setText("= " + result);
        // The preference is written when the dialog actually appears on screen, not when it is
        // built or created.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.i("GuideDialog", "onShow");
                PreferenceUtils.setGuideLatter3();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_bad:
                FlurryUtil.logEvent("dialog", "Rate", "feedback");
                PreferenceUtils.setGuideRateXX(true);
                if (listener != null)
                    listener.onRemove();
                // Ten line breaks separate the localized hint from the device details that are
                // appended after it.
                String subject = act.getString(R.string.feed_back_hint) + "\n\n\n\n\n\n\n\n\n\n";
                IntentUtils.sendEmail(act, "feedback@app.example", subject + DeviceUtil.getEmailContent());
                break;
            case R.id.txt_cancel:
                FlurryUtil.logEvent("dialog", "Rate", "cancel");
                PreferenceUtils.setGuideLatter();
                if (listener != null)
                    listener.onRemove();
                break;
            case R.id.txt_good:
                FlurryUtil.logEvent("dialog", "Rate", "rate us");
                PreferenceUtils.setGuideRate5(true);
                if (listener != null)
                    listener.onRemove();
                IntentUtils.goGooglePlay(act);
                break;
        }
    }

    /**
     * Callback the dialog uses to tell its owner that any button was pressed.
     */
    public interface GuideListener {
        public void onRemove();
    }

}
