package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;
import apiserver.HostRouting;
import bind.callback.ComplexSubmitter;
import com.zaltetor.jzkmarketing.entity.UserEntity;
import com.zaltetor.jzkmarketing.entity.WalletEntity;
import org.json.JSONObject;
import data.ObjectCache;
import utils.PreferenceUtils;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test, routes the app's hosts to it, and waits for replies. */
public final class Net {
    private Net() {
    }

    /** Also clears what an earlier test left in the app's statics (Robolectric keeps them per sandbox). */
    public static ApiServer start() throws Exception {
        // commit writes synchronously, so the old session is gone before the server starts.
        PreferenceUtils.getPreferences().edit().clear().commit();
        ObjectCache.instance.entries.clear();
        UserEntity.LoginUserID = "";
        UserEntity.agent = null;
        WalletEntity.wallet = new JSONObject();
        ApiServer server = ApiServer.start(0);
        HostRouting.install();
        ComplexSubmitter.baseUrl = "https://api.service.example/app_api/common";
        return server;
    }

    /** Runs the main looper until the condition holds (requests finish on their own threads). */
    public static void await(BooleanSupplier done) {
        // Gives up after 15 s, so a request that never answers fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Replies are handled on the main looper, so the condition can only change once it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the last callback posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
