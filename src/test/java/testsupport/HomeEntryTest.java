package testsupport;

import android.app.Activity;
import android.app.Fragment;

import com.zaltetor.jzkmarketing.activity.IndexActivity;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A test of a screen that agent 1001 opens from home: the stand-in runs and the agent is signed in. */
public abstract class HomeEntryTest {
    protected ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Net.start clears the preferences and the object cache, so it has to run before the
        // sign-in below or the sign-in is wiped.
        server = Net.start();
        Session.signInAgent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens home and clicks the entry; returns the screen it opens. */
    protected static <T extends Fragment> T openFromHome(int entryId) throws Exception {
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The home activity shows its screen as the fragment in rl_fgm_root. The click starts the
        // entry's activity, which next() then builds.
        Screens.screen(home).getView().findViewById(entryId).performClick();
        return Screens.screen(Screens.next(home));
    }
}
