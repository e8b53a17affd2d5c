/*
 * Links a fragment's loading state to a request's lifecycle: onStart turns loading on and onFinish
 * turns it off. The result hooks are empty, for subclasses to fill; overriders of onStart or
 * onFinish must call super to keep the indicator in step.
 */
package com.zaltetor.jzkmarketing.request;

import androidx.annotation.CallSuper;

import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;

import com.zaltetor.jzkmarketing.base.BaseFragment;

import net.HttpResponse;

import org.json.JSONObject;

public class LoadingCallback extends DefaultBindListener {

    /**
     * Must be non-null, or onStart throws before the request runs.
     */
    private BaseFragment fragment;

    public LoadingCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @CallSuper
    public void onStart() {
        fragment.setLoading(true);
    }

    @Override
    @CallSuper
    public void onFinish() {
        fragment.setLoading(false);
    }

    @Override
    public void afterNotify(BaseMaker.ActionType type, JSONObject response) {

    }

    @Override
    public void onSuccess(HttpResponse result) {

    }

    @Override
    public void onFail(HttpResponse result) {

    }
}
