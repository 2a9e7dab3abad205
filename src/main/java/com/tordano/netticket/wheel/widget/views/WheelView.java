/*
 * Vertical wheel that adds one child per adapter item and shows only a window of visibleItems
 * children around currentItem, hiding the rest with GONE. Each drag of one item height moves the
 * current item by one step. setCurrentItem clamps the index, refreshes the window and notifies the
 * change listeners. Scroll listeners hear once when a drag first moves and once when it ends.
 * setCurrentItem ignores calls until an adapter with items has been set.
 */
package com.tordano.netticket.wheel.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tordano.netticket.utils.DensityUtils;
import com.tordano.netticket.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件:显示当前项前后共visibleItems项,上下拖动切换当前项
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private float lastY;
    private float scrolled;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        updateVisibleItems();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        removeAllViews();
        // Every item becomes a child at once, so each item view exists even while hidden.
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            addView(adapter.getItemView(i, null, this));
        }
        // Keeps an earlier index inside the new item range; with 0 items this gives max(0, -1) =
        // 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        updateVisibleItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Out-of-range indexes are clamped, so 12 in a 10-item wheel becomes 9; listeners fire
        // only when the clamped index differs from the current one.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            updateVisibleItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private void updateVisibleItems() {
        // With 5 visible items and current item 1, first is -1 and children 0 to 3 are shown; near
        // the ends the window gets shorter instead of shifting.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i >= first && i < first + visibleItems ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolled = 0;
                // Returning true on DOWN is what lets the later MOVE and UP events of the gesture
                // reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // A finger moving up the screen, toward smaller y, makes scrolled positive and
                // moves toward later items.
                scrolled += lastY - event.getY();
                lastY = event.getY();
                View current = getChildAt(currentItem);
                // Uses the current child's measured height, or 40 dp before layout has measured
                // it.
                int itemHeight = current != null && current.getHeight() > 0 ? current.getHeight()
                        : DensityUtils.dpToPx(getContext(), 40);
                // Only whole items count: with 40 px items, 95 px of drag gives 2 steps and keeps
                // 15 px for the next move. The cast truncates toward zero, so upward and downward
                // drags behave alike.
                int steps = (int) (scrolled / itemHeight);
                if (steps != 0) {
                    scrolled -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // Listeners hear "finished" only if a move started the drag, so a plain tap
                    // sends neither event.
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
