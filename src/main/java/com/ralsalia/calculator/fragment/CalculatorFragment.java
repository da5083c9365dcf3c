/*
 * Drives the main calculator screen by wiring a keyboard view to a formula field and a result
 * field, then reacting to the keyboard's result, error and clear callbacks by recolouring,
 * animating or emptying those two fields. A final result is saved to history and animated from the
 * result line up into the formula line, where it stays as the new starting text. The host must be
 * MainActivity, since this fragment installs its history and screen-click listeners. History item
 * picks refill both fields, and opening or closing history hides or restores the cursor. Keyboard
 * callbacks act only while the fragment is shown and its activity is not finishing.
 */
package com.ralsalia.calculator.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.cc.CCType;
import com.ralsalia.calculator.cc.CloudControl;
import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.dialog.GuideDialog;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.utils.AnimationUtils;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.view.CalculatorEditCursorText;
import com.ralsalia.calculator.view.CalculatorScienceKeyBoard;
import com.ralsalia.calculator.view.CalculatorTextView;

public class CalculatorFragment extends BaseFragment {
    private static final String TAG = "CalculatorFragment";

    private static boolean inv;

    /**
     * Decimal-point style flag, read from StringUtils in onCreateView and passed to convertPoint
     * whenever a final result is shown.
     */
    private boolean mIsStandPoint = true;

    private CalculatorScienceKeyBoard calculatorKeyBoard;

    private GuideDialog mGuideDialog;

    private View mCurrentButton;

    private FrameLayout displayView;

    private CalculatorEditCursorText mFormulaEditText;

    private CalculatorTextView mResultEditText;
    private int currentState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mIsStandPoint = StringUtils.isStandPoint();
        View view = inflater.inflate(R.layout.fragment_calculator_main, container, false);
        // initView must run before loadData, because loadData attaches listeners to
        // mFormulaEditText, which initView looks up.
        initView(view);
        loadData();
        return view;
    }

    /**
     * Hooks the formula field and the host activity's history events; it casts mActivity to
     * MainActivity, so any other host throws ClassCastException here.
     */
    private void loadData() {
        mFormulaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the formula field brings back the focus and cursor that closeCopy or a
                // clear animation may have hidden.
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
            }
        });
        ((MainActivity) mActivity).setOnHistoryListener(new MainActivity.onHistoryListener() {
            @Override
            public void onClickHistory() {
                // Opening history hides the formula cursor and closes copy state on both fields;
                // the close listener below brings the cursor back.
                closeCopy();
            }
        });
        ((MainActivity) mActivity).setOnHistoryCloseListener(new MainActivity.onHistoryCloseListener() {
            @Override
            public void onClose() {
                if (mFormulaEditText != null) {
                    mFormulaEditText.setCursorVisible(true);
                }
            }
        });
        ((MainActivity) mActivity).setOnHistoryItemClickListener(new MainActivity.onHistoryItemClickListener() {
            @Override
            public void onHistoryClick(HistoryItem historyItem, int position) {
                // A history entry restores both the formula and the result that onResult saved
                // through saveHistory.
                mFormulaEditText.setText(historyItem.formula);
                mResultEditText.setText(historyItem.result);
            }
        });
    }

    /**
     * The null checks let this run from onPause or the history listener even when the views were
     * never looked up.
     */
    private void closeCopy() {
        if (mFormulaEditText != null) {
            mFormulaEditText.setCursorVisible(false);
            mFormulaEditText.closeCopy();
        }

        if (mResultEditText != null) {
            mResultEditText.closeCopy();
        }
    }

    private void initView(View view) {
        displayView = view.findViewById(R.id.layout_display);
        mFormulaEditText = view.findViewById(R.id.formula);
        mResultEditText = view.findViewById(R.id.result);

        FrameLayout layoutRadDeg = view.findViewById(R.id.layout_rag_deg);
        TextView tvRad = view.findViewById(R.id.tv_rad);

        // The keyboard is handed the formula field and the rad/deg views, and it reports back only
        // through the callbacks set below.
        calculatorKeyBoard = view.findViewById(R.id.calculator_keyboard);
        calculatorKeyBoard.setLayoutRadDeg(layoutRadDeg);
        calculatorKeyBoard.setmFormulaEditText(mFormulaEditText);
        calculatorKeyBoard.setTvRad(tvRad);
        // This first call passes false as the second argument, while setIsMath later passes true.
        calculatorKeyBoard.setIsMath(false, false);
        calculatorKeyBoard.setCalculatorCallBacks(new CalculatorCallBacks() {
            @Override
            public void onResult(Constant.CalculatorState state, String formula, final String result) {
                // All display work is skipped when the fragment is hidden or its activity is gone
                // or finishing, so no views or dialogs are touched then.
                if (!isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    CalculatorFragment.this.onResult(state, formula, result);
                    if (state == Constant.CalculatorState.RESULT) {
                        FlurryUtil.logEvent("Calcu_Page", "pagegencalcu", "equal");
                        ((MainActivity) mActivity).setOnClickScreenListener(new MainActivity.onClickScreenListener() {
                            @Override
                            public void onClickScreen() {
                                // The guide appears only if the cloud-control flag GUIDE_PAUSE is
                                // on and the screen is still visible, but setFirstEqual(false)
                                // runs on every tap either way.
                                if (CloudControl.getBoolean(mActivity, CCType.CCBooleanType.GUIDE_PAUSE) && !mActivity.isFinishing() && !isHidden()) {
                                    showGuideDialog(result);
                                }
                                PreferenceUtils.setFirstEqual(false);

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int id) {
                if (!isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) mActivity).setOnClickScreenListener(null);
                    CalculatorFragment.this.onErrors(id);
                }
            }

            @Override
            public void onClear() {
                if (!isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) mActivity).setOnClickScreenListener(null);
                    CalculatorFragment.this.onClear();
                }
            }
        });
    }

    /**
     * A new GuideDialog is built on every call and kept in mGuideDialog so its remove callback can
     * dismiss it.
     */
    private void showGuideDialog(String result) {
        mGuideDialog = new GuideDialog(mActivity, result, new GuideDialog.GuideListener() {
            @Override
            public void onRemove() {
                mGuideDialog.dismiss();
            }
        });
        mGuideDialog.show();
    }

    /**
     * Does nothing when the formula is already empty. On Lollipop and up, the fields are emptied
     * only when the green reveal animation ends, with the cursor hidden while it runs; older
     * versions clear at once without animation.
     */
    private void onClear() {
        if (!TextUtils.isEmpty(mFormulaEditText.getText())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(mActivity, displayView, R.color.green_00b46c, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (mFormulaEditText != null)
                            mFormulaEditText.setCursorVisible(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFormulaEditText.getEditableText().clear();
                        mResultEditText.setText("");
                        if (mFormulaEditText != null)
                            mFormulaEditText.setCursorVisible(true);
                    }
                });
            } else {
                mFormulaEditText.getEditableText().clear();
                mResultEditText.setText("");
            }
        }
    }

    /**
     * Both fields turn pink red while the keyboard reports ERROR, otherwise black and lighter
     * black; any exception, such as from getResources on a detached fragment, is only printed.
     */
    private void switchTextColor() {
        try {
            if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.ERROR) {
                int pinkRedColor = getResources().getColor(
                        R.color.pink_red);
                mFormulaEditText.setTextColor(pinkRedColor);
                mResultEditText.setTextColor(pinkRedColor);
            } else {
                mFormulaEditText.setTextColor(getResources().getColor(
                        R.color.black_txt));
                mResultEditText.setTextColor(getResources().getColor(
                        R.color.black_txt_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id is a string resource id, shown through TextView.setText(int). In INPUT state an error
     * only blanks the live result. In any other state both fields turn pink red first, then the
     * message appears after the pink reveal on Lollipop and up, or at once below it, and
     * switchTextColor resets the colours to match the keyboard's state.
     */
    private void onErrors(final int id) {
        try {
            if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.INPUT) {
                mResultEditText.setText("");
            } else {
                int pinkRedColor;
                pinkRedColor = getResources().getColor(
                        R.color.pink_red);
                mFormulaEditText.setTextColor(pinkRedColor);
                mResultEditText.setTextColor(pinkRedColor);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationUtils.reveal(mActivity, displayView, R.color.pink_red, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mResultEditText.setText(id);
                            switchTextColor();
                        }
                    });
                } else {
                    mResultEditText.setText(id);
                    switchTextColor();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours are refreshed first so an earlier error tint is gone. Non-final states only show the
     * live result, while RESULT saves formula and result to history and runs the move-up
     * animation.
     */
    private void onResult(Constant.CalculatorState state, String formula, String result) {

        switchTextColor();

        if (state != Constant.CalculatorState.RESULT) {
            mResultEditText.setText(result);
        } else {
            DBOperation.getInstance(getContext()).saveHistory(formula, result);
            final String commaResult = StringUtils.getCommaString(result);
            // Scale is the size the result text will take in the formula field divided by its
            // current size, so 80px over 40px gives 2.0.
            float scale = mFormulaEditText.getVariableTextSize(commaResult) / mResultEditText.getTextSize();
            // Scaling pivots on the view centre, so the right content edge, w/2 - paddingRight
            // from the centre, would drift by (scale-1) times that distance, and this shift
            // cancels it. With width 400, paddingRight 20 and scale 2: (1-2)*(200-20) = -180.
            float translationX = (1.0f - scale) * (mResultEditText.getWidth() / 2.0f - mResultEditText.getPaddingRight());
            // The first term anchors the bottom content edge in the same way. The second lifts the
            // result so its bottom meets the formula's bottom, and the third evens out the two
            // bottom paddings so the content bottoms line up.
            float translationY = (1.0f - scale) * (mResultEditText.getHeight() / 2.0f - mResultEditText.getPaddingBottom()) + (mFormulaEditText.getBottom() - mResultEditText.getBottom()) + (mResultEditText.getPaddingBottom() - mFormulaEditText.getPaddingBottom());
            // Shifts the formula up by its own bottom, so its bottom ends at the parent's top edge
            // while the result takes its place.
            float formulaTranslationY = -mFormulaEditText.getBottom();
            final int textColor = mResultEditText.getCurrentTextColor();
            final int formulaColor = mFormulaEditText.getCurrentTextColor();
            // Blends the result colour into the formula's colour over the same run, so the moved
            // text ends up looking like formula text.
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), textColor, formulaColor);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mResultEditText.setTextColor((Integer) valueAnimator.getAnimatedValue());
                }
            });
            AnimatorSet set = new AnimatorSet();
            set.playTogether(valueAnimator, ObjectAnimator.ofFloat(mResultEditText, View.SCALE_X, scale), ObjectAnimator.ofFloat(mResultEditText, View.SCALE_Y, scale), ObjectAnimator.ofFloat(mResultEditText, View.TRANSLATION_X, translationX), ObjectAnimator.ofFloat(mResultEditText, View.TRANSLATION_Y, translationY), ObjectAnimator.ofFloat(mFormulaEditText, View.TRANSLATION_Y, formulaTranslationY));
            // All six animators share the system long animation time and one ease-in-out curve, so
            // they start and end together.
            set.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The formatted result replaces the raw one as the move begins, so the text
                    // being enlarged is already in its final form.
                    mResultEditText.setText(StringUtils.convertPoint(commaResult, mIsStandPoint));
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Reset all stuff
                    mResultEditText.setTextColor(textColor);
                    mResultEditText.setScaleX(1.0f);
                    mResultEditText.setScaleY(1.0f);
                    mResultEditText.setTranslationX(0.0f);
                    mResultEditText.setTranslationY(0.0f);
                    mFormulaEditText.setTranslationY(0.0f);
                    // Clear result on bottom & show result on top
                    mResultEditText.setText("");
                    // Every transform is reset in the same callback that swaps the text, so the
                    // result seems to stay where the animation left it and becomes the start of
                    // the next input.
                    mFormulaEditText.setText(StringUtils.convertPoint(commaResult, mIsStandPoint));
                }
            });
            set.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes copy state and hides the cursor, the same as opening history.
        closeCopy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view event is logged only when the fragment is visible. Focus, cursor and
        // selection highlight are restored on each resume, inside a try, so a failed resource
        // lookup is only printed.
        if (!isHidden())
            FlurryUtil.logEvent("Calcu_Page", "pageview", "pagegencalcu");
        try {
            if (mFormulaEditText != null) {
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
                mFormulaEditText.setHighlightColor(getResources().getColor(R.color.select_high_light));
            }

            if (mResultEditText != null) {
                mResultEditText.setHighlightColor(getResources().getColor(R.color.select_high_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decimal-point flag read in onCreateView.
     */
    public boolean getStanderPoint() {
        return mIsStandPoint;
    }


    /**
     * Requires initView to have run first, because calculatorKeyBoard is null before that.
     */
    public void setIsMath(boolean isMath) {
        calculatorKeyBoard.setIsMath(isMath, true);
    }

    /**
     * Delegates to the keyboard, which holds the calculator state; the same precondition as
     * setIsMath applies.
     */
    public Constant.CalculatorState getCurrentState() {
        return calculatorKeyBoard.getCurrentState();
    }
}
