/*
 * Checks that the video preview screen reports a result to its caller only when its pick button is
 * used. The retriever shadow is given a clip duration and one frame. The preview is then opened
 * twice from the login screen's fragment: the first time it is left with back, the second time it
 * is closed by pick. The caller's listener keeps only notifications whose tag starts with
 * "result". The first run must leave that list empty, and the second must add a result_ok that
 * carries a non-empty file.
 */
package com.galrolor.baselibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.LoginActivity;
import com.zaltetor.jzkmarketing.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import entities.NotifyUpdateEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import testsupport.Screens;
import view.CFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewFgmTest {
    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";

    @Test
    public void onlyAPickReturnsTheFrameAndTheWholeClipCanBeStepped() {
        // Clip length in milliseconds. The seek bar's maximum is expected to equal it.
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        // A single 4x4 frame at 500000, in the microsecond units that getFrameAtTime uses, so
        // there is a frame to save when the user picks.
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 500_000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CFragment caller = Screens.screen(login);
        List<NotifyUpdateEntity> results = new ArrayList<>();
        caller.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {
            @Override
            public void onNotifyUpdate(NotifyUpdateEntity notify) {
                if (notify.getNotifyTag().startsWith("result")) results.add(notify);
            }
        });

        ActivityController<BaseActivity> left = open(caller, login);
        // A pause and resume cycle must not leave frame loading blocked.
        left.pause().resume();
        assertFalse(((VideoPreviewFgm) Screens.screen(left.get())).isLoadBlocked());
        assertEquals(12500, ((SeekBar) left.get().findViewById(R.id.skb_base_progress)).getMax());
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Idling runs any notifications posted during destroy before the empty list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        ActivityController<BaseActivity> picked = open(caller, login);
        picked.get().findViewById(R.id.btn_base_pick).performClick();
        picked.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result_ok", results.get(0).getNotifyTag());
        // The result object is the frame written to a file, which must not be empty.
        assertTrue(((File) results.get(0).obj).length() > 0);
    }

    /**
     * Opens the preview the way a caller does. startFragment only records the started intent, so
     * the host activity is built from that intent and set up here for the fragment to run.
     */
    private static ActivityController<BaseActivity> open(CFragment caller, Activity from) {
        VideoPreviewFgm screen = new VideoPreviewFgm();
        screen.setVideoPath(VIDEO);
        screen.setNotifyListener(caller);
        caller.startFragment(screen);
        return Robolectric.buildActivity(BaseActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }
}
