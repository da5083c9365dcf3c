package com.ralsalia.calculator.calc;

import android.text.SpannableStringBuilder;

/**
 * The formula's Editable. With convertUnicode, text put in is shown in display form (for
 * example "*" as "×"), so typed and pasted formulas read alike.
 */
public class ExpressionEditable extends SpannableStringBuilder {
    private final CalcEngine mEngine;
    private final boolean mConvertUnicode;

    public ExpressionEditable(CharSequence source, CalcEngine engine, boolean convertUnicode) {
        super(convertUnicode ? engine.toDisplayString(source.toString()) : source);
        mEngine = engine;
        mConvertUnicode = convertUnicode;
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        if (!mConvertUnicode || mEngine == null) {
            return super.replace(start, end, tb, tbstart, tbend);
        }
        String text = mEngine.toDisplayString(tb.subSequence(tbstart, tbend).toString());
        return super.replace(start, end, text, 0, text.length());
    }
}
