/*
 * Mutable holder for one parsed reply, filled in by a subclass's parseResponse. A new instance has
 * status connect_fail and an empty toastMessage, which dispatchResult treats as a failure without
 * a toast.
 */
package net;

import bind.maker.BaseMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HttpResponse {
    public String status = "connect_fail";
    public String text;
    public String body;
    public List<JSONObject> items = new ArrayList<>();
    public JSONObject json = new JSONObject();
    public Object entity;
    public Object payload;
    public BaseMaker.ActionType actionType = BaseMaker.ActionType.none;
    public int state;
    public int stamp;
    public int total;
    public boolean show;
    public String toastMessage = "";
    public JSONObject data;
    public HttpResponse[] children;
}
