/*
 * QR scanner screen. initViews places a CaptureView in the container layout, and each decode is
 * sent back through setResult with the lower-cased text and the captured bitmap. The capture view
 * is paused, resumed and released along with the fragment. Pressing back finishes the host
 * activity.
 */
package com.zaltetor.jzkmarketing.fragment.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.google.zxing.Result;
import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import org.json.JSONException;

import qrcode.CaptureView;

public class QRCodeFgm extends BaseFragment {
	private RelativeLayout container;
	private CaptureView captureView;
	/**
	 * The same listener is attached to the right text and the left button, but it closes the
	 * screen only for a view whose id is btn_app_topbar_left.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {// 为返回时 赋值监听时间
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btn_app_topbar_left:
					close();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				handleException(e);
			}
		}
	};

	@Override
	protected void initViews() throws JSONException {
		super.initViews();
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(backClickListener);
		leftButton.setOnClickListener(backClickListener);
		container = (RelativeLayout) findView(R.id.lyo_app_qrcode);
		captureView = new CaptureView(getActivity()) {
			@Override
			protected void handleDecode(Result result, Bitmap barcode) {
				try {
					// The result array holds the lower-cased text at index 0 and the bitmap at
					// index 1, so receivers must read it in that order.
					final Object[] content = new Object[] { result.getText().toLowerCase(), barcode };
					setResult("result_ok", content);
				} catch (Exception e) {
					handleException(e);
				}
			}
		};
		container.addView(captureView);

		// Back is routed to finishActivity, and allowBack returns false.
		setBackInterceptor(new BaseActivity.BackInterceptor() {
			@Override
			public boolean allowBack() {
				finishActivity();
				return false;
			}
		});
	}

	private String lastResult = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentLayout(R.layout.lyo_qrcode_fgm);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		try {
			// captureView is created in initViews. If it does not exist yet, the failed call here
			// and in onPause or onResume is passed to handleException.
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
