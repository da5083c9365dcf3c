/*
 * Lets the user browse currencies in two linked lists: a left column of sections and a right list
 * of the currencies in those sections, with sticky section headers. Both adapters share mLeftList.
 * Its first section holds the currencies from queryCurrencyItemNotSelected, and its other nine
 * sections hold the currencies queried by letter group. Tapping a section scrolls the right list
 * to that section's first currency, and scrolling the right list moves the left selection to the
 * section at the top. mNeedMove and isChangeByCategoryClick carry state between a tap and the
 * scroll callbacks it causes. Back always returns RESULT_OK.
 */
package com.ralsalia.calculator.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.CurrencyAndHeaderAdapter;
import com.ralsalia.calculator.adapter.CurrencyPrefixAdapter;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.CurrencyPrefix;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.view.WrapContentLinearLayoutManager;
import com.ralsalia.calculator.view.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class CurrencySelectActivity extends BaseActivity {

    private static final String TAG = CurrencySelectActivity.class.getSimpleName();
    /**
     * Shared by both adapters, so the section order here is also the order of the right list:
     * index 0 is the added section and 1 to 9 are the letter groups.
     */
    private List<CurrencyPrefix> mLeftList = new ArrayList<>();
    private Toolbar mToolbar;
    private RecyclerView mRvLeft;
    private RecyclerView mRvRight;
    private CurrencyPrefixAdapter mLeftAdapter;
    private CurrencyAndHeaderAdapter mRightAdapter;
    /**
     * Left index currently marked as selected; it starts at the first section.
     */
    private int mOldSelectedPosition = 0;
    private WrapContentLinearLayoutManager mRightLayoutManager;

    // 用于左侧点击之后，右侧滚到此Item
    private int mMovePosition;
    /**
     * Set when the target lay below the screen and still has to be lifted to the top on the next
     * scroll callback.
     */
    private boolean mNeedMove = false;
    /**
     * Makes the next onScroll skip syncing the left column, so the scroll caused by a tap doesn't
     * move the selection away from the tapped section.
     */
    private boolean isChangeByCategoryClick = false;

    /**
     * 28dp in pixels: the gap left above an item that is scrolled to the top.
     */
    private int mDip2px;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_select;
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        initView();
        initData();
        initAdapter();
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar_currency);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRvLeft = findViewById(R.id.recyclerview_category);
        mRvRight = findViewById(R.id.recyclerview_teams);
        
        mDip2px = DeviceManager.dip2px(this, 28f);
    }

    private void initData() {
        // Generate data
        List<CurrencyItemBean> isSelectedList = DBOperation.getInstance(getApplicationContext()).queryCurrencyItemNotSelected();
        // An empty result gets one placeholder bean so the first section always has a row.
        if (isSelectedList.isEmpty()) {
            CurrencyItemBean currencyItemBean = new CurrencyItemBean();
            currencyItemBean.setCurrencyIsSelected(1);
            currencyItemBean.setCurrencySelectedPosition(0);
            isSelectedList.add(currencyItemBean);
        }
        CurrencyPrefix sectionA = new CurrencyPrefix(getString(R.string.already_add_drag_adjust_order), isSelectedList);
        List<CurrencyPrefix> currencyPrefixList = getAllCurrencyNotSelected();
        // Inserted at index 0 so section positions match the left column, with the letter groups
        // after it.
        currencyPrefixList.add(0, sectionA);
        mLeftList.addAll(currencyPrefixList);

    }

    // 按开头字母分组，依次查询每组的货币数据
    private String[] shortForms = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQR", "STU", "VWX", "YZ"};

    private List<CurrencyPrefix> getAllCurrencyNotSelected() {
        List<CurrencyPrefix> currencyPrefixList = new ArrayList<>();
        for (String shortForm : shortForms) {
            // One database query per group, nine in all; each group is kept even when its list is
            // empty.
            List<CurrencyItemBean> currencyItemBeanList = DBOperation.getInstance(getApplicationContext()).queryCurrencyItemByShort(shortForm);
            CurrencyPrefix currencyPrefix = new CurrencyPrefix(shortForm, currencyItemBeanList);
            currencyPrefixList.add(currencyPrefix);
        }
        return currencyPrefixList;
    }


    /**
     * Init adapters
     */
    private void initAdapter() {
        mRvLeft.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mLeftAdapter = new CurrencyPrefixAdapter(this, mLeftList);
        mRvLeft.setAdapter(mLeftAdapter);
        mLeftAdapter.setOnItemClickListener(new CurrencyPrefixAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onCategoryClick(position);
            }
        });
        mRightLayoutManager = new WrapContentLinearLayoutManager(this);
        mRvRight.setLayoutManager(mRightLayoutManager);
        mRightAdapter = new CurrencyAndHeaderAdapter(this, mLeftList);
        mRvRight.setAdapter(mRightAdapter);
        // Headers are drawn by this decoration from mRightAdapter, so right-list positions are
        // summed from currency counts alone.
        mRvRight.addItemDecoration(new StickyRecyclerHeadersDecoration(mRightAdapter));
        // OnScrollChangeListener exists from API 23. Older versions use the RecyclerView scroll
        // listener, and both paths end in onScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRvRight.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onScroll();
                }
            });
        } else {
            mRvRight.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    onScroll();
                }
            });
        }
    }

    private void onCategoryClick(int position) {
        setBuried(position);
        changeSelectedAll(position);
        moveToThisSortFirstItem(position);
        isChangeByCategoryClick = true;
    }

    private void setBuried(int position) {
        String name = mLeftList.get(position).getSortName();
        if (getString(R.string.already_add_drag_adjust_order).equals(name)) {
            // The added section logs a fixed label instead of its localized title; letter groups
            // log their letters, for example ABC.
            FlurryUtil.logEvent("Calcu_Page", "pagechoosecur", "已添加");
        } else {
            FlurryUtil.logEvent("Calcu_Page", "pagechoosecur", name);
        }
    }

    /**
     * 更新左侧选中项并刷新全部项
     * @param position int
     */
    private void changeSelectedAll(int position) {
        // Negative positions are ignored. Every left row is rebound with a payload, not just the
        // old and new rows.
        if (position >= 0) {
            mLeftList.get(mOldSelectedPosition).setSeleted(false);
            mLeftList.get(position).setSeleted(true);
            mRvLeft.scrollToPosition(position);

            mOldSelectedPosition = position;
            mLeftAdapter.notifyItemRangeChanged(0, mLeftList.size(), "playload");
        }
    }

    /**
     * 计算该分类第一个Item的位置，并滑动过去
     * @param position int
     */
    private void moveToThisSortFirstItem(int position) {
        mMovePosition = 0;
        for (int i = 0; i < position; i++) {
            // Sums the sizes of all sections before the tapped one. Example: with section sizes 3,
            // 5 and 4, tapping position 2 gives 3 + 5 = 8, the first currency of the third
            // section.
            mMovePosition = mMovePosition + mRightAdapter.getCurrencyPrefixList().get(i).getCurrencyItemBeanList().size();
        }
        moveToPosition(mMovePosition);
    }

    /**
     * 滑动到指定位置
     * @param n int
     */
    private void moveToPosition(int n) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = mRightLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mRightLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {//当要置顶的项在当前显示的第一个项的前面时
            mRvRight.scrollToPosition(n);
        } else if (n <= lastItem) {//当要置顶的项已经在屏幕上显示时
            int top = mRvRight.getChildAt(n - firstItem).getTop();
            mRvRight.scrollBy(0, top - mDip2px);//滚动到该项离顶部mDip2px个像素的位置
        } else {//当要置顶的项在当前显示的最后一项的后面时
            mRvRight.scrollToPosition(n);//先调用scrollToPosition(n)，之后在onScroll()里再把该项置顶
            mMovePosition = n;
            mNeedMove = true;
        }
    }

    private void onScroll() {
        // At the very bottom the last section is selected directly, because its first row may
        // never reach the top.
        if (isSlideToBottom(mRvRight)) { // 到底部时，手动设置最后一项
            changeSelectedAll(mLeftList.size() - 1);
        } else {
            if (mNeedMove) {
                mNeedMove = false;
                // Child index of the target among the laid-out views; the bounds check skips the
                // adjustment when the target isn't among them.
                int n = mMovePosition - mRightLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < mRvRight.getChildCount()) {
                    int top = mRvRight.getChildAt(n).getTop() - mDip2px;
                    mRvRight.scrollBy(0, top);
                }
            }
            if (!isChangeByCategoryClick) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // and changeSelectedItem ignores a negative section.
                int firstVisibleItem = mRightLayoutManager.findFirstCompletelyVisibleItemPosition();
                int sort = mRightAdapter.getSortType(firstVisibleItem);
                changeSelectedItem(sort);
            } else {
                isChangeByCategoryClick = false;
            }
        }
    }

    /**
     * 是否滑动到了最底部
     */
    private boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() >= recyclerView
                .computeVerticalScrollRange();
    }

    private void changeSelectedItem(int position) {
        if (position >= 0) {
            // Change selected icon
            mLeftList.get(mOldSelectedPosition).setSeleted(false);
            mLeftList.get(position).setSeleted(true);
            mRvLeft.scrollToPosition(position);
            // Notify item change
            mLeftAdapter.notifyItemChanged(position);
            mLeftAdapter.notifyItemChanged(mOldSelectedPosition);
            mOldSelectedPosition = position;
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        // Called after super so the custom slide replaces the default exit animation.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens.
        FlurryUtil.logEvent("Calcu_Page", "pageview", "pagechoosecur");
    }

}
