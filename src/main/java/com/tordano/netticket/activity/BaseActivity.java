/*
 * Gives subclasses one shared loading dialog that cannot be cancelled. showLoading creates it
 * lazily and shows it, dismissLoading hides and drops it, and onDestroy does the same so no dialog
 * outlives the activity.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tordano.netticket.view.CustomDialog;

public class BaseActivity extends Activity {
    private CustomDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Skips showing when the activity is finishing or the dialog is already up, so repeated
        // calls leave just one dialog on screen.
        if(!isFinishing()&&!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
