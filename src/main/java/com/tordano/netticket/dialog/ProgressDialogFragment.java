/*
 * Dialog fragment without a title bar that shows the view_progressdialog layout with its image
 * spinning without end. The spin starts as soon as the view is created, and the fragment gives no
 * way to stop it.
 */
package com.tordano.netticket.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tordano.netticket.R;

/**
 * 加载进度条的DialogFragment
 */

public class ProgressDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must happen before content is added to the dialog window, so it is done first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.view_progressdialog, container);

        ImageView loadingView = (ImageView) view.findViewById(R.id.main);

        // Pivot 0.5 of the view's own width and height, so the image spins about its centre.
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(800);
        // A linear interpolator keeps the speed constant, so there is no slowdown each time one
        // 800 ms turn wraps into the next.
        anim.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(anim);

        return view;
    }
}
