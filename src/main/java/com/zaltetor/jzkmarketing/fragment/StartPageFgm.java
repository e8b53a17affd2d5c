/*
 * Splash screen. On creation it asks for external storage read and write permission. When granted,
 * it loads config, updates the user session, starts crash reporting and begins a countdown of
 * delayed NOTIFY_AUTO notices. Each notice lowers the counter, shows it, and schedules the next
 * one a second later until zero. At zero it switches to home or login depending on the session. If
 * permission is denied, an error is shown and the application exits.
 */
package com.zaltetor.jzkmarketing.fragment;

import android.os.Bundle;

import annotations.ViewAnnotation;

import com.galrolor.baselibrary.base.BaseApplication;
import com.galrolor.baselibrary.entity.ConfigEntity;
import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.YApp;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import entities.NotifyUpdateEntity;

import helper.CrashReporter;

import java.util.List;

import obj.CApplication;

import view.CFragment;
import view.CTextView;

public class StartPageFgm extends BaseFragment {

	/**
	 * Example: the first notice is sent at 0 ms, so the label shows 2, then 1, then 0. The switch
	 * happens about two seconds after permission is granted.
	 */
	int countdown = 3;// 设置倒计时
	@ViewAnnotation.FindAnnotation(id = R.id.tv_app_second)
	private CTextView secondsText;
	private boolean firstRun = true;

	@Override
	public void onNotifyUpdate(NotifyUpdateEntity notify) {
		super.onNotifyUpdate(notify);
		String tag = notify.getNotifyTag();
		if (tag.equals("NOTIFY_AUTO")) {
			countdown--;
			secondsText.setText(getString(R.string.str_app_count_backwards, "" + countdown));
			if (countdown == 0) {
				// No further notice is sent on the zero tick, so the chain stops here.
				switchFragment(YApp.UserSession.isLoggedIn() ? new HomeFgm() : new LoginFgm());
			} else {
				sendNotify("NOTIFY_AUTO", null, 1000L);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentLayout(R.layout.lyo_startpage_fgm);
		super.onCreate(savedInstanceState);
		checkPermissions(new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, new CFragment.PermissionCallback() {
			@Override
			public void onGranted() {
				ConfigEntity.loadConfig();
				YApp.UserSession.saveLoginUserId(null);
				if (YApp.UserSession.isLoggedIn())
					YApp.UserSession.getCurrentUser().loadInfo();
				sendNotify("NOTIFY_AUTO", null, 0L);
				CrashReporter.start();
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				// Without storage permission the app does not continue: the error is shown and the
				// whole application exits.
				showError(BaseApplication.instance.getString(R.string.str_permission_text1));
				((CApplication) CApplication.instance).exit();
			}
		});
	}
}
