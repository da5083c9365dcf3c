package com.ralsalia.calculator.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A result line whose text can be selected and copied.
 */
public class CalculatorTextView extends AppCompatTextView {

    public CalculatorTextView(Context context) {
        this(context, null);
    }

    public CalculatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }

    /**
     * Drops the selection, which also closes the copy bar.
     */
    public void closeCopy() {
        if (getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) getText());
        }
    }
}
