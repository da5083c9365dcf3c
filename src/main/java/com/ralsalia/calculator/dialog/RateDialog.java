package com.ralsalia.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;

/**
 * Asks for a rating: five stars open the store page, fewer open a feedback mail.
 */
public class RateDialog extends Dialog implements RatingBar.OnRatingBarChangeListener {

    public RateDialog(Context context) {
        super(context, R.style.transparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        ((RatingBar) findViewById(R.id.rating_bar)).setOnRatingBarChangeListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        dismiss();
        if (rating >= 5) {
            FlurryUtil.logEvent("dialog", "Rate", "rate us");
            IntentUtils.goGooglePlay(getContext());
        } else {
            FlurryUtil.logEvent("dialog", "Rate", "feedback");
            String content = getContext().getString(R.string.feed_back_hint) + "\n\n\n\n\n\n\n\n\n\n";
            IntentUtils.sendEmail(getContext(), "feedback@mail.example", content + DeviceUtil.getEmailContent());
        }
    }
}
