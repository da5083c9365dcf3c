/*
 * Calculator screen that hosts the formula and result display, the keyboard view, a history drawer
 * and show-when-locked handling. The keyboard reports through CalculatorCallBacks: onResult
 * previews the result or, for a final result, saves it and animates it into the formula line,
 * while onError and onClear run colour reveals. Opening the drawer starts QueryHistoryTask, and
 * the list arrives through the NotificationCenter topic "QueryHistory" into updateHistory. A
 * screen-off receiver, registered in onCreate and unregistered in onDestroy, drops the lock-screen
 * window flag.
 */
package com.ralsalia.calculator.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.HistoryRecordAdapter;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.data.QueryHistoryTask;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.dialog.CustomDialog;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.util.DisplayUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.CalculatorEditCursorText;
import com.ralsalia.calculator.view.CalculatorScienceKeyBoard;
import com.ralsalia.calculator.view.CalculatorTextView;

import java.util.List;
import java.util.concurrent.Executors;

public class CalculatorActivity extends Activity implements View.OnClickListener, CalculatorCallBacks {
    /**
     * Request code used when the type button starts MainActivity.
     */
    public static final int REQUEST_CODE_CONVERT = 1001;
    /**
     * Intent extra keys. Both must be true for the window to show over the lock screen.
     */
    private final String lockedKey = "showByLocked";
    private final String secureKey = "IsSecure";
    private CalculatorEditCursorText formulaEdit;
    private CalculatorTextView resultText;
    private FrameLayout displayLayout;
    private CalculatorScienceKeyBoard keyboard;
    private LinearLayout drawerTitleBar;
    private DrawerLayout drawerLayout;
    private TextView noHistoryText;
    private HistoryRecordAdapter historyAdapter;
    private CustomDialog deleteDialog;
    private ImageView loadingIcon;
    private Animation loadingAnimation;
    private ImageView mathIcon;
    /**
     * Taken from StringUtils.isStandPoint(). It is passed to QueryHistoryTask and to every
     * StringUtils.convertPoint call.
     */
    private boolean isFormatEnabled = true;
    /**
     * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
     * window.
     */
    private long lastBackPressTime = 0;
    /**
     * -1 means the launching intent carried no notificationIndex extra. Any other value makes back
     * exit on the first press.
     */
    private int notificationIndex = -1;
    /**
     * Pairs the receiver registration with its unregistration in onDestroy.
     */
    private boolean receiverRegistered = false;
    /**
     * True once applyLockedFlags has added the show-when-locked flag, and false again after
     * screen-off. It skips the double-press toast and is forwarded to MainActivity.
     */
    private boolean isLocked = false;

    /**
     * Subscribed in onCreate and removed in onDestroy. It receives the history list produced by
     * QueryHistoryTask.
     */
    TopicSubscriber<History> historyListener = new TopicSubscriber<History>() {
        @Override
        public void onEvent(String id, History element) {
            updateHistory(element.getEntries());
        }
    };
    /**
     * On screen-off, removes the show-when-locked flag and the intent extras that requested it, so
     * the window is not shown over the lock screen again.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
                // drop the show-when-locked state once the screen turns off
                clearLockedFlags();
                isLocked = false;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // A high priority places this receiver ahead of lower-priority receivers for the
            // screen-off broadcast.
            filter.setPriority(10000);
            registerReceiver(screenOffReceiver, filter);
            receiverRegistered = true;
        }
        // Window flags are added before super.onCreate and before the content view exists.
        applyLockedFlags();
        super.onCreate(savedInstanceState);
        // An instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once with no views.
        // Finishing inside onCreate goes straight to onDestroy, and onDestroy still unregisters
        // the receiver because receiverRegistered is already true.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        isFormatEnabled = StringUtils.isStandPoint();

        setContentView(R.layout.activity_calculator);
        NotificationCenter.defaultCenter().subscriber("QueryHistory", historyListener);
        initViews();
        initDrawer();
        // The notification index only changes the back-key behaviour in onKeyDown.
        notificationIndex = getIntent().getIntExtra("notificationIndex", -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first, so that applyLockedFlags and later getIntent calls read the
        // new extras. applyLockedFlags only adds the flag, so an earlier locked state persists
        // until screen-off.
        setIntent(intent);
        applyLockedFlags();
        int index = intent.getIntExtra("notificationIndex", -1);
        notificationIndex = index;
    }

    /**
     * Connects the keyboard view to the rad/deg views and the formula editor. The keyboard starts
     * in basic mode, matching the icon_math_normal icon.
     */
    private void initViews() {
        displayLayout = findViewById(R.id.layout_display);
        formulaEdit = findViewById(R.id.formula);
        resultText = findViewById(R.id.result);
        ImageView moreIcon = findViewById(R.id.iv_type);
        mathIcon = findViewById(R.id.iv_math);

        ImageView historyIcon = findViewById(R.id.iv_history);
        moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_calculator));
        historyIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_history));
        mathIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_math_normal));
        findViewById(R.id.layout_type).setOnClickListener(this);
        mathIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);

        ViewGroup radOrDegLayout = findViewById(R.id.layout_rag_deg);
        TextView textView = findViewById(R.id.tv_rad);
        keyboard = findViewById(R.id.calculator_keyboard);
        keyboard.setLayoutRadDeg(radOrDegLayout);
        keyboard.setTvRad(textView);
        keyboard.setmFormulaEditText(formulaEdit);
        keyboard.setKeyBoardHeight(DisplayUtils.getKeyboardHeight(this, false));
        keyboard.setIsMath(false, false);
        keyboard.setCalculatorCallBacks(this);
    }

    /**
     * Sliding the drawer hides the cursor and closes copy popups. Opening it loads the history,
     * and closing it shows the cursor again. Tapping a history item closes the drawer and puts
     * that item's formula and result back on the display.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                resetCursor();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                loadHistory();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (formulaEdit != null) {
                    formulaEdit.setCursorVisible(true);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        LinearLayout clearHistoryLayout = findViewById(R.id.layout_delete_history);
        drawerTitleBar = findViewById(R.id.layout_drawer_titlebar);
        clearHistoryLayout.setOnClickListener(this);
        noHistoryText = findViewById(R.id.txt_no_histroy);
        noHistoryText.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        historyAdapter = new HistoryRecordAdapter(getApplicationContext());
        historyAdapter.setOnHistoryItemClickListener(new HistoryRecordAdapter.onHistoryItemClickListener() {
            @Override
            public void onClick(HistoryItem item, int position) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                formulaEdit.setText(item.formula);
                resultText.setText(item.result);
            }
        });
        recyclerView.setAdapter(historyAdapter);
        loadingIcon = findViewById(R.id.iv_loading);
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_round_rotate);
        // A linear interpolator keeps the loading spinner rotating at a constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * The type button opens MainActivity with index 1 and the current lock state. The math button
     * is ignored while the keyboard animates; otherwise it toggles science mode and sets the icon
     * from the returned state. The history button toggles the end-side drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("index", 1);
                intent.putExtra("lockFlagCalculator", isLocked);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivityForResult(intent, REQUEST_CODE_CONVERT);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.iv_math:
                if (keyboard.isAnimating()) {
                    break;
                }
                boolean isMathState = keyboard.toggleScienceKeyboard();
                mathIcon.setImageResource(isMathState ? R.drawable.icon_math_select : R.drawable.icon_math_normal);
                break;
            case R.id.iv_history:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                }
                break;
            case R.id.formula:
                formulaEdit.requestFocus();
                formulaEdit.setCursorVisible(true);
                break;
            case R.id.layout_delete_history:
                showDeleteHistoryDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The spinner starts only when the adapter holds an empty, non-null list, so reopening the
     * drawer with history already shown just refreshes it. The query runs on a new cached thread
     * pool, and updateHistory stops the spinner when the list arrives.
     */
    private void loadHistory() {
        noHistoryText.setVisibility(View.GONE);
        if (historyAdapter.getData() != null && historyAdapter.getData().isEmpty()) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
        }
        new QueryHistoryTask(isFormatEnabled)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Hides the formula cursor and closes the copy popups of both text views before the drawer
     * covers them or the screen pauses.
     */
    private void resetCursor() {
        if (formulaEdit != null) {
            formulaEdit.setCursorVisible(false);
            formulaEdit.closeCopy();
        }
        if (resultText != null) {
            resultText.closeCopy();
        }
    }

    /**
     * Uses the error colour for both texts while the keyboard is in the ERROR state, and the
     * normal colours otherwise.
     */
    private void updateTextColors() {
        try {
            if (keyboard != null && keyboard.getCurrentState() == Constant.CalculatorState.ERROR) {
                int errorColor = getResources().getColor(R.color.pink_red);
                formulaEdit.setTextColor(errorColor);
                resultText.setTextColor(errorColor);
            } else {
                formulaEdit.setTextColor(getResources().getColor(R.color.black_txt));
                resultText.setTextColor(getResources().getColor(R.color.black_txt_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * States other than RESULT only show a preview of the result. A final result is saved to
     * history and then animated so the result text grows and moves into the formula's place while
     * the formula slides up out of view. When the animation ends, the result view is reset and the
     * result becomes the new formula.
     */
    @Override
    public void onResult(Constant.CalculatorState currentState, String formulaText, String resultText) {
        updateTextColors();
        if (currentState != Constant.CalculatorState.RESULT) {
            this.resultText.setText(resultText);
            return;
        }
        DBOperation.getInstance(getApplicationContext()).saveHistory(formulaText, resultText);
        final String cleanedResult = StringUtils.getCommaString(resultText);
        // Scale turns the result into the formula's size: a 48px fitted text size over a 32px result
        // size gives 1.5.
        float textScale = formulaEdit.getVariableTextSize(cleanedResult) / this.resultText.getTextSize();
        // Scaling happens about the view centre, so this shift keeps the right text edge in place.
        // With width 400, right padding 20 and scale 1.5, the shift is (200 - 20) * (1 - 1.5) =
        // -90, and the edge at 380 goes to 200 + 180 * 1.5 - 90 = 380.
        float translationX = (this.resultText.getWidth() / 2.0f - this.resultText.getPaddingRight()) * (1.0f - textScale);
        // The first term keeps the bottom text edge in place under scaling, as on the X axis. The
        // second term moves the result down to the formula's bottom, and the third term evens out
        // the two views' bottom padding.
        float translationY = ((this.resultText.getHeight() / 2.0f - this.resultText.getPaddingBottom()) * (1.0f - textScale))
                + (formulaEdit.getBottom() - this.resultText.getBottom())
                + (this.resultText.getPaddingBottom() - formulaEdit.getPaddingBottom());
        // Moving the formula up by its own bottom coordinate takes it fully above its parent's
        // top.
        float formulaTextTransY = -formulaEdit.getBottom();
        int startColor = this.resultText.getCurrentTextColor();
        int endColor = formulaEdit.getCurrentTextColor();
        // Fades the result colour into the formula colour while the result moves. startColor is
        // restored when the animation ends.
        ValueAnimator textColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CalculatorActivity.this.resultText.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();//同时播放多个动画
        set.playTogether(textColorAnim, ObjectAnimator.ofFloat(this.resultText, View.SCALE_X, textScale),
                ObjectAnimator.ofFloat(this.resultText, View.SCALE_Y, textScale),
                ObjectAnimator.ofFloat(this.resultText, View.TRANSLATION_X, translationX),
                ObjectAnimator.ofFloat(this.resultText, View.TRANSLATION_Y, translationY),
                ObjectAnimator.ofFloat(formulaEdit, View.TRANSLATION_Y, formulaTextTransY));
        set.setDuration((long) getResources().getInteger(android.R.integer.config_longAnimTime));//设置动画时长
        set.setInterpolator(new AccelerateDecelerateInterpolator());//设置动画插值器
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The final text is shown as soon as the animation starts, so the scaled view
                // shows the converted value.
                CalculatorActivity.this.resultText.setText(StringUtils.convertPoint(cleanedResult, CalculatorActivity.this.isFormatEnabled));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Undoes every transform so the result view is back in place and empty for the
                // next calculation. The formula line then takes the converted result as the new
                // input.
                CalculatorActivity.this.resultText.setTextColor(startColor);
                CalculatorActivity.this.resultText.setScaleX(1.0f);
                CalculatorActivity.this.resultText.setScaleY(1.0f);
                CalculatorActivity.this.resultText.setTranslationX(0.0f);
                CalculatorActivity.this.resultText.setTranslationY(0.0f);
                CalculatorActivity.this.formulaEdit.setTranslationY(0.0f);
                CalculatorActivity.this.resultText.setText("");
                CalculatorActivity.this.formulaEdit.setText(StringUtils.convertPoint(cleanedResult, CalculatorActivity.this.isFormatEnabled));
            }
        });
        set.start();
    }

    /**
     * In the INPUT state an error only clears the preview result. In other states both texts turn
     * pink, a pink reveal runs on Lollipop and later, and then the message is shown.
     * updateTextColors keeps pink while the keyboard stays in ERROR.
     */
    @Override
    public void onError(int messageId) {
        try {
            if (keyboard != null && keyboard.getCurrentState() == Constant.CalculatorState.INPUT) {
                resultText.setText("");
            } else {
                int errorColor = getResources().getColor(R.color.pink_red);
                formulaEdit.setTextColor(errorColor);
                resultText.setTextColor(errorColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    com.ralsalia.calculator.utils.AnimationUtils.reveal(this, displayLayout, R.color.pink_red, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resultText.setText(messageId);
                            updateTextColors();
                        }
                    });
                } else {
                    resultText.setText(messageId);
                    updateTextColors();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the formula is already empty. On Lollipop and later a green reveal runs,
     * the cursor is hidden during it, and the texts are cleared when it ends. Older versions clear
     * at once.
     */
    @Override
    public void onClear() {
        if (!TextUtils.isEmpty(formulaEdit.getText())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                com.ralsalia.calculator.utils.AnimationUtils.reveal(this, displayLayout, R.color.green_00b46c,
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                if (formulaEdit != null) {
                                    formulaEdit.setCursorVisible(false);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                formulaEdit.getEditableText().clear();
                                resultText.setText("");
                                if (formulaEdit != null) {
                                    formulaEdit.setCursorVisible(true);
                                }
                            }
                        });
            } else {
                formulaEdit.getEditableText().clear();
                resultText.setText("");
            }
        }
    }

    /**
     * Replaces the adapter's whole list. A null or empty list hides the title bar and shows the
     * no-history text. The spinner is stopped in every case.
     */
    public void updateHistory(List<HistoryItem> items) {

        historyAdapter.clearData();
        historyAdapter.addData(items);
        historyAdapter.notifyDataSetChanged();
        if (items != null && !items.isEmpty()) {
            drawerTitleBar.setVisibility(View.VISIBLE);
            noHistoryText.setVisibility(View.GONE);
        } else {
            drawerTitleBar.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
        }
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
    }

    /**
     * The dialog is built once and reused. Nothing is shown while the activity is finishing or
     * when the dialog is already showing. Confirming reloads the history unless clearHistory
     * returns -1.
     */
    private void showDeleteHistoryDialog() {
        if (!isFinishing()) {
            if (deleteDialog == null) {
                deleteDialog = new CustomDialog(this);
                deleteDialog.setContent(getString(R.string.delete_history_hint));
                deleteDialog.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setOnRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        try {
                            if (DBOperation.getInstance(getApplicationContext()).clearHistory() != -1) {
                                loadHistory();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        }
    }

    /**
     * Returns focus and a visible cursor to the formula editor and sets the selection highlight
     * colour on both texts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (formulaEdit != null) {
            formulaEdit.requestFocus();
            formulaEdit.setCursorVisible(true);
            formulaEdit.setHighlightColor(getResources().getColor(R.color.select_high_light));
        }
        if (resultText != null) {
            resultText.setHighlightColor(getResources().getColor(R.color.select_high_light));
        }
    }

    /**
     * Hides the cursor and copy popups and closes the drawer, so the screen resumes in its plain
     * state.
     */
    @Override
    public void onPause() {
        super.onPause();
        resetCursor();

        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Undoes the topic subscription and the receiver registration from onCreate. The receiver is
     * unregistered only if registered, and failures are only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().unsubscribe("QueryHistory", historyListener);
        if (screenOffReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(screenOffReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyboard != null) {
            keyboard.removeAllViews();
        }
    }

    /**
     * Back first closes an open drawer. Otherwise a press more than 2000 ms after the last toast
     * shows the toast, unless the screen was opened from a notification or over the lock screen.
     * For example, a press at 10000 ms with the last toast at 0 shows the toast, and a press at
     * 11500 ms (1500 ms later) finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
                return true;
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 2000
                        && notificationIndex == -1 && !isLocked) {
                    Toast.makeText(getApplicationContext(), R.string.toast_two_press_exit, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds the show-when-locked flag and sets isLocked only when both extras are true. It never
     * clears the flag; clearLockedFlags does that.
     */
    private void applyLockedFlags() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean secure = intent.getBooleanExtra(secureKey, false);
            boolean show = intent.getBooleanExtra(lockedKey, false);
            if (secure && show) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                isLocked = true;
            }
        }
    }

    /**
     * Always clears the window flag. The extras are set to false so that a later applyLockedFlags
     * call on the same intent does not add the flag again.
     */
    private void clearLockedFlags() {
        Intent intent = getIntent();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (intent != null) {
            boolean secure = intent.getBooleanExtra(secureKey, false);
            boolean show = intent.getBooleanExtra(lockedKey, false);
            if (secure && show) {
                intent.putExtra(lockedKey, false);
                intent.putExtra(secureKey, false);
            }
        }
    }
}
