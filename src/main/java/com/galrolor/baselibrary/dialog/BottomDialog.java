package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import base.BaseDialog;

/**
 * A dialog whose content sits at the bottom of the screen: animateIn shows it and slides the
 * content up; a tap on the dim background dismisses it.
 */
public abstract class BottomDialog extends BaseDialog {

    protected BottomDialog(Activity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    public void animateIn() {
        show();
        // Slides from one content height below its place (Y from 1 times its own height to 0) up
        // into place, with no X movement.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(250);
        // Started after show(), so the slide plays on the content as it appears.
        contentView.startAnimation(animation);
    }

    @Override
    public void onBackgroundClick() {
        dismiss();
    }
}
