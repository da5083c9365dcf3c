/*
 * Turns clicks on an inflated keypad into edits of an external formula field, evaluates that text
 * through Evaluator and CalcEngine, and passes results and errors to the host's callbacks. Keys go
 * through onClick into insertText, insertFunction or backspace. The text watcher then reformats
 * the field, resets state to INPUT and asks for a live preview, which returns through
 * onResultReady. The state field is shared by the click handler, watcher, editable factory and
 * result callback, and decides whether keys extend or replace the text. setmFormulaEditText must
 * be called before any key is used.
 */
package com.ralsalia.calculator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.calc.CalcEngine;
import com.ralsalia.calculator.calc.Evaluator;
import com.ralsalia.calculator.calc.ExpressionEditable;
import com.ralsalia.calculator.calc.SyntaxException;
import com.ralsalia.calculator.dialog.NotificationGuideDialog;
import com.ralsalia.calculator.dialog.RateDialog;
import com.ralsalia.calculator.dialog.notification.NotificationChecker;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.util.InputLimits;
import com.ralsalia.calculator.util.NumberFormats;
import com.ralsalia.calculator.util.PreferenceHelper;
import com.ralsalia.calculator.util.StringChecks;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.ToastUtils;

public class CalculatorScienceKeyBoard extends FrameLayout implements View.OnClickListener,
        Evaluator.InputListener {

    /**
     * Backspace removes any of these nine prefixes as a single unit. Each ends in an opening
     * parenthesis, so a prefix matches only when the cursor sits right after that parenthesis.
     */
    private static final String[] FUNCTION_PREFIXES = new String[]{
            "ln(", "log(", "sin(", "cos(", "tan(", "exp(",
            "sin\u207b\u00b9(", "cos\u207b\u00b9(", "tan\u207b\u00b9("
    };

    /**
     * The host supplies this field through setmFormulaEditText. It is null until then, and most
     * handlers use it without a null check.
     */
    private CalculatorEditCursorText formulaEditText;

    private CalcEngine engine;

    private Evaluator evaluator;

    private View keyboardView;

    private LinearLayout scienceLayout;

    private LinearLayout funcLayout;
    private TextView tvRadDeg;

    /**
     * Set by toggleScienceKeyboard and cleared when the scale animation ends. Toggle requests made
     * in between are ignored.
     */
    private boolean animating;

    /**
     * Flipped before the animation starts, so it already holds the target state while the
     * animation runs.
     */
    private boolean expanded;

    private CalculatorCallBacks callbacks;

    private View layoutRadDeg;


    /**
     * Toggled by op_inv. It changes the labels set in updateInverseLabels and what the ln, log,
     * sqrt and mSub keys do.
     */
    private boolean inverseMode;

    private Button btnInverse;

    private Button btnRad;

    private Button btnSin;

    private Button btnCos;

    private Button btnTan;

    private Button btnLn;

    private Button btnLog;

    private Button btnSqrt;

    private Button mSubButton;

    /**
     * This view's measured height, taken when the panel expands and restored as its layout height
     * when the collapse ends.
     */
    private int keyboardHeight;

    /**
     * Scale animation length in milliseconds. The collapse starts closing the science panel after
     * a third of it, which is 100 ms at the default.
     */
    private long animDuration = 300;

    /**
     * Memory register text. An empty string means no memory is stored; the tv_m indicator inside
     * layoutRadDeg shows whether a value is held.
     */
    private String memoryValue = "";

    public CalculatorScienceKeyBoard(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Only the engine is built here. Child views are bound in onFinishInflate, which runs when
     * this view is inflated from a layout.
     */
    public CalculatorScienceKeyBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCalculator();
    }

    /**
     * Clearing is left to the host: with no callbacks set, the del2 key has no effect.
     */
    private void deleteLast() {
        if (callbacks != null) {
            callbacks.onClear();
        }
    }

    /**
     * Deletes the text before the cursor and keeps the cursor the same distance from the end of
     * the text. The position is measured from the end because the watcher may reformat the text
     * once it changes.
     */
    private void backspace() {
        Editable editable = formulaEditText.getEditableText();
        int cursorPosition = formulaEditText.getSelectionStart();
        // A cursor at 0, or -1 when there is no selection, leaves nothing to delete.
        if (cursorPosition <= 0) return;

        String textBeforeCursor = getFormulaEditText().substring(0, cursorPosition);

        for (String prefix : FUNCTION_PREFIXES) {
            if (textBeforeCursor.endsWith(prefix)) {
                // Example: in "12+sin(3)" the cursor is at 7 and the length is 9, so offsetFromEnd
                // is 2. Deleting 3..7 leaves "12+3)" with length 5, and the cursor moves to 3,
                // just before "3".
                int offsetFromEnd = getFormulaLength() - cursorPosition;
                editable.delete(cursorPosition - prefix.length(), cursorPosition);
                int newPosition = getFormulaLength() - offsetFromEnd;
                // A computed position outside the text falls back to the end of the text.
                if (newPosition > getFormulaLength() || newPosition < 0) {
                    formulaEditText.setSelection(getFormulaLength());
                } else {
                    formulaEditText.setSelection(newPosition);
                }
                return;
            }
        }

        int offsetFromEnd = getFormulaLength() - cursorPosition;
        // When the text before the cursor ends in a space, the space and the character before it
        // are removed together.
        if (textBeforeCursor.endsWith(" ")) {
            editable.delete(cursorPosition - 2, cursorPosition);
        } else {
            editable.delete(cursorPosition - 1, cursorPosition);
        }
        int newPosition = getFormulaLength() - offsetFromEnd;
        if (newPosition > getFormulaLength() || newPosition < 0) {
            formulaEditText.setSelection(getFormulaLength());
        } else {
            formulaEditText.setSelection(newPosition);
        }
    }

    /**
     * Read once in initCalculator. It picks the label of the decimal key and which separator
     * onResultReady converts to.
     */
    private boolean decimalDot = true;

    /**
     * Set by the watcher to whether the state was RESULT when the text changed. While it is true,
     * the live preview is skipped, function keys replace the text, and digits ignore the length
     * limit.
     */
    private boolean resultShown = false;

    /**
     * Bound to the "=" key. An empty field returns at once, before any dialog hook is installed.
     * Otherwise the text is evaluated only when it contains "e" or the state is INPUT, and only
     * when no result is already shown. A repeated "=" in RESULT state therefore does not evaluate
     * again, but still installs the hook.
     */
    private void evaluate() {
        if (TextUtils.isEmpty(formulaEditText.getText())) {
            return;
        }

        if (getFormulaEditText().contains("e") ||
                state == Constant.CalculatorState.INPUT) {
            setState(Constant.CalculatorState.RESULT);
            if (!resultShown) {
                evaluator.evaluate(getFormulaEditText(), this);
            }
        }

        // The dialogs wait for the next screen click. The notification guide is shown first and
        // clears its first-show flag. Otherwise the rate dialog is shown once and its flag is set
        // so it never returns. A host with callbacks (CalculatorFragment) sets its own hook in
        // onResult, which this one must not overwrite.
        if (callbacks == null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setOnClickScreenListener(new MainActivity.onClickScreenListener() {
                @Override
                public void onClickScreen() {

                    Dialog dialog = null;
                    if (NotificationChecker.shouldShowGuide(getContext())) {
                        dialog = new NotificationGuideDialog(getContext());
                        PreferenceHelper.getInstance("dialog_sp_name")
                                .putBoolean("is_first_show_notification_guide_dialog", false);
                    } else {
                        boolean rateDialogShowed = PreferenceHelper.getInstance("dialog_sp_name").getBoolean("is_rate_dialog_show");
                        if (!rateDialogShowed) {
                            dialog = new RateDialog(getContext());
                            PreferenceHelper.getInstance("dialog_sp_name").putBoolean("is_rate_dialog_show", true);
                        }
                    }
                    // Only a newly created dialog is shown. Turning off cancel after show means
                    // the back key cannot dismiss it.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                }
            });
        }
    }

    /**
     * Holds the last non-empty answer passed to applyInput. The ans, ms and mSub keys read it.
     */
    private PendingAnswer pendingAnswer = new PendingAnswer();

    /**
     * Public and mutable. Almost every handler compares against it.
     */
    public Constant.CalculatorState state = Constant.CalculatorState.INPUT;

    /**
     * Only acts when callbacks are set. RESULT becomes ERROR, and the editable factory treats
     * ERROR like INPUT, so the next text gets unicode conversion again.
     */
    private void showError(int errorCode) {
        if (callbacks != null) {
            if (state == Constant.CalculatorState.RESULT) {
                setState(Constant.CalculatorState.ERROR);
            }
            callbacks.onError(errorCode);
        }
    }

    /**
     * Called by the evaluator for live previews and for "=". In INPUT state the converted result
     * is forwarded even when it is empty, and errorResourceId is ignored. In other states, -1
     * means no error.
     */
    @Override
    public void onResultReady(String input, String result, int errorResourceId) {
        String notationResult;
        // With a dot separator, commas in the result become dots; otherwise dots become commas.
        // The result then goes through NumberFormats.format. An empty result is formatted
        // unchanged.
        if (decimalDot) {
            notationResult = TextUtils.isEmpty(result) ? NumberFormats.format(result) : NumberFormats.format(result.replaceAll(",", "."));
        } else {
            notationResult = TextUtils.isEmpty(result) ? NumberFormats.format(result) : NumberFormats.format(result.replace(".", ","));
        }
        if (state == Constant.CalculatorState.INPUT) {
            applyInput(notationResult);
        } else {
            if (errorResourceId != -1) {
                showError(errorResourceId);
            } else if (!TextUtils.isEmpty(result)) {
                // In non-INPUT states a non-empty result is forwarded raw, without the separator
                // conversion above.
                applyInput(result);
            } else if (state == Constant.CalculatorState.EVALUATE || state == Constant.CalculatorState.RESULT) {
                try {
                    String answer = "";
                    double doubleResult = evaluator.getExpressionParser().eval(input);

                    // use the highest precision that still fits in 12 characters
                    for (int precision = 12; precision > 6; --precision) {
                        answer = evaluator.formatResult(doubleResult, precision);
                        if (answer.length() <= 12) {
                            break;
                        }
                    }

                    // A negative zero is shown as a plain zero.
                    if (answer.equals("-0")) {
                        answer = "0";
                    }

                    applyInput(engine.toDisplayString(answer));
                } catch (SyntaxException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty result marks the pending answer invalid but keeps its old text. The ans key checks
     * only the text, so it still inserts the previous answer.
     */
    private void applyInput(String result) {
        if (!TextUtils.isEmpty(result)) {
            pendingAnswer.text = result;
            pendingAnswer.valid = true;
        } else {
            pendingAnswer.valid = false;
        }

        if (callbacks != null) {
            callbacks.onResult(state, getFormulaEditText(), result);
        }
    }

    /**
     * Never returns null; a field with no text gives an empty string.
     */
    @NonNull
    private String getFormulaEditText() {
        return formulaEditText.getText() != null ? formulaEditText.getText().toString() : "";
    }

    private int getFormulaLength() {
        return getFormulaEditText().length();
    }

    /**
     * Sets this view's height to the measured height × 8 / 1.25 / 5, that is × 1.28, shows both
     * panels, then shrinks the keypad from 1.25× to 1× of the new size. Example: 400×500 becomes
     * 400×640, and the keypad shrinks from 500×800 to 400×640.
     */
    private void expandKeyboard() {
        keyboardHeight = getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) (keyboardHeight * 8.0f / 1.25f / 5.0f);
        final int width = getMeasuredWidth();
        final int height = layoutParams.height;
        scienceLayout.setVisibility(View.VISIBLE);
        funcLayout.setVisibility(View.VISIBLE);
        ValueAnimator scale = ValueAnimator.ofFloat(1.25f, 1.0f);
        scale.setDuration(animDuration);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keyboardView.getLayoutParams();
                layoutParams.width = (int) (width * s);
                layoutParams.height = (int) (height * s);
                keyboardView.setLayoutParams(layoutParams);
            }
        });
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        scale.start();
    }

    /**
     * Grows the keypad from its current size to 1.25×. It is anchored bottom-right, so the extra
     * rows and columns leave the visible area toward the top and left.
     */
    private void collapseKeyboard() {
        final int width = keyboardView.getMeasuredWidth();
        final int height = keyboardView.getMeasuredHeight();
        ValueAnimator scale = ValueAnimator.ofFloat(1.0f, 1.25f);
        scale.setDuration(animDuration);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keyboardView.getLayoutParams();
                layoutParams.width = (int) (width * s);
                layoutParams.height = (int) (height * s);
                keyboardView.setLayoutParams(layoutParams);
            }
        });
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the layout-params field is changed here. The height recorded by
                // expandKeyboard takes effect at the next layout.
                CalculatorScienceKeyBoard.this.getLayoutParams().height = keyboardHeight;

                scienceLayout.setVisibility(View.INVISIBLE);
                scienceLayout.clearAnimation();
                funcLayout.setVisibility(View.INVISIBLE);

                scienceLayout.setBackgroundColor(getResources().getColor(R.color.dash_line_bg));
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // A third of the way into the scale, the panel is squeezed vertically toward a
                // pivot below its bottom edge, at 1.25× its height, over 250 ms.
                scienceLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation closeAnim = new ScaleAnimation(
                                1.0f,
                                1.0f,
                                1.0f,
                                0.0f,
                                Animation.ABSOLUTE,
                                scienceLayout.getWidth() / 2f,
                                Animation.ABSOLUTE,
                                scienceLayout.getHeight() * 1.25f);
                        closeAnim.setInterpolator(new DecelerateInterpolator());
                        closeAnim.setFillBefore(true);
                        closeAnim.setDuration(250);
                        scienceLayout.startAnimation(closeAnim);
                        scienceLayout.setVisibility(View.INVISIBLE);
                    }
                }, animDuration / 3);
            }
        });
        scale.start();
    }

    /**
     * Reusable buffer that holds the text insertText expects before the watcher reformats the
     * field.
     */
    private StringBuilder formulaBuilder = new StringBuilder();

    /**
     * Inserts at the cursor, or appends when the cursor is at the end or -1. It then compares the
     * predicted text with the reformatted field and moves the cursor past the insertion. If the
     * field grew, the extra length is added. Example: appending "5" at cursor 4 predicts length 5;
     * if the field comes back with length 6, the cursor goes to 4 + 1 + 1 = 6.
     */
    private void insertText(String textToInsert) {
        formulaBuilder.setLength(0);
        formulaBuilder.append(getFormulaEditText());
        int cursorPosition = formulaEditText.getSelectionStart();
        Editable editable = formulaEditText.getEditableText();
        if (cursorPosition >= 0 && cursorPosition < editable.length()) {
            editable.insert(cursorPosition, textToInsert);
            formulaBuilder.insert(cursorPosition, textToInsert);
        } else {
            editable.append(textToInsert);
            formulaBuilder.append(textToInsert);
        }
        String result = formulaBuilder.toString();
        int formulaLength = result.length();
        if (!result.equals(getFormulaEditText()) && getFormulaLength() > formulaLength) {
            formulaEditText.setSelection(cursorPosition + textToInsert.length() + (getFormulaLength() - formulaLength));
        } else if ((textToInsert.length() + cursorPosition) > getFormulaLength()) {
            formulaEditText.setSelection(getFormulaLength());
        } else {
            formulaEditText.setSelection(cursorPosition + textToInsert.length());
        }
    }

    /**
     * Inserts the button label plus an opening parenthesis. When a result is shown or the state is
     * RESULT, the whole field is replaced instead, so sin after a result gives "sin(".
     */
    private void insertFunction(View fun) {
        if (state != Constant.CalculatorState.RESULT) {
            if (resultShown) {
                formulaEditText.setText(String.format("%s%s", ((Button) fun).getText(), getContext().getString(R.string.lparen)));
            } else {
                insertText(((Button) fun).getText() + getContext().getString(R.string.lparen));
            }
        } else {
            backspace();
            formulaEditText.setText(String.format("%s%s", ((Button) fun).getText(), getContext().getString(R.string.lparen)));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The evaluator wraps this engine, and the editable factory uses the same engine.
     */
    private void initCalculator() {
        decimalDot = NumberFormats.isDecimalPointDot();

        engine = new CalcEngine(getContext());
        evaluator = new Evaluator(engine);
    }

    /**
     * Only buttons whose labels change later, in updateInverseLabels or toggleAngleMode, are kept
     * in fields.
     */
    private void bindScienceButtons() {
        btnInverse = findViewById(R.id.op_inv);
        btnInverse.setOnClickListener(this);
        btnRad = findViewById(R.id.op_rad);
        btnRad.setOnClickListener(this);
        Button btn = findViewById(R.id.const_pi);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.const_e);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.op_fact);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.op_pow);
        btn.setOnClickListener(this);
        btnSqrt = findViewById(R.id.op_sqrt);
        btnSqrt.setOnClickListener(this);
        btnLn = findViewById(R.id.fun_ln);
        btnLn.setOnClickListener(this);
        btnLog = findViewById(R.id.fun_log);
        btnLog.setOnClickListener(this);
        btnSin = findViewById(R.id.fun_sin);
        btnSin.setOnClickListener(this);
        btnCos = findViewById(R.id.fun_cos);
        btnCos.setOnClickListener(this);
        btnTan = findViewById(R.id.fun_tan);
        btnTan.setOnClickListener(this);

        btn = findViewById(R.id.reciprocal);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.rnd);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.abs);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.mr);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.ms);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.mc);
        btn.setOnClickListener(this);
        mSubButton = findViewById(R.id.mSub);
        mSubButton.setOnClickListener(this);
        btn = findViewById(R.id.ans);
        btn.setOnClickListener(this);
    }

    /**
     * The keypad is added as the only child and anchored at the bottom-end corner. When it is
     * sized beyond this view, its bottom-right rows and columns stay in view.
     */
    private void initKeyboardViews() {
        keyboardView = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_new, this, false);
        addView(keyboardView);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keyboardView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;

        scienceLayout = findViewById(R.id.science_part);
        funcLayout = findViewById(R.id.func_part);

        Button btn = findViewById(R.id.del2);
        LinearLayout del = findViewById(R.id.layout_del);
        Button leftPan = findViewById(R.id.btn_left_pan);
        Button rightPan = findViewById(R.id.btn_right_pan);
        Button per = findViewById(R.id.op_per);
        Button d0 = findViewById(R.id.digit_0);
        Button d1 = findViewById(R.id.digit_1);
        Button d2 = findViewById(R.id.digit_2);
        Button d3 = findViewById(R.id.digit_3);
        Button d4 = findViewById(R.id.digit_4);
        Button d5 = findViewById(R.id.digit_5);
        Button d6 = findViewById(R.id.digit_6);
        Button d7 = findViewById(R.id.digit_7);
        Button d8 = findViewById(R.id.digit_8);
        Button d9 = findViewById(R.id.digit_9);
        Button opAdd = findViewById(R.id.op_add);
        Button opSub = findViewById(R.id.op_sub);
        Button opMul = findViewById(R.id.op_mul);
        Button opDiv = findViewById(R.id.op_div);
        Button decPoint = findViewById(R.id.dec_point);
        Button eq = findViewById(R.id.eq);

        btn.setOnClickListener(this);
        leftPan.setOnClickListener(this);
        rightPan.setOnClickListener(this);
        per.setOnClickListener(this);
        del.setOnClickListener(this);
        btn.setOnClickListener(this);
        d0.setOnClickListener(this);
        d1.setOnClickListener(this);
        d2.setOnClickListener(this);
        d3.setOnClickListener(this);
        d4.setOnClickListener(this);
        d5.setOnClickListener(this);
        d6.setOnClickListener(this);
        d7.setOnClickListener(this);
        d8.setOnClickListener(this);
        d9.setOnClickListener(this);
        opAdd.setOnClickListener(this);
        opSub.setOnClickListener(this);
        opMul.setOnClickListener(this);
        opDiv.setOnClickListener(this);
        decPoint.setOnClickListener(this);
        eq.setOnClickListener(this);

        decPoint.setText(decimalDot ? "." : ",");
        bindScienceButtons();
    }

    /**
     * Swaps the function and memory labels between normal and inverse forms, and colours the
     * inverse key to show the mode.
     */
    private void updateInverseLabels(boolean inverse) {
        Resources res = getResources();
        btnInverse.setTextColor(res.getColor(inverse ? R.color.color_inv : R.color.white_50));
        btnSin.setText(res.getString(inverse ? R.string.fun_arcsin : R.string.fun_sin));
        btnCos.setText(res.getString(inverse ? R.string.fun_arccos : R.string.fun_cos));
        btnTan.setText(res.getString(inverse ? R.string.fun_arctan : R.string.fun_tan));
        btnLn.setText(res.getString(inverse ? R.string.fun_naturExp : R.string.fun_ln));
        btnLog.setText(res.getString(inverse ? R.string.fun_comExp : R.string.fun_log));
        btnSqrt.setText(res.getString(inverse ? R.string.fun_sqr : R.string.op_sqrt));
        mSubButton.setText(res.getString(inverse ? R.string.mAdd : R.string.mSub));
    }

    /**
     * Any id without its own case, including the parentheses and percent keys, inserts the button
     * label. A RESULT state turns back into INPUT first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mr:
                // Adds the memory value to the end of the field whatever the cursor position.
                // setText goes through the watcher, which evaluates again.
                if (!TextUtils.isEmpty(memoryValue)) {
                    String expression = getFormulaEditText();
                    if (!expression.isEmpty()) {
                        formulaEditText.setText(String.format("%s%s", expression, memoryValue));
                    } else {
                        formulaEditText.setText(memoryValue);
                    }
                }
                break;
            case R.id.ms:
                // Stores the field when it is a plain number, otherwise the last valid answer. The
                // indicator needs setLayoutRadDeg to have been called.
                if (StringChecks.isNumber(getFormulaEditText())) {
                    memoryValue = getFormulaEditText();
                    layoutRadDeg.findViewById(R.id.tv_m).setVisibility(View.VISIBLE);
                } else if (pendingAnswer.valid) {
                    memoryValue = pendingAnswer.text;
                    layoutRadDeg.findViewById(R.id.tv_m).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mc:
                memoryValue = "";
                layoutRadDeg.findViewById(R.id.tv_m).setVisibility(View.GONE);
                break;
            // Adds in inverse mode and subtracts otherwise.
            case R.id.mSub:
                updateMemory(inverseMode);
                break;
            case R.id.ans:
                if (!TextUtils.isEmpty(pendingAnswer.text)) {
                    insertText(pendingAnswer.text);
                }
                break;
            case R.id.abs:
                insertText("abs(");
                break;
            case R.id.rnd:
                // Math.random gives a value in [0,1). An empty field, or one ending in a digit, is
                // replaced by it; otherwise, as after "2+", it is inserted at the cursor.
                String exp = getFormulaEditText();
                if (TextUtils.isEmpty(exp)) {
                    double result = Math.random();
                    formulaEditText.setText(String.valueOf(result));
                } else {
                    char lastChar = exp.charAt(exp.length() - 1);
                    if (lastChar >= '0' && lastChar <= '9') {
                        double result = Math.random();
                        formulaEditText.setText(String.valueOf(result));
                    } else {
                        insertText(String.valueOf(Math.random()));
                    }
                }
                break;
            case R.id.reciprocal:
                insertText("^(-1)");
                break;
            case R.id.op_inv:
                inverseMode = !inverseMode;
                view.setSelected(inverseMode);
                updateInverseLabels(inverseMode);
                break;
            case R.id.op_rad:
                toggleAngleMode();
                break;
            case R.id.fun_sin:
            case R.id.fun_cos:
            case R.id.fun_tan:
                insertFunction(view);
                break;
            // The length limit is checked first, even in RESULT state. In RESULT state the field
            // becomes "0" plus the separator. Otherwise nothing happens if the field's last
            // character, not the one before the cursor, is already a separator.
            case R.id.dec_point:
                if (!InputLimits.isBelowMaxLength(formulaEditText, getContext())) {
                    ToastUtils.makeText(R.string.enter_max_length);
                    return;
                }
                if (state == Constant.CalculatorState.RESULT) {
                    backspace();
                    formulaEditText.setText(String.format("0%s", NumberFormats.getDecimalSeparator()));
                } else {
                    String exp2 = getFormulaEditText();
                    int len = exp2.length();
                    // An empty field gives a non-digit, non-separator value, so the checks below
                    // reach the empty-field branch.
                    char lastChar = len >= 1 ? exp2.charAt(len - 1) : 'a';
                    if (lastChar != '.' && lastChar != ',') {
                        if (exp2.equals("")) {
                            insertText("0" + NumberFormats.getDecimalSeparator());
                        } else if (lastChar >= '0' && lastChar <= '9') {
                            insertText(((Button) view).getText().toString());
                        } else {
                            // With the cursor at the start, a leading zero is added so the number
                            // does not begin with the separator.
                            if (formulaEditText.getSelectionStart() == 0) {
                                insertText("0" + NumberFormats.getDecimalSeparator());
                            } else {
                                insertText(((Button) view).getText().toString());
                            }
                        }
                    }
                }
                break;
            case R.id.fun_ln:
                if (inverseMode) {
                    insertText(getContext().getString(R.string.op_exp) + getContext().getString(R.string.lparen));
                } else {
                    insertFunction(view);
                }
                break;
            case R.id.fun_log:
                if (inverseMode) {
                    // A multiply sign goes before "10^" whenever InputLimits.needsMultiplySign
                    // says the field needs one.
                    if (InputLimits.needsMultiplySign(formulaEditText)) {
                        insertText(getResources().getString(R.string.op_mul) + "10^");
                    } else {
                        insertText("10^");
                    }
                } else {
                    insertFunction(view);
                }
                break;
            case R.id.eq:
                evaluate();
                break;
            case R.id.op_add:
            case R.id.op_sub:
            case R.id.op_mul:
            case R.id.op_div:
                // an operator is not added after a lone minus sign
                String expText = getFormulaEditText().trim();
                String minus = getResources().getString(R.string.op_sub);
                if (expText.length() == 1 && minus.equals(expText)) {
                    break;
                }
                // An operator continues the current text in INPUT state, even right after a
                // result.
                setState(Constant.CalculatorState.INPUT);
                insertText(((Button) view).getText().toString());
                break;
            case R.id.op_sqrt:
                // In inverse mode the square operator is inserted. Otherwise the case falls
                // through, so the root label is inserted like a digit and is subject to the same
                // length check.
                if (inverseMode) {
                    insertText(getContext().getString(R.string.op_sqr));
                    break;
                }
            case R.id.digit_0:
            case R.id.digit_1:
            case R.id.digit_2:
            case R.id.digit_3:
            case R.id.digit_4:
            case R.id.digit_5:
            case R.id.digit_6:
            case R.id.digit_7:
            case R.id.digit_8:
            case R.id.digit_9:
                // The length limit applies only when resultShown is false.
                if (!InputLimits.isBelowMaxLength(formulaEditText, getContext())
                        && !resultShown) {
                    ToastUtils.makeText(R.string.enter_max_length);
                    return;
                }
                if (state != Constant.CalculatorState.RESULT) {
                    insertText(((Button) view).getText().toString());
                } else {
                    setState(Constant.CalculatorState.INPUT);
                    insertText(((Button) view).getText().toString());
                }
                break;
            case R.id.del2:
                deleteLast();
                break;
            case R.id.layout_del:
                // While a text-selection action mode is open, the first press only closes it and
                // deletes nothing.
                if (formulaEditText.getText() != null && formulaEditText.getActionMode() != null) {
                    formulaEditText.closeCopy();
                    formulaEditText.setActionMode(null);
                } else {
                    backspace();
                }
                break;
            case R.id.btn_left_pan:
            case R.id.btn_right_pan:
            case R.id.op_per:
            default:
                if (state != Constant.CalculatorState.RESULT) {
                    insertText(((Button) view).getText().toString());
                } else {
                    setState(Constant.CalculatorState.INPUT);
                    insertText(((Button) view).getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation is finished, so binding is done here.
        initKeyboardViews();
    }

    /**
     * Detaches the watcher so later text changes no longer reach this keyboard.
     */
    public void release() {
        if (formulaEditText != null) {
            formulaEditText.removeTextChangedListener(formulaWatcher);
        }
        clearAnimation();
    }

    /**
     * Returns the new expanded state. During an animation nothing changes and the current state is
     * returned. The rad/deg bar is shown only while expanded.
     */
    public boolean toggleScienceKeyboard() {
        if (animating) {
            return expanded;
        }
        expanded = !expanded;
        animating = true;
        if (expanded) {
            expandKeyboard();
        } else {
            collapseKeyboard();
        }
        if (layoutRadDeg != null) {
            layoutRadDeg.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        return expanded;
    }


    /**
     * Switches the evaluator between RADIUS and DEGREE. tvRadDeg is visible and the button is
     * highlighted only in RADIUS mode. The current text is evaluated again so the preview follows
     * the new mode.
     */
    public void toggleAngleMode() {
        Evaluator.AngleMode mode = evaluator.getAngleMode();
        switch (mode) {
            case RADIUS:
                if (tvRadDeg != null) {
                    tvRadDeg.setVisibility(View.GONE);
                }
                btnRad.setText(getResources().getString(R.string.op_rad));
                btnRad.setShadowLayer(0.0f, 0, 0, 0);
                btnRad.setTextColor(getResources().getColor(R.color.white_50));
                evaluator.setAngleMode(Evaluator.AngleMode.DEGREE);
                evaluator.evaluate(getFormulaEditText(), this);
                break;
            case DEGREE:
                if (tvRadDeg != null) {
                    tvRadDeg.setVisibility(View.VISIBLE);
                }
                btnRad.setText(getResources().getString(R.string.op_deg));
                btnRad.setShadowLayer(2.0f, 0, 0,
                        getResources().getColor(R.color.orange_yellow_shadow));
                btnRad.setTextColor(getResources().getColor(R.color.orange_yellow));
                evaluator.setAngleMode(Evaluator.AngleMode.RADIUS);
                evaluator.evaluate(getFormulaEditText(), this);
                break;
            default:
                break;
        }
    }

    private final Editable.Factory editableFactory = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            // Chosen when each Editable is created: unicode conversion is on only in INPUT or
            // ERROR state.
            boolean convertUnicode = (state == Constant.CalculatorState.INPUT || state == Constant.CalculatorState.ERROR) ? true : false;
            return new ExpressionEditable(source, engine, convertUnicode);
        }
    };

    /**
     * Runs after every change to the field, including changes made by setText.
     */
    private final TextWatcher formulaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (formulaEditText != null) {
                // The watcher is detached while the formatted text is set, so its own setText does
                // not call it again.
                formulaEditText.removeTextChangedListener(this);
                formulaEditText.setText(NumberFormats.format(editable.toString()));
                formulaEditText.addTextChangedListener(this);
            }
            // Records whether this change happened while a result was shown, then returns to
            // INPUT. The preview uses the text as it was before formatting.
            resultShown = state == Constant.CalculatorState.RESULT;
            setState(Constant.CalculatorState.INPUT);
            if (!resultShown) {
                evaluator.evaluate(editable.toString(), CalculatorScienceKeyBoard.this);
            }
        }
    };

    public Constant.CalculatorState getCurrentState() {
        return this.state;
    }

    /**
     * With null callbacks, errors, results and clear requests are dropped, and evaluate installs
     * the MainActivity dialog hook instead.
     */
    public void setCalculatorCallBacks(CalculatorCallBacks listener) {
        callbacks = listener;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Shows the science panel (true) or only the basic keys (false). With animate the panel
     * expands or collapses as toggleScienceKeyboard does. Without, the keyboard is laid out
     * collapsed at once, as collapseKeyboard leaves it: the eight-by-five key grid drawn 1.25
     * times as wide and 8/5 times as high as the keyboard from its bottom-right corner, so only
     * the basic five rows by four columns show.
     */
    public void setIsMath(boolean isMath, boolean animate) {
        if (animate || isMath) {
            if (isMath != expanded) {
                toggleScienceKeyboard();
            }
            return;
        }
        // Collapse without animation: the panels are hidden at once and the keypad is sized on the
        // next real layout.
        expanded = false;
        scienceLayout.setVisibility(View.INVISIBLE);
        funcLayout.setVisibility(View.INVISIBLE);
        if (layoutRadDeg != null) {
            layoutRadDeg.setVisibility(View.GONE);
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero-size layout passes are skipped, and the listener stays until a real size
                // arrives. Example: 400×500 gives a keypad of 500×800.
                if (right - left <= 0 || bottom - top <= 0) {
                    return;
                }
                removeOnLayoutChangeListener(this);
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) keyboardView.getLayoutParams();
                layoutParams.width = (int) ((right - left) * 1.25f);
                layoutParams.height = (int) ((bottom - top) * 8.0f / 5.0f);
                // Applied through post, after the layout pass that called this listener has
                // finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        keyboardView.setLayoutParams(layoutParams);
                    }
                });
            }
        });
    }

    /**
     * With equalOk the "=" key is labelled OK: it ends the input, as on the unit keypad.
     */
    public void setEqualOk(boolean equalOk) {
        Button eq = findViewById(R.id.eq);
        eq.setText(equalOk ? R.string.ok : R.string.eq);
    }

    /**
     * Builds "memory ± value" and evaluates it at once with no listener. Example: memory "3" with
     * field "5" and minus gives "3-5". Only a non-empty result replaces the memory; the indicator
     * is not changed.
     */
    private void updateMemory(boolean exp) {
        String expression = "";
        if (StringChecks.isNumber(getFormulaEditText())) {
            expression = memoryValue + (exp ? '+' : '-') + getFormulaEditText();
        } else if (pendingAnswer.valid) {
            expression = memoryValue + (exp ? '+' : '-') + pendingAnswer.text;
        }
        String result = evaluator.evaluate(expression, null);
        if (!TextUtils.isEmpty(result)) {
            memoryValue = result;
        }
    }

    public void setmFormulaEditText(CalculatorEditCursorText text) {
        formulaEditText = text;
        // The factory is set before the watcher is added, so every Editable the watcher sees is an
        // ExpressionEditable.
        formulaEditText.setEditableFactory(editableFactory);
        formulaEditText.addTextChangedListener(formulaWatcher);
    }

    public void setState(Constant.CalculatorState mode) {
        if (state != mode) {
            state = mode;
        }
    }

    /**
     * Fills the parent's width and truncates the given height to whole pixels.
     */
    public void setKeyBoardHeight(float height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) height;
        setLayoutParams(layoutParams);
    }

    /**
     * The valid flag records whether the latest result was non-empty; text keeps the last
     * non-empty one.
     */
    private class PendingAnswer {
        String text;
        boolean valid;
    }

    public void setTvRad(TextView text) {
        // Shown only in RADIUS mode by toggleAngleMode; it may stay null.
        tvRadDeg = text;
    }

    public void setLayoutRadDeg(View view) {
        // Shown only while expanded. It also holds the memory indicator that the ms and mc keys
        // use.
        layoutRadDeg = view;
    }
}
