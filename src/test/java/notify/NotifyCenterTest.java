/*
 * Tests NotifyCenter delivery under Robolectric: post reaches every registered listener of the
 * given class once the main looper idles, while sendTo reaches only the listener it names. Leaving
 * listeners unregister inside onNotify, to show that leaving mid-broadcast makes none of the
 * others miss the post.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import entities.NotifyUpdateEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = obj.CApplication.class)
public class NotifyCenterTest {
    static class Screen implements NotifyListener {
        final List<String> tags = new ArrayList<>();

        @Override
        public void onNotify(NotifyUpdateEntity entity) {
            // Records each delivery as tag:obj, so a post with no object shows as bye:null.
            tags.add(entity.getNotifyTag() + ":" + entity.obj);
        }
    }

    static class Leaving extends Screen {
        @Override
        public void onNotify(NotifyUpdateEntity entity) {
            super.onNotify(entity);
            NotifyCenter.unregister(this);
        }
    }

    @Test
    public void listenersThatLeaveDuringABroadcastLeaveNoneOut() {
        List<Leaving> all = List.of(new Leaving(), new Leaving(), new Leaving());
        all.forEach(NotifyCenter::register);
        // The two-argument post carries no object; the test idles the looper before checking,
        // since delivery runs there.
        NotifyCenter.post(Leaving.class, "bye");
        shadowOf(Looper.getMainLooper()).idle();
        for (Leaving one : all) assertEquals(List.of("bye:null"), one.tags);
    }

    @Test
    public void aPostReachesEveryInstanceOfItsClassAndSendToOnlyOne() {
        Screen first = new Screen();
        Screen second = new Screen();
        NotifyCenter.register(first);
        NotifyCenter.register(second);

        NotifyCenter.post(Screen.class, "refresh", 1);
        // The trailing 0 goes straight to sendTo; only second must see this entity.
        NotifyCenter.sendTo(second, new NotifyUpdateEntity(null, "only", 2), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("refresh:1"), first.tags);
        assertEquals(List.of("refresh:1", "only:2"), second.tags);
        // NotifyCenter's registry is reached through static calls, so unregistering keeps these
        // listeners out of later tests.
        NotifyCenter.unregister(first);
        NotifyCenter.unregister(second);
    }
}
