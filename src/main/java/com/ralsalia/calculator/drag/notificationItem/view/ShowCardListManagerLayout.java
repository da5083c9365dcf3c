/*
 * Adds drag-to-reorder to the card list. A long press hands a card to the DragController, which
 * then feeds drag-over and drop events back to this layout as the drop target. While the drag
 * moves, the hidden original card is moved among the children to the row under the pointer, and
 * the displaced rows slide to their new slots. On drop the floating view animates onto the
 * original's position, and the resulting child order is pushed to the adapter as the new item
 * list.
 */
package com.ralsalia.calculator.drag.notificationItem.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.drag.DragController;
import com.ralsalia.calculator.drag.DragSource;
import com.ralsalia.calculator.drag.DropTarget;
import com.ralsalia.calculator.entity.ResData;

import java.util.ArrayList;
import java.util.List;

public class ShowCardListManagerLayout extends CardListManagerLayout implements DropTarget, DragSource,
        View.OnLongClickListener, DragController.DragControllerListener {
    /**
     * Holds the last row found under the pointer; it is kept between drag-over calls, so a pointer
     * over no row reuses the previous index.
     */
    private int dropIndex = 0;
    private DragController dragController;
    private Context context;

    public ShowCardListManagerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ShowCardListManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected View createView(int index) {
        View view = super.createView(index);
        view.setOnLongClickListener(this);
        return view;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        outRect.left = getLeft();
        outRect.top = getTop();
        outRect.right = getRight();
        outRect.bottom = getBottom();
    }

    @Override
    public void onDragEnter(DragObject dragObject) {

    }

    @Override
    public void onDragOver(DragObject dragObject) {
        View originator = dragObject.dragView.getOriginator();
        int y = dragObject.y;
        int find = getChildCount();
        for (int i = 0; i < find; i++) {
            View child = getChildAt(i);
            // The comparisons are strict, so a y exactly on a row boundary matches neither row.
            if (y > child.getTop() && y < child.getBottom()) {
                dropIndex = i;
            }
        }
        // Nothing moves or animates when the original already sits at the target row.
        if (dropIndex < find) {
            if (indexOfChild(originator) != dropIndex) {
                removeView(originator);
                addView(originator, dropIndex);
            } else {
                return;
            }
        } else {
            return;
        }

        // Each child's previous offset is saved before configure writes its new one, and the
        // difference becomes a 250 ms slide. With 100 px rows, dragging the first card to index 2
        // moves the card that was at y = 100 to y = 0, so it starts 100 px lower and glides up.
        find = getChildCount();
        for (int i = 0; i < find; i++) {
            View view = getChildAt(i);
            CardListLayoutParams pran = (CardListLayoutParams) view.getLayoutParams();
            pran.prevY = pran.y;
            pran.prevX = pran.x;

            // Sizes come from the children's current dimensions rather than from the row-height
            // resource.
            pran.configure(view.getWidth(), view.getHeight(), i);

            int offsetX = pran.prevX - pran.x;
            int offsetY = pran.prevY - pran.y;

            if (offsetX != 0 || offsetY != 0) {
                // The original is invisible during a drag, so it gets no slide.
                if (view != originator) {
                    TranslateAnimation ani = new TranslateAnimation(offsetX, 0, offsetY, 0);
                    ani.setDuration(250);
                    view.startAnimation(ani);
                }
            }
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public boolean onDrop(DragObject dragObject) {

        final View disableView = dragObject.dragView.getOriginator();

        // Shows the original again and collects tags in the current child order, skipping untagged
        // children. It then hands that list to the adapter so the data matches the on-screen
        // order.
        Runnable onCompleteRunnable = new Runnable() {

            @Override
            public void run() {

                disableView.setVisibility(View.VISIBLE);

                List<ResData> datas = new ArrayList<>();
                int find = getChildCount();
                for (int i = 0; i < find; i++) {
                    View child = getChildAt(i);
                    if (child.getTag() != null) {
                        datas.add((ResData) child.getTag());
                    }
                }
                getAdapter().updateItems(datas);
            }
        };

        // The target is the original's current offset inside this layout, which already reflects
        // the last reorder made while dragging.
        int x = disableView.getLeft();
        int y = disableView.getTop();

        // Restores the white background that replaced the shadow when the drag started.
        dragObject.dragView.getOriginator().setBackground(context.getResources().getDrawable(R.drawable.bg_white));

        dragObject.dragView.animateTo(disableView, 300, x, y,
                onCompleteRunnable);
        return true;
    }

    @Override
    public void onDropSuccess(DragObject dragObject) {

    }

    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean success) {

    }

    @Override
    public void onDropFail(DragObject dragObject) {
        // Discards the floating view and restores the original card's visibility and background;
        // the adapter's data is left untouched.
        dragObject.dragView.remove();
        View pre = dragObject.dragView.getOriginator();
        pre.setVisibility(View.VISIBLE);
        pre.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onFlingToDelete(DragObject dragObject) {

    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a controller the long press is not consumed. Once a drag starts, the pressed
        // card stays hidden with the shadow background until onDrop or onDropFail restores it.
        if (dragController != null) {
            dragController.startDrag(v, this, null,
                    0, null, 1.0F);
            v.setVisibility(View.INVISIBLE);
            v.setBackground(context.getResources().getDrawable(R.drawable.bg_shadow));
            return true;
        }
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {

    }

    /**
     * Must be called before a long press can start a drag.
     */
    public void setmDragController(DragController dragController) {
        this.dragController = dragController;
    }
}
