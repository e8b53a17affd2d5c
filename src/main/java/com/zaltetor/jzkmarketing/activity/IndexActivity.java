/*
 * Shows HomeFgm as the root fragment of a BaseActivity screen; onCreate adds nothing beyond the
 * base class setup.
 */
package com.zaltetor.jzkmarketing.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.zaltetor.jzkmarketing.base.BaseActivity;
import com.zaltetor.jzkmarketing.fragment.HomeFgm;

public class IndexActivity extends BaseActivity {

    @Override
    protected Fragment createRootFragment() {
        return new HomeFgm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
