/*
 * Runs the whole app inside one Robolectric test as an interactive session: it starts ApiServer,
 * installs HostRouting, grants permissions and prepares external storage, then reads commands from
 * standard input until end of input or quit. After each command it advances the main looper in 50
 * ms slices while follow() mirrors the activities the app starts and finishes on its own stack of
 * controllers. It then prints every visible view that has a name or text, in the top activity and
 * its showing dialogs. Views are addressed by resource entry name plus an index among visible
 * matches in tree order.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import apiserver.ApiServer;
import apiserver.HostRouting;
import device.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: Robolectric is its host. Starts the stand-in server, opens MainActivity
 * (YApp first), prints the screen in front and takes commands from the terminal:
 * type ID TEXT (or yyyy-MM-dd into a date picker), click ID [N], touch ID [N] [long], pull ID [up|left],
 * back, wait SECONDS, quit.
 * The phone's camera is device.Camera; the album (the media store) starts with three photos.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Controllers of the open activities, newest on top; only the top one is resumed, the others
     * are paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The toast printed last, compared by identity so each toast is printed once and not again on
     * every later print.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        HostRouting.install();
        // Granted up front so the app's permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        // One external storage for the public folders too, as on a device; the album has three photos.
        Path storage = Files.createDirectories(Paths.get("target", "launcher-storage")).toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        for (int i = 1; i <= 3; i++) {
            Camera.shootIntoAlbum(RuntimeEnvironment.getApplication(), "sample" + i + ".jpg");
        }
        // setup() runs create, start and resume and makes the activity visible, so the first print
        // sees a laid-out screen.
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        // UTF-8 is set explicitly so commands can carry non-ASCII text into type.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // A first 300 ms lets the start screen run its timers and start any next activity before
        // the first print.
        settle(300);
        print();
        for (String line; (line = in.readLine()) != null; ) {
            // A limit of three parts keeps spaces inside typed text: "type et_x a b" gives
            // words[2] = "a b".
            String[] words = line.trim().split("\\s+", 3);
            try {
                // rest is empty for one- or two-word commands, which selects index 0 for click.
                String rest = words.length > 2 ? words[2] : "";
                switch (words[0]) {
                    case "type":
                        type(find(words[1], 0), rest);
                        break;
                    case "click":
                        // A non-numeric N throws NumberFormatException, which the catch below
                        // prints after "!".
                        find(words[1], rest.isEmpty() ? 0 : Integer.parseInt(rest)).performClick();
                        break;
                    case "pull":
                        pull(find(words[1], 0), rest);
                        break;
                    case "touch":
                        // The index is read only when rest starts with digits: "touch id long"
                        // holds index 0, "touch id 2 long" holds index 2; long is detected on the
                        // whole line.
                        int index = rest.matches("\\d+.*") ? Integer.parseInt(rest.split(" ")[0]) : 0;
                        touch(find(words[1], index), line.endsWith(" long"));
                        break;
                    case "back":
                        top().onBackPressed();
                        break;
                    case "wait":
                        // Seconds may be fractional: wait 1.5 settles for 1500 ms.
                        settle((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "quit":
                        server.stop();
                        return;
                    // An empty line splits to one empty word and does nothing, though the screen
                    // is still reprinted.
                    case "":
                        break;
                    default:
                        System.out.println("commands: type ID TEXT | click ID [N] | touch ID [N] [long]"
                                + " | pull ID [up|left] | back | wait SECONDS | quit");
                }
            } catch (Exception error) {
                // A failing command only prints its error; the loop goes on and the app keeps its
                // state.
                System.out.println("! " + error);
            }
            settle(300);
            print();
        }
        // Reached at end of input; quit returns earlier after stopping the server itself.
        server.stop();
    }

    /**
     * stack is never empty, because follow pops only while more than one controller remains.
     */
    private Activity top() {
        return stack.peek().get();
    }

    /** Runs the app for the given time, following the activities it opens and closes. */
    private void settle(long millis) throws Exception {
        // Each slice sleeps 50 ms of real time so other threads can deliver, then advances the
        // main looper by the same 50 ms; settle(300) runs 7 slices, as spent goes 0 to 300
        // inclusive.
        for (long spent = 0; spent <= millis; spent += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
    }

    private void follow() throws Exception {
        // Starts are looked for on the top activity first, then on the application, which catches
        // starts made from the application context.
        Intent intent = shadowOf(top()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A camera capture request is answered in place by Camera.shoot and a RESULT_OK delivered
        // to the same activity; nothing is pushed.
        if (intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Camera.shoot(top(), intent);
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
        } else if (intent != null) {
            // Otherwise the top is paused and stopped and the named class is built with the intent
            // so its extras arrive; one started intent is handled per call, any other waits for
            // the next slice.
            stack.peek().pause().stop();
            String className = intent.getComponent().getClassName();
            // A class that is not an Activity throws ClassCastException here.
            Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        }
        // Pops finished activities down to the first one still running and resumes only that one;
        // the bottom controller is never popped, so a finishing first screen stays on top.
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!top().isFinishing()) {
                stack.peek().restart().start().resume();
            }
        }
    }

    /**
     * The windows to search and print: the activity's own, every showing DialogFragment dialog in
     * its fragment tree, and the latest plain Dialog if it is showing and not already listed.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        dialogs(top().getFragmentManager(), roots);
        Dialog latest = ShadowDialog.getLatestDialog();
        // The contains check keeps a DialogFragment's dialog, which can also be the latest dialog,
        // from being listed twice.
        if (latest != null && latest.isShowing() && !roots.contains(latest.getWindow().getDecorView())) {
            roots.add(latest.getWindow().getDecorView());
        }
        return roots;
    }

    /** The dialogs the screens show, their pages' too. */
    private static void dialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments that are not DialogFragments give null and add no root, but their child
            // managers are still searched.
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            dialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    /**
     * Matches are numbered across roots in order, activity window first and then dialogs, each
     * depth-first, so index 1 can be a view in a dialog when the activity has one match.
     */
    private View find(String idName, int index) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, idName, found);
        }
        // An index past the matches throws, and the command loop prints it.
        if (found.size() <= index) {
            throw new IllegalArgumentException("no visible view " + idName + " " + index);
        }
        return found.get(index);
    }

    private void collect(View view, String idName, List<View> found) {
        // An invisible or gone view hides its whole subtree, so nothing under it can be found,
        // clicked or printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName.equals(name(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, found);
            }
        }
    }

    /**
     * Null for views without an id and for ids the resources do not name, so such views can't be
     * addressed by a command.
     */
    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException unnamed) {
            return null;
        }
    }

    /** Text into a text view; a date (yyyy-MM-dd) into a date picker. */
    private static void type(View view, String text) {
        // Any other view must be a TextView, an EditText included, or the cast throws
        // ClassCastException; a date with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        if (view instanceof DatePicker) {
            String[] date = text.split("-");
            int year = Integer.parseInt(date[0]);
            // DatePicker months are zero-based, so an input month of 3 becomes 2.
            int month = Integer.parseInt(date[1]) - 1;
            int day = Integer.parseInt(date[2]);
            ((DatePicker) view).updateDate(year, month, day);
        } else {
            ((TextView) view).setText(text);
        }
    }

    /**
     * A drag across the view (down the screen, up for load-more, or leftwards to the next page), as a
     * finger makes it.
     */
    private static void pull(View view, String way) {
        long now = SystemClock.uptimeMillis();
        boolean up = way.equals("up");
        boolean left = way.equals("left");
        // Starts 10 px inside the edge the finger moves away from: the right edge for left, the
        // bottom edge for up, the top-left corner otherwise.
        float fromX = left ? view.getWidth() - 10 : 10;
        float fromY = up ? view.getHeight() - 10 : 10;
        // A down pull ends at y 600 whatever the view's height; left ends at y 10 from y 10, a
        // purely horizontal drag to x 10.
        float toY = up ? 10 : left ? 10 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            int action = step < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Five even steps to the end point: a down pull goes 10, 128, 246, 364, 482, 600 in y,
            // and the fifth step is the ACTION_UP.
            float x = fromX + (10 - fromX) * step / 5f;
            float y = fromY + (toY - fromY) * step / 5f;
            // Event times step 20 ms apart, spanning 100 ms, yet all events are dispatched at once
            // without running the looper.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, action, x, y, 0));
        }
    }

    /** A finger's tap on the view's middle, or a press held for a second (long). */
    private void touch(View view, boolean hold) throws Exception {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            settle(1000);
        }
        // The up keeps the down time but takes the current uptime, which settle(1000) has
        // advanced, so a held press lasts a second and looper callbacks due meanwhile have run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private void print() {
        // The screen printed is the fragment held in rl_fgm_root of the top activity.
        Fragment screen = top().getFragmentManager().findFragmentById(R.id.rl_fgm_root);
        System.out.println("==== " + top().getClass().getSimpleName() + " / " + screen.getClass().getSimpleName());
        for (View root : roots()) {
            print(root, "");
        }
        Toast toast = ShadowToast.getLatestToast();
        // A custom toast view is printed as a view tree, a plain toast by its text.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.print("toast:");
            if (toast.getView() != null) {
                print(toast.getView(), " ");
            } else {
                System.out.println(" " + ShadowToast.getTextOfLatestToast());
            }
        }
        System.out.print("> ");
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = name(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither a name nor text are skipped and add no indent, so their children
        // appear at the parent's level.
        if (name != null || !text.isEmpty()) {
            StringBuilder line = new StringBuilder(indent).append(name == null ? "-" : name)
                    .append("  ").append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                // Newlines become spaces so each view stays on one output line.
                line.append("  \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view.isSelected()) {
                line.append("  [selected]");
            }
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                line.append("  [checked]");
            }
            if (!view.isEnabled()) {
                line.append("  [disabled]");
            }
            System.out.println(line);
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
