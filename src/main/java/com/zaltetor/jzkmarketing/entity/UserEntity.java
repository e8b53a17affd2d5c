package com.zaltetor.jzkmarketing.entity;

import com.zaltetor.jzkmarketing.R;

import org.json.JSONObject;

import bind.callback.DefaultBindListener;
import bind.maker.ExecuteMaker;
import net.HttpResponse;
import obj.CApplication;

/**
 * The login user: its id for the session, its cached row, and the agent's info from the server.
 */
public class UserEntity {
    /**
     * Starts as an empty string, not null.
     */
    public static String LoginUserID = "";
    /** The agent's info (state 10 submitted, 100 approved), from api_agent_info. */
    public static JSONObject agent;

    public String agentId;
    public String employeeId;
    public String mobile;

    public UserEntity(JSONObject json) {
        // A null reply gives empty strings, since optString returns "" for a missing key.
        if (json == null) json = new JSONObject();
        agentId = json.optString("agentid");
        employeeId = json.optString("employeeid");
        mobile = json.optString("mobile");
    }

    public static String getLoginUserID() {
        return LoginUserID;
    }

    /** Fetches the agent's info into {@link #agent}. */
    public void loadInfo() {
        new ExecuteMaker().setPostKey(CApplication.appContext.getString(R.string.api_agent_info))
                .putParam("agentid", agentId)
                .setListener(new DefaultBindListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // Replaced only on success; a failed request leaves the previous agent in
                        // place, or null.
                        agent = response.json;
                    }
                }).execute();
    }
}
