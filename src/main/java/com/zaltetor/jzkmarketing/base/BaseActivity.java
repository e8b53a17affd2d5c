/*
 * Hosts one root fragment per activity, defaulting to StartPageFgm. Adding a fragment parks it in
 * the static pendingFragment and starts a new BaseActivity, whose createRootFragment then returns
 * it; layout listening is registered on every create.
 */
package com.zaltetor.jzkmarketing.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import base.FragmentActivity;

import com.zaltetor.jzkmarketing.fragment.StartPageFgm;

public class BaseActivity extends FragmentActivity {

    @Override
    protected Fragment createRootFragment() {
        if (pendingFragment == null) {
            return new StartPageFgm();
        } else {
            return pendingFragment;
        }
    }

    @Override
    public void addFragment(Fragment fragment) {
        // Must be set before startActivity so the new instance finds it when it builds its root
        // fragment.
        BaseActivity.pendingFragment = fragment;
        Intent intent = new Intent(this, BaseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLayoutListener();
    }

}
