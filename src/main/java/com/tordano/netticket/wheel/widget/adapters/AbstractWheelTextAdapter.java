/*
 * Base class for wheel adapters. Subclasses give the item count and the text for each index.
 * getItemView inflates a view or reuses a cached one, sets its text, and picks the large size when
 * the index equals the currentIndex given at construction. Because currentIndex is final, the
 * large size marks the item that was current when the adapter was made, not the wheel's later
 * choice. Every text view handed out is recorded in itemViews, so callers can walk the list to
 * restyle items.
 */
package com.tordano.netticket.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器:用布局和文字控件id生成每一项,当前项用大号字显示
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;
    private final int currentIndex;
    private final int maxTextSize;
    private final int minTextSize;
    private final ArrayList<View> itemViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
            int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // An itemTextResource of 0 means the inflated item view is itself the TextView.
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        // The contains check keeps a reused cached view from being listed twice.
        if (!itemViews.contains(textView)) {
            itemViews.add(textView);
        }
        return view;
    }
}
