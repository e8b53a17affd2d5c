package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetor.jzkmarketing.activity.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import apiserver.ApiServer;
import apiserver.HostRouting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: Robolectric is its host. Starts the stand-in server, opens MainActivity
 * (YApp first), prints the screen in front and takes commands from the terminal:
 * type ID TEXT (or yyyy-MM-dd into a date picker), click ID [N], hold ID [N] (a long press), pull ID [up], back, wait SECONDS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        HostRouting.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        settle(300);
        print();
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "type": type(find(words[1], 0), words.length > 2 ? words[2] : ""); break;
                    case "click": find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick(); break;
                    case "hold": find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performLongClick(); break;
                    case "pull": pull(find(words[1], 0), words.length > 2 && words[2].equals("up")); break;
                    case "back": top().onBackPressed(); break;
                    case "wait": settle((long) (Double.parseDouble(words[1]) * 1000)); break;
                    case "quit": server.stop(); return;
                    case "": break;
                    default: System.out.println("commands: type ID TEXT | click ID [N] | hold ID [N] | pull ID [up] | back | wait SECONDS | quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(300);
            print();
        }
        server.stop();
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs the app for the given time, following the activities it opens and closes. */
    private void settle(long millis) throws Exception {
        for (long spent = 0; spent <= millis; spent += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
    }

    private void follow() throws Exception {
        Intent intent = shadowOf(top()).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            stack.peek().pause().stop();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        }
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!top().isFinishing()) stack.peek().restart().start().resume();
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        dialogs(top().getFragmentManager(), roots);
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && !roots.contains(latest.getWindow().getDecorView())) {
            roots.add(latest.getWindow().getDecorView());
        }
        return roots;
    }

    /** The dialogs the screens show, their pages' too. */
    private static void dialogs(android.app.FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            dialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    private View find(String idName, int index) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, idName, found);
        if (found.size() <= index) throw new IllegalArgumentException("no visible view " + idName + " " + index);
        return found.get(index);
    }

    private void collect(View view, String idName, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (idName.equals(name(view))) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), idName, found);
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Text into a text view; a date (yyyy-MM-dd) into a date picker. */
    private static void type(View view, String text) {
        if (view instanceof android.widget.DatePicker) {
            String[] date = text.split("-");
            ((android.widget.DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        } else {
            ((TextView) view).setText(text);
        }
    }

    /** A drag across the view (down the screen, or up for load-more), as a finger makes it. */
    private static void pull(View view, boolean up) {
        long now = android.os.SystemClock.uptimeMillis();
        float from = up ? 600 : 10, to = up ? 10 : 600;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 10, to, 0));
    }

    private void print() {
        System.out.println("==== " + top().getClass().getSimpleName() + " / "
                + top().getFragmentManager().findFragmentById(com.zaltetor.jzkmarketing.R.id.rl_fgm_root).getClass().getSimpleName());
        for (View root : roots()) print(root, "");
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.print("toast:");
            if (toast.getView() != null) print(toast.getView(), " ");
            else System.out.println(" " + ShadowToast.getTextOfLatestToast());
        }
        System.out.print("> ");
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = name(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (name != null || !text.isEmpty()) {
            StringBuilder line = new StringBuilder(indent).append(name == null ? "-" : name)
                    .append("  ").append(view.getClass().getSimpleName());
            if (!text.isEmpty()) line.append("  \"").append(text.replace('\n', ' ')).append('"');
            if (view.isSelected()) line.append("  [selected]");
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) line.append("  [checked]");
            if (!view.isEnabled()) line.append("  [disabled]");
            System.out.println(line);
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
