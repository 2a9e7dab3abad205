/*
 * Wraps its first child, an AdapterView, and watches touches in dispatchTouchEvent to catch a pull
 * down from the top or a pull up from the bottom. While the finger drags, the list moves by half
 * the finger distance. When a release passes the threshold, the view enters a refreshing state,
 * holds the list offset and calls the matching listener. Touches are not examined again until the
 * caller reports completion with onHeaderRefreshComplete or onFooterRefreshComplete. Every event
 * is still passed on to the children.
 */
package com.tordano.netticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tordano.netticket.utils.DensityUtils;

/**
 * 下拉刷新、上拉加载更多的容器,包裹一个列表
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Only one refresh runs at a time; while state is not IDLE, all touch handling is skipped.
     */
    private static final int IDLE = 0, HEADER_REFRESHING = 1, FOOTER_REFRESHING = 2;

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private AdapterView<?> listView;
    private float downY;
    private boolean atTopOnDown, atBottomOnDown;
    private int state = IDLE;
    /**
     * 60 dp in pixels, which a pull must exceed to start a refresh.
     */
    private final int threshold;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = DensityUtils.dpToPx(context, 60);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list must be the first child in the layout; it is looked up once after inflation and
        // used by all later touch handling.
        listView = (AdapterView<?>) getChildAt(0);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top; otherwise position 0 must be the first visible
        // item and must not be scrolled above the top padding.
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    private boolean isAtBottom() {
        int last = listView.getChildCount() - 1;
        // An empty list also counts as being at the bottom, so on an empty list a drag in either
        // direction can start a refresh.
        return last < 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(last).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (state == IDLE) {
            // dy is measured from the last ACTION_DOWN; whether the list was at the top or bottom
            // is recorded at that moment and not checked again while moving.
            float dy = ev.getY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    atTopOnDown = isAtTop();
                    atBottomOnDown = isAtBottom();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if ((dy > 0 && atTopOnDown) || (dy < 0 && atBottomOnDown)) {
                        // Halving gives the pull some resistance: a 100 px pull moves the list 50
                        // px.
                        listView.setTranslationY(dy / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // With a 90 px threshold, releasing 100 px below the down point at the top
                    // starts a header refresh and leaves the list 45 px down.
                    if (dy > threshold && atTopOnDown && headerListener != null) {
                        state = HEADER_REFRESHING;
                        listView.setTranslationY(threshold / 2);
                        headerListener.onHeaderRefresh(this);
                    } else if (-dy > threshold && atBottomOnDown && footerListener != null) {
                        state = FOOTER_REFRESHING;
                        listView.setTranslationY(-threshold / 2);
                        footerListener.onFooterRefresh(this);
                    } else {
                        // A short pull, a pull the wrong way, or a pull with no listener set snaps
                        // the list back.
                        listView.setTranslationY(0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listView.setTranslationY(0);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onHeaderRefreshComplete() {
        // The state check makes a completion call for the other kind of refresh, or a repeated
        // call, do nothing.
        if (state == HEADER_REFRESHING) {
            reset();
        }
    }

    public void onFooterRefreshComplete() {
        if (state == FOOTER_REFRESHING) {
            reset();
        }
    }

    private void reset() {
        state = IDLE;
        listView.setTranslationY(0);
    }
}
