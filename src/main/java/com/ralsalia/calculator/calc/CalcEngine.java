package com.ralsalia.calculator.calc;

import android.content.Context;

import com.ralsalia.calculator.R;

/**
 * Translates between the keyboard's display text (× ÷ − √ π sin⁻¹, grouping spaces, the locale's
 * decimal mark) and the parser's ASCII tokens (* / - sqrt pi asin, "." as decimal point).
 */
public class CalcEngine {
    private final String[][] mTokens;

    public CalcEngine(Context context) {
        // Display form and parser form; longer names first so sin⁻¹ is read before sin.
        mTokens = new String[][]{
                {context.getString(R.string.fun_arcsin), "asin"},
                {context.getString(R.string.fun_arccos), "acos"},
                {context.getString(R.string.fun_arctan), "atan"},
                {context.getString(R.string.op_mul), "*"},
                {context.getString(R.string.op_div), "/"},
                {context.getString(R.string.op_sqrt), "sqrt"},
                {context.getString(R.string.const_pi), "pi"},
        };
    }

    /**
     * Display text to parser text: grouping spaces go, a "," decimal mark becomes ".", the
     * display minus becomes "-" and the symbols above their parser names.
     */
    public String toParserString(String display) {
        String s = display.replace(" ", "").replace(',', '.').replace('\u2212', '-');
        for (String[] token : mTokens) {
            s = s.replace(token[0], token[1]);
        }
        return s;
    }

    /**
     * Parser text to display text. The minus stays "-", so a number such as "-5" keeps a form
     * that BigDecimal reads.
     */
    public String toDisplayString(String parser) {
        String s = parser;
        for (String[] token : mTokens) {
            s = s.replace(token[1], token[0]);
        }
        return s;
    }
}
