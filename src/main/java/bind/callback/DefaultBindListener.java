/*
 * Gives empty implementations of every RequestCallback method and adds bind hooks, so subclasses
 * override only what they need; ComplexSubmitter calls beforeNotify before each cache change and
 * afterNotify after it.
 */
package bind.callback;

import bind.maker.BaseMaker.ActionType;

import http.HttpRequest.RequestCallback;

import net.HttpResponse;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class DefaultBindListener implements RequestCallback {
    public void beforeConnect(ComplexSubmitter complex) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(HttpResponse resp) {

    }

    @Override
    public void onFail(HttpResponse resp) {

    }

    @Override
    public void onFinish() {

    }

    public void beforeNotify(ActionType actionType, JSONObject json) {

    }

    public void afterNotify(ActionType actionType, JSONObject json) {

    }
}
