/*
 * Adds shared top-bar, progress and error handling on top of base.BaseFragment. initViews looks up
 * the top bar, right-side icons and text, the back button and the progress bar by id; any of them
 * may be absent, so each use checks for null. Right-side controls go to the inherited
 * clickListener and the back button closes the fragment. handleException logs and reports every
 * caught exception, and setLoading switches the progress bar on the UI thread.
 */
package com.galrolor.baselibrary.fragment;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import android.view.View;

import com.galrolor.baselibrary.R;

import helper.CrashReporter;

import obj.CApplication;

import org.json.JSONException;

import utils.Logger;
import utils.ToastUtils;
import utils.ViewUtil;

import view.CImageView;
import view.CProgressBar;
import view.CTextView;

public class BaseFragment extends base.BaseFragment {

    /**
     * Runtime class of the concrete subclass, read when the instance is built.
     */
    protected Class clazz = getClass();

    protected View topLayout, leftButton;
    private CProgressBar progressBar;

    protected CTextView topbarName, topbarSubheading;
    protected CImageView rightIcon1, rightIcon2, rightIcon3;

    public CTextView rightText;

    /**
     * Logs and reports every exception; the crash toast appears only when the application runs in
     * Debug mode.
     */
    public void handleException(Exception e) {
        Logger.logThrowable(getClass(), e);

        CrashReporter.report(e);

        switch (CApplication.getDebugMode()) {
            case Debug:
                ToastUtils.showWarning("crash");
                break;
            default:
                break;
        }
    }

    /**
     * 设置加载状态
     */
    @Override
    public synchronized void setLoading(final boolean loading) {
        // Returns without effect when no activity is attached; otherwise the posted Runnable
        // stores the flag in skipLoad and shows the bar for true or hides it for false.
        try {
            if (getActivity() == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.skipLoad = loading;
                    if (BaseFragment.this.skipLoad) {
                        BaseFragment.this.showProgress();
                    } else {
                        BaseFragment.this.hideProgress();
                    }
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    protected void setTopbarName(String name) {
        if (topbarName != null) {
            topbarName.setText(name);
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * Subclasses call this first, since it fills the top-bar fields they use; a subclass may then
     * replace the listeners set here, because a later setOnClickListener wins.
     */
    @CallSuper
    @Override
    protected void initViews() throws JSONException {
        super.initViews();

        topLayout = findView(R.id.lyo_app_top);

        topbarName = (CTextView) findView(R.id.tv_app_topbar_name);
        topbarSubheading = (CTextView) findView(R.id.tv_app_topbar_subheading);

        leftButton = findView(R.id.btn_app_topbar_left);
        rightIcon1 = (CImageView) findView(R.id.btn_app_topbar_right_ic1);
        if (rightIcon1 != null) {
            rightIcon1.setOnClickListener(clickListener);
        }
        rightIcon2 = (CImageView) findView(R.id.btn_app_topbar_right_ic2);
        if (rightIcon2 != null) {
            rightIcon2.setOnClickListener(clickListener);
        }
        rightIcon3 = (CImageView) findView(R.id.btn_app_topbar_right_ic3);
        if (rightIcon3 != null) {
            rightIcon3.setOnClickListener(clickListener);
        }
        rightText = (CTextView) findView(R.id.btn_app_topbar_right_txt);
        if (rightText != null) {
            rightText.setOnClickListener(clickListener);
        }

        // May stay null for layouts without this id; showProgress and hideProgress then do
        // nothing.
        progressBar = (CProgressBar) findView(R.id.pb_app_loading);

        if (leftButton != null) {
            leftButton.setOnClickListener(backClickListener);
        }
    }

    public void applyStatusBarPadding() {
        if (topLayout != null) {
            // Pushes the top bar down by the status bar's height so its content does not sit under
            // the status bar.
            topLayout.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
        }
    }

    public void showProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Does nothing while topLayout is still null; a failure is reported instead of
            // breaking creation.
            applyStatusBarPadding();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        try {

            // Both inherited flags are cleared on every resume.
            paused = false;
            loadedOnce = false;
        } catch (Exception e) {

            handleException(e);
        }
    }
}
