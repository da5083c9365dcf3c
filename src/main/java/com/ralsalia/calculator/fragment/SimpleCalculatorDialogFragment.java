package com.ralsalia.calculator.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.ralsalia.calculator.calc.CalcEngine;
import com.ralsalia.calculator.calc.Evaluator;

/**
 * The currency amount keypad. It starts from the amount in the "calculator_result" argument;
 * each key reports the expression typed so far (ASCII form, "12*3") with its value, and closing
 * the pad reports the last ones.
 */
public class SimpleCalculatorDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface onCalculateResultListener {
        void calculateResult(String expr, String result);
    }

    public interface onDialogDismissListener {
        void onDismiss(String s, String number);
    }

    private static final String[][] KEYS = {
            {"7", "8", "9", "/"},
            {"4", "5", "6", "*"},
            {"1", "2", "3", "-"},
            {".", "0", "C", "+"},
            {"\u232b", "OK"},
    };

    private onCalculateResultListener mResultListener;
    private onDialogDismissListener mDismissListener;
    private Evaluator mEvaluator;
    private String mExpr = "";
    private String mResult = "";
    private boolean mFresh = true;

    public void setOnCalculateResultListener(onCalculateResultListener listener) {
        mResultListener = listener;
    }

    public void setOnDialogDismissListener(onDialogDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEvaluator = new Evaluator(new CalcEngine(requireContext()));
        mExpr = getArguments() != null && getArguments().getString("calculator_result") != null
                ? getArguments().getString("calculator_result") : "";
        mResult = mExpr;
        mFresh = true;
        LinearLayout pad = new LinearLayout(requireContext());
        pad.setOrientation(LinearLayout.VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(requireContext());
            for (String key : row) {
                Button button = new Button(requireContext());
                button.setText(key);
                button.setTag(key);
                button.setOnClickListener(this);
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            pad.addView(line);
        }
        return pad;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        switch (key) {
            case "OK":
                dismiss();
                return;
            case "C":
                mExpr = "";
                break;
            case "\u232b":
                mExpr = mExpr.isEmpty() ? "" : mExpr.substring(0, mExpr.length() - 1);
                break;
            default:
                // The first digit replaces the starting amount; an operator continues from it.
                if (mFresh && "+-*/".indexOf(key.charAt(0)) < 0) {
                    mExpr = "";
                }
                mExpr += key;
                break;
        }
        mFresh = false;
        String value = mEvaluator.evaluate(mExpr, null);
        mResult = value.isEmpty() ? "0" : value;
        if (mResultListener != null) {
            mResultListener.calculateResult(mExpr, mResult);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(mExpr, mResult);
        }
    }
}
