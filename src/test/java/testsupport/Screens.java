package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.zaltetor.jzkmarketing.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Follows the app from one screen to the next, as each opens in an activity of its own, and acts on their views. */
public final class Screens {
    private Screens() {
    }

    /** The activity the given one (or the application) started last, built and shown. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Falls back to the application for activities started through it rather than through the
        // given activity.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        // The intent carries only the class name. Building by class gives the activity its full
        // create, start and resume, with the intent as its own.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen an activity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(Activity activity) {
        // Null when nothing sits in rl_fgm_root. The cast is unchecked, so a wrong T fails only at
        // the caller.
        return (T) activity.getFragmentManager().findFragmentById(R.id.rl_fgm_root);
    }

    /** A view of the dialog the screen shows last (a DialogFragment of the library). */
    public static View dialogButton(Fragment screen, int viewId) {
        List<Fragment> shown = screen.getFragmentManager().getFragments();
        // Takes the last fragment added as the dialog. A plain fragment added after it fails the
        // cast.
        return ((DialogFragment) shown.get(shown.size() - 1)).getView().findViewById(viewId);
    }

    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Lets the work the click posted run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** The text of the app's latest toast, or null before any. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects the toast's custom view to hold tv_msg, which a toast with another layout lacks.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** The row at that position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A holder exists only once its row is laid out. Without this idle, a row scrolled to
        // would have no holder yet.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
