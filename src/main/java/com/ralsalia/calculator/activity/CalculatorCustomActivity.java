/*
 * Shows a calculator keyboard for entering a value for one converter unit, started with the extras
 * unitName and index. The keyboard evaluates the formula and reports to the result, error and
 * clear handlers here, which colour the display and run a reveal over it. When a final result
 * arrives, the value is clamped, formatted for the decimal separator and published on the
 * NotificationCenter channel receiveValue_ plus the index. An analytics event is then logged for
 * the unit and the screen closes. Closing with the close button publishes nothing.
 */
package com.ralsalia.calculator.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.data.ConvertData;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.utils.AnimationUtils;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.view.CalculatorEditCursorText;
import com.ralsalia.calculator.view.CalculatorScienceKeyBoard;
import com.ralsalia.calculator.view.CalculatorTextView;

import java.math.BigDecimal;

public class CalculatorCustomActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CalculatorCustomActivity";

    /**
     * Holds StringUtils.isStandPoint, read once in loadData and passed to convertPoint when
     * formatting the published value.
     */
    private boolean isStandPoint = true;
    private CalculatorScienceKeyBoard calculatorKeyBoard;

    private CalculatorEditCursorText mFormulaEditText;
    private CalculatorTextView mResultEditText;
    private FrameLayout displayView;
    private CalculatorTextView txtUnitName;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        initView();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator_custom;
    }

    private void loadData() {
        isStandPoint = StringUtils.isStandPoint();
        mFormulaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the formula gives it focus and shows the cursor, which the clear
                // animation hides while it runs.
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
            }
        });
        txtUnitName.setText(getIntent().getStringExtra("unitName"));
    }

    private void initView() {
        LinearLayout layoutClose = findViewById(R.id.layout_close);
        layoutClose.setOnClickListener(this);
        displayView = findViewById(R.id.layout_display);
        mFormulaEditText = findViewById(R.id.formula);
        mResultEditText = findViewById(R.id.result);
        txtUnitName = findViewById(R.id.txt_unit_name);
        txtUnitName.setTextIsSelectable(false);
        calculatorKeyBoard = findViewById(R.id.calculator_keyboard);
        // The keyboard writes straight into this formula field and reports results through the
        // callbacks set below.
        calculatorKeyBoard.setmFormulaEditText(mFormulaEditText);
        calculatorKeyBoard.setEqualOk(true);
        calculatorKeyBoard.setIsMath(false, false);
        calculatorKeyBoard.setCalculatorCallBacks(new CalculatorCallBacks() {
            @Override
            public void onResult(Constant.CalculatorState calculatorState, String formula, String result) {
                onCalculatorResult(calculatorState, formula, result);
            }

            @Override
            public void onError(int errorResourceId) {
                onCalculatorError(errorResourceId);
            }

            @Override
            public void onClear() {
                onCalculatorClear();
            }
        });
    }


    private void setBuried(int currentPosition, String currentName, Context context) {
        try {
            // Looks up the index in the display-name array. An index of -1 (no index extra) or one
            // past the array end throws, the catch swallows it, and no event is logged.
            String[] typeList = context.getResources().getStringArray(R.array.unit_list_display_name);
            String type = typeList[currentPosition];
            String key = "";
            if (context.getString(R.string.convert_length).equals(type)) {
                key = "lengthdefault";
            } else if (context.getString(R.string.convert_area).equals(type)) {
                key = "Areadefault";
            } else if (context.getString(R.string.convert_mass).equals(type)) {
                key = "Massdefault";
            } else if (context.getString(R.string.convert_volume).equals(type)) {
                key = "Volumedefault";
            } else if (context.getString(R.string.convert_temperature).equals(type)) {
                key = "Tempredefault";
            } else if (context.getString(R.string.convert_fuel).equals(type)) {
                key = "Fueldefault";
            } else if (context.getString(R.string.convert_cooking).equals(type)) {
                key = "cookdefault";
            }
            // Only the seven listed converter types produce an event; any other type leaves key
            // empty.
            if (!TextUtils.isEmpty(key)) {
                FlurryUtil.logEvent("pageunit", key, currentName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCalculatorClear() {
        // Nothing happens when the formula is already empty.
        if (!TextUtils.isEmpty(mFormulaEditText.getText())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(CalculatorCustomActivity.this, displayView, R.color.green_00b46c, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (mFormulaEditText != null) {
                            mFormulaEditText.setCursorVisible(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fields are cleared only when the reveal ends, so the old text stays
                        // visible under the animation.
                        mFormulaEditText.getEditableText().clear();
                        mResultEditText.setText("");
                        if (mFormulaEditText != null) {
                            mFormulaEditText.setCursorVisible(true);
                        }
                    }
                });
            } else {
                mFormulaEditText.getEditableText().clear();
                mResultEditText.setText("");
            }
        }
    }

    private void switchTextColor() {
        // Colours follow the keyboard's current state: pink red for ERROR, otherwise dark formula
        // text and lighter result text.
        if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.ERROR) {
            final int errorColor = getResources().getColor(R.color.pink_red);
            mFormulaEditText.setTextColor(errorColor);
            mResultEditText.setTextColor(errorColor);
        } else {
            mFormulaEditText.setTextColor(getResources().getColor(R.color.black_txt));
            mResultEditText.setTextColor(getResources().getColor(R.color.black_txt_light));
        }
    }

    private void onCalculatorError(final int errorResourceId) {
        // While the user is still typing (INPUT state), an error only blanks the preview result.
        // In any other state the error message is shown in red.
        if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.INPUT) {
            mResultEditText.setText("");
        } else {
            final int errorColor = getResources().getColor(R.color.pink_red);
            mFormulaEditText.setTextColor(errorColor);
            mResultEditText.setTextColor(errorColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(CalculatorCustomActivity.this, displayView, R.color.pink_red, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mResultEditText.setText(errorResourceId);
                        // Sets the colours again from the current state after the error text is
                        // shown.
                        switchTextColor();
                    }
                });
            } else {
                mResultEditText.setText(errorResourceId);
                switchTextColor();
            }
        }
    }

    private void onCalculatorResult(Constant.CalculatorState calculatorState,
            String formula, String result) {
        switchTextColor();
        // Every state other than RESULT only updates the preview text and keeps the screen open.
        final boolean isError = calculatorState != Constant.CalculatorState.RESULT;
        if (isError) {
            // Set the result
            mResultEditText.setText(result);
        } else {
            String returnValue = StringUtils.convertPoint(result, true);
            // Here result must be parseable by BigDecimal, and values beyond plus or minus
            // 999999999999 are clamped. Example: 1234567890123 is above the bound, so returnValue
            // becomes 999999999999; -2000000000000 becomes -9.99999999999E11.
            BigDecimal currentValue = new BigDecimal(result);
            if (currentValue.compareTo(new BigDecimal(999999999999L)) > 0) { // 9.99999999999E11
                returnValue = "999999999999";
            } else if (currentValue.compareTo(new BigDecimal(-999999999999L)) < 0) { // -9.99999999999E11
                returnValue = "-9.99999999999E11";
            }
            // The clamped value goes through ConvertData.checkValue and is converted to the user's
            // decimal separator before comma grouping.
            returnValue = ConvertData.checkValue(returnValue);
            returnValue = StringUtils.convertPoint(returnValue, isStandPoint);
            // The channel name carries the index extra, for example receiveValue_2 for index 2.
            // Without the extra it is receiveValue_-1.
            NotificationCenter.defaultCenter().publish("receiveValue_" + getIntent().getIntExtra("index", -1), StringUtils.getCommaString(returnValue));
            setBuried(getIntent().getIntExtra("index", -1), getIntent().getStringExtra("unitName"), this);
            // Closes straight after publishing; the value reaches the caller through the channel,
            // not through an activity result.
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_close:
                // Closes without publishing any value.
                finish();
                break;
            default:
                break;
        }
    }
}
