/*
 * Called by WheelView when a drag first moves and again when that drag ends.
 */
package com.tordano.netticket.wheel.widget.views;

/**
 * 滚轮拖动开始与结束的监听器
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
