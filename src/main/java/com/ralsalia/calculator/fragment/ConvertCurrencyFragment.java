/*
 * Shows the user's selected currencies in a list that is read from the database, and lets them
 * reorder, remove, add and refresh those rates. A static AsyncTask reads the rows off the main
 * thread and hands them back through the fragment's onPreExecute, doInBackground and onPostExecute
 * methods. Drag moves and moves to the top write each affected row's new index back to the
 * database, and a removal marks the row unselected. A refresh tap spins the tapped view, slides
 * the title aside and sends an HTTP request. The result comes back as an event on the
 * "currency_result" topic, which either reloads the list or shows an error dialog, and both paths
 * end by sliding the title back.
 */
package com.ralsalia.calculator.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CurrencySelectActivity;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.adapter.CurrencyDragAdapter;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.http.HttpRequestTask;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.TimeConverterUtil;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConvertCurrencyFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built with this same list object, so every update clears and refills it in
     * place rather than assigning a new list.
     */
    private List<CurrencyItemBean> mDatas = new ArrayList<>();
    /**
     * Filled on the worker thread by doInBackground and copied into mDatas on the main thread, so
     * the shown list never changes off the main thread.
     */
    private List<CurrencyItemBean> mQueriedDatas = new ArrayList<>();
    private CurrencyDragAdapter mAdapter;
    private TextView mTvTitle;
    private TextView mTvAddCurrency;
    private TextView mTvAdjustOrder;
    private WrapContentLinearLayoutManager mLinearLayoutManager;
    private ItemTouchHelper mHelper;
    private ImageView mIvLoading;
    private Animation mAnimation;

    private AlertDialog mDialog;
    private View mRefreshView;
    /**
     * Index where the current long-press drag began; clearView pairs it with the drop index to
     * pick the rows to refresh.
     */
    private int mFromDragPosition = 0;
    private Vibrator mVibrator;
    private NestedScrollView mScrollView;
    /**
     * Screen width in pixels, used by startTranslateAnimation to work out how far the title
     * slides.
     */
    private int mScreenWidth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency_main, container, false);
        // The order matters: initAdapter needs mRecyclerView from initView, initEvent sets
        // listeners on the adapter, and initData must come last because its onPostExecute notifies
        // mAdapter.
        initView(view);
        initAdapter();
        initEvent();
        initData();
        return view;
    }

    private void initView(View view) {
        mScrollView = view.findViewById(R.id.scroll_view);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvAddCurrency = view.findViewById(R.id.tv_add_currency);
        mTvAddCurrency.setText("+ " + getString(R.string.click_from_below_part2));
        mTvAdjustOrder = view.findViewById(R.id.tv_adjust_order);
        mIvLoading = view.findViewById(R.id.iv_loading);
        // Spinner rotation for the loading icon; the linear interpolator keeps its speed even
        // instead of easing in and out.
        mAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        WindowManager wm = mActivity.getWindowManager();
        mScreenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * query db -> show them in list
     */
    private void initData() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; onActivityResult calls this again after a currency is added.
        CurrencyQueryTask task = new CurrencyQueryTask(this);
        task.execute();
    }


    /**
     * Called on the main thread by CurrencyQueryTask before the worker starts; onPostExecute hides
     * the spinner again.
     */
    public void onPreExecute() {
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.startAnimation(mAnimation);
    }

    /**
     * Runs on the AsyncTask worker thread, so it only reads the database; mDatas, which the list
     * shows, is replaced on the main thread in onPostExecute.
     */
    public void doInBackground() {
        mQueriedDatas = DBOperation.getInstance(CalculatorApplication.getInstance()).queryCurrencyItemIsSelected();
    }

    public void onPostExecute() {
        // Taken before the clear, so the new size can be compared with the old one.
        int oldSize = mDatas.size();
        mDatas.clear();
        mDatas.addAll(mQueriedDatas);
        mAdapter.initData();
        if (mDatas.size() > 0 && mDatas.size() == oldSize) {
            // A list of the same size gets a ranged change with the "playload" payload so rows
            // update in place; a list whose size changed needs a full reset, as does an empty one,
            // because a range of zero would leave old rows on screen.
            mAdapter.notifyItemRangeChanged(0, mDatas.size(), "playload");
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
        showTextAboutList();
        showUpdateTime();
    }


    /**
     * One dialog is kept and reused. Its layout is set on the window after show(), because an
     * AlertDialog builds its default content when first shown and would replace a layout set
     * earlier.
     */
    private void showFailDialog() {
        if (null == mDialog) {
            mDialog = new AlertDialog.Builder(mActivity).create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_currency_error);
            window.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            // Both the confirm tap and any other way of closing the dialog end up here, so the
            // refresh spin and title slide are undone after a failed request.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopTranslateAnimation(mRefreshView, mTvTitle);
                }
            });
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.windowAnimations = (R.style.dialogAnim);
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Reads the database on the calling thread and refreshes the rows in place with the "playload"
     * payload; the topic subscriber calls it after a successful rate update.
     */
    private void refreshData() {
        mDatas.clear();
        mDatas.addAll(DBOperation.getInstance(CalculatorApplication.getInstance()).queryCurrencyItemIsSelected());
        mAdapter.notifyItemRangeChanged(0, mDatas.size(), "playload");
        showTextAboutList();
    }

    /**
     * The stamp comes from the "when_update" preference, or from the USD row's time in the
     * database when that preference is empty. stampToDate reformats it, the time zone expression
     * is appended, and utc2Local converts it to local time. If the result is empty the title is
     * hidden; otherwise only the date part is shown.
     */
    private void showUpdateTime() {
        String utcResult = SPUtils.getInstance().getString("when_update");
        if (TextUtils.isEmpty(utcResult)) {
            utcResult = DBOperation.getInstance(mActivity.getApplicationContext()).queryCurrencyTimeByShortName("USD");
        }
        String localTime = TimeConverterUtil.utc2Local(stampToDate(utcResult) +
                TimeConverterUtil.getTimeZoneByNumExpress(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        if (!TextUtils.isEmpty(localTime)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String result = localTime;
            try {
                // Cuts the time of day: a value of the form yyyy-MM-dd HH:mm:ss is shown as
                // yyyy-MM-dd. If parsing fails, the full localTime string is shown.
                Date time1 = formatter.parse(localTime);//string->Date
                String time = formatter2.format(time1);
                result = time;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvTitle.setVisibility(View.VISIBLE);
            // getString needs an attached fragment, and this method can also run from an animation
            // callback after detachment.
            if (isAdded()) mTvTitle.setText(getString(R.string.currency_time) + " " + result);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * show plus and edit
     */
    private void showTextAboutList() {
        // The reorder hint appears only when there are at least two rows, since one row has
        // nothing to swap with; the add link is always shown.
        if (mDatas.size() > 1) {
            mTvAdjustOrder.setVisibility(View.VISIBLE);
        } else {
            mTvAdjustOrder.setVisibility(View.GONE);
        }
        mTvAddCurrency.setVisibility(android.view.View.VISIBLE);
    }


    private void initAdapter() {
        mAdapter = new CurrencyDragAdapter(mActivity, mDatas);
        mLinearLayoutManager = new WrapContentLinearLayoutManager((mActivity));
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows may be dragged up or down only. Swipe flags are 0, so onSwiped never fires;
                // removal goes through the adapter's own onDel listener instead.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // Adjacent swaps carry the dragged bean step by step. Moving from 1 to 3 in
                // [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B]: B lands at 3 and the
                // rows between move up by one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mDatas, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mDatas, i, i - 1);
                    }
                }
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                // Stores the new index of every row from one end to the other as its selected
                // order; this runs after the swaps so each index reads the bean that now sits there.
                switchPosition(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When a drag begins, the adapter gives the held row its drag background.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    NLog.e("actionState", "actionState:" + actionState);
                    final CurrencyDragAdapter.CurrencyDragHolder dragHolder = (CurrencyDragAdapter.CurrencyDragHolder) viewHolder;
                    mAdapter.setBackground(dragHolder);

                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            /**
             * 判断禁用or启用长按拖拽
             */

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only through mHelper.startDrag in the adapter's long-click listener,
                // which also records mFromDragPosition and vibrates.
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 恢复上次拖拽结束
                super.clearView(recyclerView, viewHolder);
                // After the drop, every row between the start and the end index, both ends
                // included, is rebound with the payload. For a drag from 4 to 1 the range starts
                // at 1 and has 4 - 1 + 1 = 4 rows, which are rows 1 to 4.
                int toDragPosition = viewHolder.getAdapterPosition();

                if (mFromDragPosition >= toDragPosition) {
                    mAdapter.notifyItemRangeChanged(toDragPosition, mFromDragPosition - toDragPosition + 1, "playload");
                } else {
                    mAdapter.notifyItemRangeChanged(mFromDragPosition, toDragPosition - mFromDragPosition + 1, "playload");
                }
            }
        });

        mHelper.attachToRecyclerView(mRecyclerView);

    }

    private void initEvent() {
        ((MainActivity) mActivity).setOnRefreshCurrencyListener(new MainActivity.onRefreshCurrencyListener() {
            @Override
            public void onClickRefreshCurrency(View view) {
                FlurryUtil.logEvent("Calcu_Page", "pagecur", "refresh");

                mRefreshView = view;
                startTranslateAnimation(mRefreshView, mTvTitle);
                getNewCurrency();
                mScrollView.scrollTo(0, 0);
            }
        });

        ((MainActivity) mActivity).setOnAddCurrencyListener(new MainActivity.onAddCurrencyListener() {

            @Override
            public void onClickAddCurrency() {
                // Both add entry points open the same screen and differ only in the analytics
                // label they log.
                goSelectCurrency("addcur");
            }
        });

        mTvAddCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSelectCurrency("addcurrencies");
            }
        });

        mAdapter.setOnShowDialogListener(new CurrencyDragAdapter.onShowDialogListener() {
            @Override
            public void onShowDialog(int position) {
                // Moves the row at position to index 0 through scrollToTop, saving the new order
                // as it goes.
                scrollToTop(position, 0);
            }
        });

        mAdapter.setOnDelListener(new CurrencyDragAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, CurrencyDragAdapter.CurrencyDragHolder holder) {
                // The bounds check drops stale positions. The database row is cleared (flag 0,
                // order -1) before removal, because the short form is read from the bean that is
                // about to be removed.
                if (pos >= 0 && pos < mDatas.size()) {
                    DBOperation.getInstance(mActivity.getApplicationContext()).updateCurrencyIsSelected(0, -1, mDatas.get(pos).getShortedform());

                    mDatas.remove(pos);
                    holder.swipe.quickClose();
                    if (mDatas.size() > 0) {
                        // The row leaves the list, and the rows after it are refreshed so their
                        // positions match the shortened list; an empty list gets a full reset
                        // instead.
                        mAdapter.notifyItemRemoved(pos);
                        mAdapter.notifyItemRangeChanged(pos, mDatas.size() - pos, "playload");
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    showTextAboutList();
                }
            }
        });

        mAdapter.setOnLongClickListener(new CurrencyDragAdapter.onLongClickListener() {
            @Override
            public void onLongClick(int pos, RecyclerView.ViewHolder holder) {
                // mFromDragPosition is recorded here because clearView later needs the starting
                // index.
                mHelper.startDrag(holder);
                mFromDragPosition = pos;
                if (mVibrator != null) mVibrator.vibrate(70);
            }
        });
    }

    /**
     * The selection screen is started for a result; onActivityResult reloads the list only when it
     * returns RESULT_OK for SELECT_CURRENCY.
     */
    private void goSelectCurrency(String fromwhere) {
        FlurryUtil.logEvent("Calcu_Page", "pagecur", fromwhere);
        Intent intent = new Intent(mActivity, CurrencySelectActivity.class);
        startActivityForResult(intent, SELECT_CURRENCY);
        mActivity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * start tranlate animation for imageview and title
     */
    private void startTranslateAnimation(View view, TextView textView) {
        Animation circleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        circleAnim.setInterpolator(lin);

        if (circleAnim != null) {
            // 开始动画
            view.startAnimation(circleAnim);
        }

        // The slide distance is half the free width beside the title plus 16dp. For example, a
        // width of 1080 px, a title of 400 px and 16dp = 48 px give (1080 - 400) / 2 + 48 = 388
        // px.
        int translateX = (mScreenWidth - textView.getMeasuredWidth()) / 2 + DeviceManager.dip2px(mActivity, 16);
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(textView, "translationX", translateX);
        textAnimator.setInterpolator(new LinearInterpolator());
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the title is off to the side it reads "refreshing"; showUpdateTime
                // restores the date once stopTranslateAnimation finishes.
                textView.setText(R.string.refreshing);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (textAnimator.isRunning()) textAnimator.cancel();
        textAnimator.start();
    }


    /**
     * mRefreshView stays null until the first refresh tap, and onHiddenChanged can call this
     * before then, so both views are null-checked. The title animates back to translationX 0 and
     * only then gets its date text again.
     */
    private void stopTranslateAnimation(View view, TextView textView) {
        if (view != null) {
            view.clearAnimation();
        }
        if (textView != null) {
            textView.animate().translationX(0).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    textView.setText(R.string.refreshing);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showUpdateTime();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }


    /**
     * Bubbles the row at fromdrag up one step at a time until it reaches topdrag, saving the order
     * and notifying the move and both rows at each step. Moving from 3 to 0 takes the swaps (3,2),
     * (2,1) and (1,0). If an exception stops the loop, the steps already made remain.
     */
    private void scrollToTop(int fromdrag, int topdrag) {
        try {
            mScrollView.scrollTo(0, 0);
            for (int i = fromdrag; i > topdrag; i--) {
                Collections.swap(mDatas, i, i - 1);
                switchPosition(i, i - 1);
                mAdapter.notifyItemMoved(i, i - 1);
                mAdapter.notifyItemChanged(i);
                mAdapter.notifyItemChanged(i - 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * send request
     */
    private void getNewCurrency() {
        NLog.e("updateCurrency", "sendRequest");
        Bundle bundle = new Bundle();
        bundle.putInt("request_id", 3);
        bundle.putString("to", "*");
        bundle.putString("from", "USD");
        bundle.putString("amount", "1");
        HttpRequestTask task = new HttpRequestTask(bundle);
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of the selection screen, leave the
        // list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CURRENCY:
                    initData();
                    break;
            }
        }
    }


    private void switchPosition(int fromPosition, int toPosition) {
        // Called after the list has been reordered, so mDatas.get(position) is the bean that now
        // holds that position, and its short form is saved with that index. The rows between the
        // two ends shifted by one, so they are saved too.
        for (int position = Math.min(fromPosition, toPosition); position <= Math.max(fromPosition, toPosition); position++) {
            // For example, a move between 4 and 1 writes indices 1, 2, 3 and 4: four database
            // updates, each with flag 1 and the index as the order.
            DBOperation.getInstance(getActivity().getApplicationContext()).updateCurrencyIsSelected(1, position, mDatas.get(position).getShortedform());
        }

    }

    /**
     * Reformats a yyyy-MM-dd'T'HH:mm:ss'Z' stamp as yyyy-MM-dd HH:mm:ss. The Z is matched as
     * literal text, so parsing uses the default time zone and the clock fields pass through
     * unchanged. A null or unparsable input returns an empty string.
     */
    private String stampToDate(String s) {
        String res = "";
        try {
            SimpleDateFormat datefFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            SimpleDateFormat datefFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            Date date = datefFormatOld.parse(s);
            res = datefFormatNew.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Success reloads the rows from the database and slides the title back. Failure shows the
     * dialog unless the activity is finishing, and the dialog's dismissal then undoes the
     * animation.
     */
    TopicSubscriber<Integer> topicSubscriber = new TopicSubscriber<Integer>() {
        @Override
        public void onEvent(String topic, Integer event) {
            switch (event) {
                case 3:// success
                    NLog.e("updateCurrency", "success");
                    refreshData();
                    stopTranslateAnimation(mRefreshView, mTvTitle);
                    break;
                case 4://error
                    NLog.e("updateCurrency", "fail");
                    if (!mActivity.isFinishing()) showFailDialog();
                    break;
            }
        }
    };


    private static final int SELECT_CURRENCY = 1;


    //------------------------- clear memory leak------------------------------------

    static class CurrencyQueryTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Fragment> mFragment;

        public CurrencyQueryTask(Fragment fragment) {
            mFragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the worker thread; the fragment's doInBackground only writes mQueriedDatas,
            // which onPostExecute later copies on the main thread.
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.doInBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.onPostExecute();
            }
        }
    }

    @Override
    public void onStart() {
        // The subscriber is registered only between onStart and onStop, so refresh results reach
        // this fragment only while it is started.
        NotificationCenter.defaultCenter().subscriber("currency_result", topicSubscriber);
        super.onStart();
    }

    @Override
    public void onStop() {
        NotificationCenter.defaultCenter().unsubscribe("currency_result", topicSubscriber);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden, so the page view is logged only when it
        // is actually visible.
        if (!isHidden()) FlurryUtil.logEvent("Calcu_Page", "pageview", "pagecur");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment during a refresh stops the spin and slides the title back, so
        // neither is left running while the page is not visible.
        if (hidden) stopTranslateAnimation(mRefreshView, mTvTitle);
    }
}
