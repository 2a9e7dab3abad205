/*
 * Horizontal row built in code. The label comes from the ItemView_label layout attribute and stays
 * fixed, while setDes changes the right-aligned value. The value view has width 0 and weight 1, so
 * it fills the space left after the label.
 */
package com.tordano.netticket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordano.netticket.R;

/**
 * 一行信息:左边是布局中给出的标签,右边是setDes设置的内容
 */
public class ItemView extends LinearLayout {
    private TextView desView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        TextView labelView = new TextView(context);
        labelView.setText(a.getString(R.styleable.ItemView_label));
        // recycle releases the TypedArray, so the label must be read before this call.
        a.recycle();
        desView = new TextView(context);
        desView.setGravity(Gravity.RIGHT);
        addView(labelView);
        addView(desView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setDes(String des) {
        desView.setText(des);
    }
}
