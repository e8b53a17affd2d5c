/*
 * Hosts a camera scanning view and hands each decoded code to the subclass through onScanned, with
 * its text and bitmap. initViews builds the CaptureView into the layout container, so the pause,
 * resume and release calls in the lifecycle hooks rely on initViews having run first, and failures
 * there go to handleException. The title must be set before initViews reads it.
 */
package com.galrolor.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.google.zxing.Result;
import com.galrolor.baselibrary.R;

import org.json.JSONException;

import qrcode.CaptureView;

public abstract class QRCodeFgm extends BaseFragment {

    private CaptureView captureView;

    private RelativeLayout container;

    private String title = "";

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The listener is shared by the right text and the left button, but only a view
                // with the left button's id closes the screen.
                if (v.getId() == R.id.btn_app_topbar_left) {
                    close();
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    };

    public abstract void onScanned(String content, Bitmap bitmap);

    @Override
    protected void initViews() throws JSONException {
        super.initViews();
        setTopbarName(title);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(backClickListener);
        leftButton.setOnClickListener(backClickListener);
        container = (RelativeLayout) findView(R.id.lyo_app_qrcode);
        captureView = new CaptureView(getActivity()) {
            @Override
            protected void handleDecode(Result rawResult, Bitmap barcode) {
                try {
                    // Exceptions thrown by the subclass's handler are caught here so they reach
                    // handleException.
                    onScanned(rawResult.getText(), barcode);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        };
        container.addView(captureView);
        setBackInterceptor(new BaseActivity.BackInterceptor() {
            @Override
            public boolean allowBack() {
                // A back press finishes the hosting activity through finishActivity, then returns
                // false.
                finishActivity();
                return false;
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.lyo_qrcode_fgm);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            // If initViews never ran, captureView is null and the call throws into
            // handleException; super.onDestroy still runs.
            captureView.release();
        } catch (Exception e) {
            handleException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            captureView.pause();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            captureView.resume();
        } catch (Exception e) {
            handleException(e);
        }
    }

}
