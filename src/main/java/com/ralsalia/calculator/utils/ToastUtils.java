package com.ralsalia.calculator.utils;

import android.widget.Toast;

import com.ralsalia.calculator.CalculatorApplication;

public class ToastUtils {
    public static void makeText(int resId) {
        Toast.makeText(CalculatorApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
