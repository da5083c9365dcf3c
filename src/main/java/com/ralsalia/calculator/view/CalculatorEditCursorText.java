package com.ralsalia.calculator.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The formula line: an edit text with a cursor but no soft keyboard (the calculator's keys type
 * into it), whose text shrinks to fit its width.
 */
public class CalculatorEditCursorText extends AppCompatEditText {
    private final float mMaxTextSize;
    private final float mMinTextSize;
    private final Paint mMeasurePaint = new Paint();
    private ActionMode mActionMode;

    public CalculatorEditCursorText(Context context) {
        this(context, null);
    }

    public CalculatorEditCursorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize / 2;
        setShowSoftInputOnFocus(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }
        });
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    /**
     * Closes the copy/paste bar and drops the selection.
     */
    public void closeCopy() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        if (getText() != null && hasSelection()) {
            setSelection(getText().length());
        }
    }

    /**
     * The text size at which text fits the line: the layout's size, shrunk in 2 px steps down to
     * half of it.
     */
    public float getVariableTextSize(String text) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || text == null) {
            return mMaxTextSize;
        }
        mMeasurePaint.set(getPaint());
        float size = mMaxTextSize;
        mMeasurePaint.setTextSize(size);
        while (size > mMinTextSize && mMeasurePaint.measureText(text) > width) {
            size = Math.max(mMinTextSize, size - 2);
            mMeasurePaint.setTextSize(size);
        }
        return size;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mMeasurePaint != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(text.toString()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getText() != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
        }
    }
}
