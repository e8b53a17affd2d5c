/*
 * Holds the fallback error payload and the request enums used by the networking tasks.
 */
package net;

import com.galrolor.clibrary.R;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class NetParams {
    /**
     * Builds {state:-1, show:true, msg:network error text} from the app's string resource; returns
     * null if building it throws.
     */
    public static JSONObject errorJson() {
        JSONObject json = null;
        try {
            json = new JSONObject().put("state", -1).put("show", true).put("msg", CApplication.instance.getString(R.string.str_net_error));
        } catch (JSONException e) {
            Logger.logException(NetParams.class, e);
        }
        return json;
    }

    /**
     * Wraps errorJson in a one-element array; sendRequest returns this as its failure text.
     */
    public static JSONArray errorJsonArray() {
        JSONArray array = null;
        try {
            array = new JSONArray();
            array.put(errorJson());
        } catch (Exception e) {
            Logger.logException(NetParams.class, e);
        }
        return array;
    }

    public enum HttpMethod {
        Post,
        Get,
    }

    public enum EntityType {
        Object,
        List,
        Map,
        JSONObject,
        JSONArray,
        None
    }
}
