/*
 * Loading dialog that applies the ShareDialog style and sets the progress layout as its content at
 * construction, so callers only show and dismiss it.
 */
package com.tordano.netticket.view;

import android.app.Dialog;
import android.content.Context;

import com.tordano.netticket.R;

/**
 * 加载中对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.ShareDialog);
        setContentView(R.layout.view_progressdialog);
    }
}
