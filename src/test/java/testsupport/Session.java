package testsupport;

import com.zaltetor.jzkmarketing.YApp;

import data.ObjectCache;

import org.json.JSONObject;

/** Leaves the app as a login leaves it: the user row cached and saved, its id the session's, its agent_state the seed's. */
public final class Session {
    private Session() {
    }

    public static void signIn(String userId, String agentId, String employeeId, String mobile, int agentState) throws Exception {
        // pk names userid as the column that keys this row.
        JSONObject row = new JSONObject().put("pk", "userid").put("userid", userId).put("agentid", agentId)
                .put("employeeid", employeeId).put("mobile", mobile).put("agent_state", agentState);
        ObjectCache.instance.getByPath(null, row);
        ObjectCache.instance.saveObject(row);
        // The login id is saved last, after the row it names is cached and saved.
        YApp.UserSession.saveLoginUserId(userId);
    }

    /** Agent 1001 of the stand-in's seed. */
    public static void signInAgent() throws Exception {
        signIn("1001", "1001", "", "13800000001", 100);
    }
}
