package com.ralsalia.calculator.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Limits on what the keyboard may type into the formula.
 */
public class InputLimits {
    private static final int MAX_DIGITS = 15;
    private static final int MAX_LENGTH = 100;

    /**
     * True while the number before the cursor has fewer than 15 digits and the whole formula
     * fewer than 100 characters.
     */
    public static boolean isBelowMaxLength(EditText editText, Context context) {
        String text = editText.getText() == null ? "" : editText.getText().toString().replace(" ", "");
        if (text.length() >= MAX_LENGTH) {
            return false;
        }
        String before = textBeforeCursor(editText).replace(" ", "");
        int digits = 0;
        for (int i = before.length() - 1; i >= 0; i--) {
            char c = before.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if (c != '.' && c != ',') {
                break;
            }
        }
        return digits < MAX_DIGITS;
    }

    /**
     * True when the character before the cursor ends an operand (a digit, ")", "!", "%", π or e),
     * so a following number must be joined by "×".
     */
    public static boolean needsMultiplySign(EditText editText) {
        String before = textBeforeCursor(editText).trim();
        if (before.isEmpty()) {
            return false;
        }
        char c = before.charAt(before.length() - 1);
        return Character.isDigit(c) || ")!%\u03c0e".indexOf(c) >= 0;
    }

    private static String textBeforeCursor(EditText editText) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        int cursor = editText.getSelectionStart();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        return text.substring(0, cursor);
    }
}
