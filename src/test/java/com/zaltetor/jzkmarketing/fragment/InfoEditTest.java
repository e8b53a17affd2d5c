/*
 * Robolectric tests of InfoEditFgm, reached from the info panel of HomeFgm. setUp signs in the
 * agent, builds IndexActivity and waits until the panel is visible and home is no longer
 * load-blocked. Photos come from device.Camera helpers, which either answer a capture intent or
 * put pictures into the media store. album() opens the gallery from the back card, and
 * shownPhoto() finds the viewer page scrolled into view. A save uploads the cards and writes the
 * form to the server's agent row, which agent() reads back.
 */
package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.toast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrolor.baselibrary.logic.PhotoPickLogic;
import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.IndexActivity;

import apiserver.ApiServer;
import device.Camera;
import entities.NotifyUpdateEntity;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import view.CImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;

/** Agent 1002 (state 0) edits the info from HomeFgm's panel: the form, the ID-card photos and their upload. */
@RunWith(RobolectricTestRunner.class)
public class InfoEditTest {
    private ApiServer server;
    private HomeFgm home;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        // One external storage for the public folders too, as on a device, and the same in every test:
        // the FileProvider keeps the roots it found first.
        Path storage = Files.createDirectories(Paths.get("target", "external-storage")).toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Camera and storage are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.signIn("1002", "1002", "", "13800000002", 0);
        home = Screens.screen(Robolectric.buildActivity(IndexActivity.class).setup().get());
        // open() taps the panel, so it must be shown and home's loading finished first.
        Net.await(() -> home.getView().findViewById(R.id.lyo_user_info).getVisibility() == View.VISIBLE
                && !home.isLoadBlocked());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private InfoEditFgm open() throws Exception {
        home.getView().findViewById(R.id.lyo_user_info).performClick();
        InfoEditFgm edit = Screens.screen(Screens.next(home.getActivity()));
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Taps the card and picks the option: 0 the camera, 1 the album. */
    private static void pick(InfoEditFgm edit, int card, int option) {
        // The tap opens an options dialog, whose child at the given index is then tapped.
        edit.getView().findViewById(card).performClick();
        ((ViewGroup) edit.getActivity().findViewById(R.id.lyo_dialog_options)).getChildAt(option).performClick();
    }

    /** Takes the front photo: the camera intent is answered as the camera app answers it. */
    private static CImageView shootFront(InfoEditFgm edit) throws Exception {
        pick(edit, R.id.lyo_idcard_front, 0);
        Intent camera = shadowOf(edit.getActivity()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Camera.shoot produces the picture for this intent, then the result comes back as
        // RESULT_OK with no data intent.
        Camera.shoot(edit.getActivity(), camera);
        shadowOf(edit.getActivity()).receiveResult(camera, Activity.RESULT_OK, null);
        CImageView front = edit.getView().findViewById(R.id.iv_idcard_front);
        // The photo is decoded and set asynchronously, so its drawable is awaited.
        Net.await(() -> front.getDrawable() != null);
        return front;
    }

    private static void fillAndSave(InfoEditFgm edit) {
        ((TextView) edit.getView().findViewById(R.id.et_info_name)).setText("陈小七");
        ((TextView) edit.getView().findViewById(R.id.et_info_idcard)).setText("440101199202021235");
        edit.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
    }

    private JSONObject agent() {
        // get() throws if the table has no row for agent 1002.
        return server.rows("agent").stream().filter(r -> r.optString("agentid").equals("1002")).findFirst().get();
    }

    @Test
    public void theInfoIsSavedAndTheHomePanelShowsIt() throws Exception {
        InfoEditFgm edit = open();
        View male = edit.getView().findViewById(R.id.tv_sex_male), female = edit.getView().findViewById(R.id.tv_sex_female);
        // Male is selected by default; tapping female clears it, and the saved "gendar" is then
        // "false".
        assertTrue(male.isSelected());
        female.performClick();
        assertFalse(male.isSelected());
        fillAndSave(edit);
        Net.await(() -> edit.getActivity().isFinishing());
        assertEquals("陈小七", agent().optString("name"));
        assertEquals("false", agent().optString("gendar"));
        // The state, 0 at sign-in, is 10 after saving, and after a refresh home shows the panel
        // selected with the new name.
        assertEquals(10, agent().optInt("state"));
        ((SmoothRefreshLayout) home.getView().findViewById(R.id.lyo_refresh)).autoRefresh();
        ViewGroup panel = home.getView().findViewById(R.id.lyo_user_info);
        Net.await(panel::isSelected);
        assertEquals("陈小七", ((TextView) panel.getChildAt(0)).getText().toString());
    }

    /** Puts two pictures into the media store, opens the album from the back card and waits for its grid. */
    private static RecyclerView album(InfoEditFgm edit) throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg"}) Camera.shootIntoAlbum(edit.getActivity(), name);
        pick(edit, R.id.lyo_idcard_back, 1);
        RecyclerView grid = Screens.next(edit.getActivity()).findViewById(R.id.lv_um_photo);
        // Both cells are awaited, along with the second cell's choice marker being visible.
        Net.await(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.v_gallery_choice).getVisibility() == View.VISIBLE);
        return grid;
    }

    /** The photo of the page in front, once shown. */
    private static CImageView shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children; the one on screen is the page whose
            // left edge equals the pager's scroll.
            if (page.getLeft() == pager.getScrollX()) {
                CImageView photo = page.findViewById(R.id.iv_app_photo);
                Net.await(() -> photo.getDrawable() != null);
                return photo;
            }
        }
        throw new AssertionError("no page in front");
    }

    private static void touch(View view, int... actions) {
        for (int action : actions) {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, 50, 0));
        }
        // Idling a full second after the events lets a lone ACTION_DOWN count as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theViewerSwipesThroughTheAlbumSavesOnALongPressAndClosesOnATap() throws Exception {
        RecyclerView grid = album(open());
        grid.getChildAt(0).findViewById(R.id.civ_gallery_cell).performClick();
        Activity viewer = Screens.next((Activity) grid.getContext());
        ViewPager pager = viewer.findViewById(R.id.vp_app_photoView);
        String first = shownPhoto(pager).getMappingValue();
        // With two pictures in the album, position 1 shows a different one and position 2 shows
        // the first again.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.equals(shownPhoto(pager).getMappingValue()));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CImageView photo = shownPhoto(pager);
        assertEquals(first, photo.getMappingValue());

        touch(photo, MotionEvent.ACTION_DOWN); // held a second: a long press
        touch(photo, MotionEvent.ACTION_UP);
        // The Pictures folder is counted before the save, so the confirm must add exactly one
        // file.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        viewer.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("图片已保存", toast());
        assertEquals(saved.length + 1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().length);
        // A quick tap, down then up, closes the viewer.
        touch(photo, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theCardsTakenWithTheCameraAndPickedFromTheAlbumAreShownAndUploadedWithTheInfo() throws Exception {
        InfoEditFgm edit = open();
        String front = shootFront(edit).getMappingValue();
        assertTrue(front, front.contains("/DCIM/Camera/"));
        // A cancelled result for another request must leave the front photo's file in place.
        edit.onActivityResult(1, Activity.RESULT_CANCELED, null); // another request's, cancelled
        assertTrue(new File(front).exists());
        RecyclerView grid = album(edit);
        grid.getChildAt(1).findViewById(R.id.v_gallery_choice).performClick();
        ((Activity) grid.getContext()).findViewById(R.id.btn_app_topbar_right_txt).performClick();
        assertTrue(((Activity) grid.getContext()).isFinishing());
        CImageView back = edit.getView().findViewById(R.id.iv_idcard_back);
        Net.await(() -> back.getDrawable() != null);
        String backPath = back.getMappingValue();
        // The album pick is copied into DCIM/Camera under a name starting with the source's letter
        // and a dash.
        assertTrue(backPath, backPath.matches(".*/DCIM/Camera/[ab]-.*"));

        fillAndSave(edit);
        Net.await(() -> edit.getActivity().isFinishing());
        for (String[] card : new String[][]{{"idcard_front", front}, {"idcard_back", backPath}}) {
            String url = agent().optString(card[0]);
            // Each card is uploaded under a 36-character id, and the bytes at that URL must match
            // the local file.
            assertTrue(url, url.matches("https://jzk-agent\\.oss-cn-hangzhou\\.aliyuncs\\.com/agent/[-0-9a-f]{36}\\.jpg"));
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get(card[1])), in.readAllBytes());
            }
        }
    }

    @Test
    public void aPickedFileThatCannotBeDecodedIsLeftOutAndTheWaitEnds() throws Exception {
        InfoEditFgm edit = open();
        File gone = new File(edit.getActivity().getCacheDir(), "gone.jpg"); // removed since it was picked
        PhotoPickLogic logic = new PhotoPickLogic(edit); // compresses, as by default
        List<List<String>> picked = new ArrayList<>();
        logic.setPhotoCallback(new PhotoPickLogic.PhotoCallback() {
            @Override
            public void onPhotosPicked(List<String> photos) {
                picked.add(photos);
            }
        });
        // The "result_ok" notification hands the path to the pick logic. That path can't be
        // decoded, so the callback gets an empty list and the progress dialog is closed.
        edit.onNotify(new NotifyUpdateEntity(null, "result_ok", new ArrayList<>(Arrays.asList(gone.getPath()))));
        Net.await(() -> !picked.isEmpty());
        assertTrue(picked.get(0).isEmpty());
        assertFalse(logic.getProgressDialog().isShowing());
    }

    @Test
    public void aFailedUploadShowsTheErrorAndEndsTheWait() throws Exception {
        InfoEditFgm edit = open();
        // Deleting the front photo's file makes the upload fail: the error toast shows, the screen
        // stays open, and the agent's name keeps its seeded value.
        new File(shootFront(edit).getMappingValue()).delete();
        fillAndSave(edit);
        Net.await(() -> ShadowToast.getLatestToast() != null && !edit.isLoadBlocked());
        assertEquals("网络连接失败，请稍后重试", toast());
        assertFalse(edit.getActivity().isFinishing());
        assertEquals("陈七", agent().optString("name"));
    }
}
