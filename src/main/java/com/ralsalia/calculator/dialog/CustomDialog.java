package com.ralsalia.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.R;

/**
 * A confirmation with a message, a cancel button (left) and an OK button (right).
 */
public class CustomDialog extends Dialog {
    private String mContent;
    private View.OnClickListener mOnLeftClick;
    private View.OnClickListener mOnRightClick;

    public CustomDialog(Context context) {
        super(context, R.style.transparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.txt_content)).setText(mContent);
        findViewById(R.id.txt_left).setOnClickListener(mOnLeftClick);
        findViewById(R.id.txt_right).setOnClickListener(mOnRightClick);
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setOnLeftClick(View.OnClickListener listener) {
        mOnLeftClick = listener;
    }

    public void setOnRightClick(View.OnClickListener listener) {
        mOnRightClick = listener;
    }
}
