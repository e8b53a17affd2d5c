/*
 * Drives the app's video view against Robolectric's media player shadow. The shadow is given a
 * 10000 ms clip with a 500 ms prepare delay for each URL used, so preparing and playing advance on
 * the main looper's clock. The first test binds the URL through the view's layout binder, then
 * steps through play, loading, buffering, controller auto-hide, mute, pause, seeking and replay at
 * the end of the clip. The second test restarts, switches source, enters and leaves fullscreen,
 * and rebuilds the player after release. Each test collects players through a create listener, so
 * players.get(n) is the n-th player the view built.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltetor.jzkmarketing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CPlayViewTest {
    /**
     * The URL only names a data source registered with the shadow; nothing is fetched.
     */
    private static final String VIDEO = "http://media.example/clip.mp4";

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, including
     * the shadow's scheduled prepare and completion and the view's own timers.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsItsBoundVideoWithPauseMuteSeekBufferingAndReplay() throws Exception {
        // The first number is the clip's duration in milliseconds and the second is the prepare
        // delay, which is why the test later waits 500 ms after pressing play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 500));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CPlayView view = new CPlayView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bind_dataColumn, "video").addAttribute(R.attr.replay, "true").build());
        activity.setContentView(view);
        view.getLayoutBinder().fill(new JSONObject().put("video", VIDEO));
        // Runs the tasks posted by the fill, so the source is set before the checks that follow.
        run(0);
        assertEquals(VIDEO, view.getMappingValue());
        MediaPlayer player = players.get(0);
        View play = view.findViewById(R.id.btn_core_play);
        View loading = view.findViewById(R.id.lyo_core_loading);
        View controller = view.findViewById(R.id.lyo_core_controller);

        // A seek to -1 before anything plays must still leave the view able to start. Later, while
        // paused, the same call must neither resume playback nor move the position.
        view.seekTo(-1);
        play.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        run(500);
        assertTrue(player.isPlaying());
        // The clip's 10000 ms is shown as 10 seconds in mm:ss form.
        assertEquals("00:10", ((TextView) view.findViewById(R.id.tv_core_duration)).getText().toString());
        assertEquals(View.GONE, controller.getVisibility());

        run(1000);
        // The buffering listener is read from the player's field so that updates can be fired by
        // hand with chosen percentages.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player, 60);
        assertEquals(View.GONE, loading.getVisibility());
        buffering.onBufferingUpdate(player, 80);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("80", ((TextView) view.findViewById(R.id.tv_core_loading)).getText().toString());
        buffering.onBufferingUpdate(player, 100);
        assertEquals(View.GONE, loading.getVisibility());

        view.findViewById(R.id.lyo_core_shade).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        // Four seconds is enough for the controller that the shade click revealed to hide itself
        // again.
        run(4000);
        assertEquals(View.GONE, controller.getVisibility());

        view.findViewById(R.id.btn_core_volume).performClick();
        // Mute sets the left volume to 0, and the second click restores it to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        view.findViewById(R.id.btn_core_volume).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        play.performClick();
        assertFalse(player.isPlaying());
        int paused = view.getCurrentPosition();
        assertEquals(View.VISIBLE, play.getVisibility());
        view.seekTo(-1);
        assertFalse(player.isPlaying());
        assertEquals(paused, view.getCurrentPosition());

        // Seeking to a real position while paused also resumes playback.
        view.seekTo(8000);
        assertTrue(player.isPlaying());
        run(1000);
        // The seek bar counts milliseconds: 8000 plus 1000 ms of play gives about 9000, within
        // 100.
        assertEquals(9000, ((SeekBar) view.findViewById(R.id.skb_core_progress)).getProgress(), 100);
        run(1500);
        assertTrue(player.isPlaying());
        // 8000 + 1000 + 1500 = 10500 passes the clip's 10000 ms end. Because replay is on, the
        // view starts again from the beginning and is still playing, with a position under 2000.
        assertTrue(view.getCurrentPosition() < 2000);
    }

    /** The player's shadow, noting each player given a surface to draw in. */
    @Implements(MediaPlayer.class)
    public static class ShadowDrawingPlayer extends ShadowMediaPlayer {
        /**
         * Static, so that the shadow instances, one per player, all add to a single list.
         */
        static final List<MediaPlayer> drawing = new ArrayList<>();
        @RealObject
        private MediaPlayer real;

        /**
         * Replaces the player's surface setter and records which player received a surface instead
         * of calling native code.
         */
        @Implementation
        protected void _setVideoSurface(Surface surface) {
            drawing.add(real);
        }
    }

    @Test
    @Config(shadows = ShadowDrawingPlayer.class)
    public void restartsSwitchesRedrawsAndGoesFullscreen() {
        String next = "http://media.example/next.mp4";
        for (String video : new String[]{VIDEO, next})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 500));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // a call the player's state does not allow throws, as on a device
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                players.add(player);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = new Fragment();
        // The fragment is added without a view; the view is only handed it later, before the
        // fullscreen button is used.
        activity.getFragmentManager().beginTransaction().add(fragment, "video").commitNow();
        LinearLayout box = new LinearLayout(activity);
        CPlayView view = new CPlayView(activity);
        // A fixed 320x180 slot in a known parent lets the test confirm that leaving fullscreen
        // puts the view back in the same place.
        box.addView(view, new LinearLayout.LayoutParams(320, 180));
        activity.setContentView(box);
        view.setSource(VIDEO);
        view.start();
        run(500);
        MediaPlayer player = players.get(0);

        // stopped, then started again; then the next file
        view.stop();
        // With EMULATE behaviour, calls made in the wrong player state throw. A stop followed by a
        // start must therefore bring the same player back through a valid sequence before it can
        // play again.
        view.start();
        run(500);
        assertTrue(player.isPlaying());
        view.setSource(next);
        view.start();
        run(500);
        // The source switch reuses player 0 rather than building a new one, so its data source
        // must now be the next clip.
        assertEquals(DataSource.toDataSource(next), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // fullscreen in the window's content, and back
        view.setFragment(fragment);
        View screen = view.findViewById(R.id.btn_core_screen);
        screen.performClick();
        // Fullscreen moves the view into the window's content frame; the second click returns it
        // to the box.
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        screen.performClick();
        assertSame(box, view.getParent());

        // a player rebuilt after release draws in the same texture
        ((TextureView) view.findViewById(R.id.trv_core_player)).setSurfaceTexture(new SurfaceTexture(0));
        view.release();
        view.start();
        // After release, start builds a second player, and that player must also receive a surface
        // to draw in.
        assertTrue(ShadowDrawingPlayer.drawing.contains(players.get(1)));
    }
}
