/*
 * Shows LoginFgm as the root fragment of a BaseActivity screen; onCreate adds nothing beyond the
 * base class setup.
 */
package com.zaltetor.jzkmarketing.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.zaltetor.jzkmarketing.base.BaseActivity;
import com.zaltetor.jzkmarketing.fragment.LoginFgm;

public class LoginActivity extends BaseActivity {

    @Override
    protected Fragment createRootFragment() {
        return new LoginFgm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
