/*
 * Called by WheelView after its current item changes, with the old and new indexes.
 */
package com.tordano.netticket.wheel.widget.views;

/**
 * 滚轮当前项改变的监听器
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
