/*
 * A ViewPager of grid pages that acts as both the source and the target of a long-press drag run
 * by a DragController. onLongClick, attached to each grid item through the adapter, enters drag
 * state, highlights and hides the item, and starts the drag. While isDragState is set, the pager's
 * own swipe handling is suppressed and the parent is told not to intercept. onDragOver turns the
 * page after a pause in an edge zone and reorders the list by moving the dragged item's data to
 * the index of the item under the finger. onDrop animates the floating copy back onto the
 * originator and restores it. setAdapter and setDragController must both be called before a drag
 * begins.
 */
package com.ralsalia.calculator.drag.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.drag.DragController;
import com.ralsalia.calculator.drag.DragSource;
import com.ralsalia.calculator.drag.DropTarget;
import com.ralsalia.calculator.drag.view.GridItemManagerLayout;
import com.ralsalia.calculator.entity.ResData;

public class DragViewPager extends ViewPager implements DropTarget, DragController.DragControllerListener, DragSource, View.OnLongClickListener {

    private ViewPagerAdapter mAdapter;

    private DragController mDragController;
    private Handler mHandler;
    private Vibrator mVibrator;

    // 当拖拽移出屏幕多久时, 自动滑动到另外一页
    private long ACROSS_SCREEN_TIME = 1000;
    // 切换页面的方向
    private int mPageTurnDirection = 0;
    /**
     * Edge zones in pager coordinates, computed when each drag starts.
     */
    private int mLeftScrollBoard;
    private int mRightScrollBoard;
    /**
     * Delayed page-turn task, cancelled whenever the drag leaves an edge zone or ends.
     */
    private Runnable mAcrossScreenRunnable;
    private boolean isDragState = false;

    public DragViewPager(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DragViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Hit-tests the page the adapter last reported as primary, using the drag coordinates
     * unchanged.
     */
    private View findOverView(int x, int y) {
        GridItemManagerLayout currentView = (GridItemManagerLayout) getCurPage();
        return currentView.findItemAt(x, y);
    }

    private void init(Context context) {
        mHandler = new Handler();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        mAcrossScreenRunnable = new Runnable() {
            @Override
            public void run() {
                setCurrentItem(getCurrentItem() + mPageTurnDirection);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the current state on every event, so the parent can intercept again once the drag
        // has ended.
        getParent().requestDisallowInterceptTouchEvent(isDragState);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    public View getCurPage() {
        return mAdapter.getCurrentView();
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        outRect.left = getLeft();
        outRect.top = getTop();
        outRect.right = getRight();
        outRect.bottom = getBottom();
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnd() {
        if (mHandler != null && mAcrossScreenRunnable != null) {
            mHandler.removeCallbacks(mAcrossScreenRunnable);
        }
    }

    @Override
    public void onDragEnter(DragObject dragObject) {

    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public void onDragOver(DragObject dragObject) {
        View originator = dragObject.dragView.getOriginator();
        // Each grid item's tag holds its ResData entry.
        ResData dragData = (ResData) originator.getTag();
        int x = dragObject.x;
        int y = dragObject.y;
        // Every drag-over event inside a zone removes and re-posts the task. The page therefore
        // turns one second after the last such event while the finger stays in the zone.
        if (x > mRightScrollBoard && getCurrentItem() < mAdapter.getCount()) {
            mHandler.removeCallbacks(mAcrossScreenRunnable);
            mHandler.postDelayed(mAcrossScreenRunnable, ACROSS_SCREEN_TIME);
            mPageTurnDirection = 1;
        } else if (x < mLeftScrollBoard && getCurrentItem() > 0) {
            mHandler.removeCallbacks(mAcrossScreenRunnable);
            mHandler.postDelayed(mAcrossScreenRunnable, ACROSS_SCREEN_TIME);
            mPageTurnDirection = -1;
        } else {
            mHandler.removeCallbacks(mAcrossScreenRunnable);
        }

        View overView = findOverView(x, y);
        // Reorders against the item under the finger. With items [A,B,C,D], dragging A over C
        // gives index 2, and change produces [B,C,A,D].
        if (overView != null && overView != originator) {
            ResData data = (ResData) overView.getTag();
            int index = mAdapter.getIndex(data);
            mAdapter.change(dragData, index);
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {

    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        final View originator = dragObject.dragView.getOriginator();
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                originator.setVisibility(VISIBLE);
                // Replaces the highlight colour set in onLongClick with the normal selector
                // background.
                originator.setBackground(getResources().getDrawable(R.drawable.selector_white));
            }
        };
        // The originator's left/top within its own grid; animateDrop adds that grid's padding.
        int targetX = originator.getLeft();
        int targetY = originator.getTop();
        dragObject.dragView.animateDrop(originator, 300, targetX, targetY, endAction);
        return true;
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        // Ends drag mode so swipe paging and parent interception work again.
        isDragState = false;
    }

    @Override
    public void onDropFail(DragObject dragObject) {
        // Removes the floating copy without animation and shows the original item again.
        dragObject.dragView.dismiss();
        dragObject.dragView.getOriginator().setVisibility(VISIBLE);
    }

    @Override
    public void onDropSuccess(DragObject dragObject) {

    }

    @Override
    public void onFlingToDelete(DragObject dragObject) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag, returning false keeps finger moves from paging the pager.
        return !isDragState && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    /**
     * 通过{@link DragController}的拖拽功能实现的长按拖拽
     */
    @Override
    public boolean onLongClick(View v) {
        isDragState = true;
        v.setBackgroundColor(getResources().getColor(R.color.drag_view_background));
        mVibrator.vibrate(100);
        // Each edge zone is a quarter of the item width; with an item 200 wide and a pager 1080
        // wide, the zones are x < 50 and x > 1030.
        mLeftScrollBoard = v.getWidth() / 4;
        mRightScrollBoard = getWidth() - mLeftScrollBoard;
        // This pager is passed as the drag source, so it receives onDropCompleted when the drag
        // ends.
        mDragController.startDrag(v, this, null, 0, null, 1f);
        v.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isDragState && super.onTouchEvent(ev);
    }

    /**
     * Use this overload so mAdapter is stored; the base setAdapter alone leaves it null, and
     * getCurPage and onDragOver depend on it.
     */
    public void setAdapter(ViewPagerAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        // 设置ViewPagerAdapter的长按监听
        mAdapter.setOnItemLongClick(this);
    }

    public void setDragController(DragController dragController) {
        this.mDragController = dragController;
    }
}
