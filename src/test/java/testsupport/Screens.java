package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import java.util.List;

import com.zaltetor.jzkmarketing.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Follows the app from one screen to the next, as each opens in an activity of its own. */
public final class Screens {
    private Screens() {
    }

    /** The activity the given one (or the application) started last, built and shown. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen an activity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(Activity activity) {
        return (T) activity.getFragmentManager().findFragmentById(R.id.rl_fgm_root);
    }

    /** A view of the dialog the screen shows last (a DialogFragment of the library). */
    public static View dialogButton(Fragment screen, int viewId) {
        List<Fragment> shown = screen.getFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getView().findViewById(viewId);
    }
}
