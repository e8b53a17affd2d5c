/*
 * Password reset screen that follows the same submit flow as registration. Blocked loads and
 * invalid input are rejected first. The password field then gets its MD5 hash, and the layout
 * binder runs with a callback that restores the plain text on start. On success it shows a
 * confirmation message and closes the screen. On failure it shows a fallback error only when the
 * response's show flag is false. initViews uses the reset code key for the verification-code
 * helper and relabels the shared submit button.
 */
package com.zaltetor.jzkmarketing.fragment;

import android.os.Bundle;
import android.view.View;

import annotations.ViewAnnotation;

import bind.binder.LayoutBinder;
import bind.maker.BaseMaker;

import orm.AttrsHost;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.base.BaseFragment;
import com.zaltetor.jzkmarketing.request.LoadingCallback;
import com.belmero.logic.ValidCodeLogic;

import net.HttpResponse;

import org.json.JSONException;

import utils.Md5Util;

import view.CButton;
import view.CEditText;

public class ResetPasswordFgm extends BaseFragment {

	@Override
	@ViewAnnotation.ClickAnnotation(id = { R.id.btn_app_submit })
	public void onCreate(Bundle savedInstanceState) {
		this.setContentLayout(R.layout.lyo_reset_fgm);
		super.onCreate(savedInstanceState);
	}

	@ViewAnnotation.FindAnnotation(id = R.id.et_app_pass)
	public CEditText passwordField;

	@ViewAnnotation.FindAnnotation(click = true, id = R.id.btn_app_submit)
	public CButton submitButton;

	private LayoutBinder binder;

	@Override
	protected void onViewClick(View view) {
		try {
			super.onViewClick(view);
			hideKeyboard();
			switch (view.getId()) {
			case R.id.btn_app_submit:
				// Returning here happens before hashing, so the field keeps the user's plain
				// password when the click is refused.
				if (isLoadBlocked())
					return;
				if (!isInputValid())
					return;
				// Kept so onStart can put the plain password back after the field has been swapped
				// to its hash for the request.
				final String password = passwordField.getText().toString();
				passwordField.setText(Md5Util.md5(passwordField.getText().toString()));
				binder.setConnectCallback(new LoadingCallback(ResetPasswordFgm.this) {
					@Override
					public void onSuccess(HttpResponse response) {
						try {
							showErrorRes(R.string.str_app_30069);
							ResetPasswordFgm.this.close();
						} catch (Exception e) {
							handleException(e);
						}
					}

					@Override
					public void onFail(HttpResponse response) {
						// When show is true nothing further is displayed here. The fallback
						// message covers only responses with show set to false.
						if (!response.show) {
							showErrorRes(R.string.str_app_21009);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// restore the plain text after the hashed value has been submitted
						passwordField.setText(password);
					}
				});
				// The callback set just above must be in place before execute, since it carries
				// this click's captured password.
				binder.execute(BaseMaker.ActionType.execute);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	protected void initViews() throws JSONException {
		super.initViews();
		setTopbarName(getString(R.string.str_app_reset));
		new ValidCodeLogic(new ValidCodeLogic.ValidCodeLogicBuilder(ResetPasswordFgm.this).setUnique(getString(R.string.api_agent_valid_code)).setAccountId(R.id.et_app_phone)
				.setCodeId(R.id.et_app_code).setSendId(R.id.btn_app_code));
		// The binder wraps the lyo_app_register layout and is reused by every submit click.
		binder = new LayoutBinder((AttrsHost.BindAttrsHolder) findView(R.id.lyo_app_register));
		// submitButton is filled through its FindAnnotation and must be set by now, or this call
		// throws. The button gets this screen's reset label.
		submitButton.setText(R.string.str_app_reset);
	}
}
