/*
 * Opens screens the way a caller would: it sets their input, calls startFragment on the login
 * screen's fragment and then takes the activity that call started. Each test gets a fresh
 * ApiServer. Web page loads, QR camera frames and side-bar touches are fed to the screens by hand
 * through Robolectric shadows and dispatched events. Shared helpers keep the steps common to both
 * variants of the web, rich text and QR screens. The bank list, contact list, index, demo and
 * guide pager checks each use the same opening path or a view added to the login screen.
 */
package com.zaltetor.jzkmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.row;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galrolor.baselibrary.fragment.BaseAddressBookFgm;
import com.galrolor.baselibrary.fragment.QRCodeFgm;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltetor.jzkmarketing.activity.IndexActivity;
import com.zaltetor.jzkmarketing.activity.LoginActivity;
import com.zaltetor.jzkmarketing.adapter.GuideViewPagerAdapter;
import com.zaltetor.jzkmarketing.fragment.BankListFgm;
import com.zaltetor.jzkmarketing.fragment.DemoFgm;
import com.zaltetor.jzkmarketing.fragment.HomeFgm;
import com.zaltetor.jzkmarketing.fragment.common.PhotoViewFgm;
import com.zaltetor.jzkmarketing.fragment.common.RichTextFgm;
import com.zaltetor.jzkmarketing.fragment.common.WebViewFgm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import entities.NotifyUpdateEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;
import view.CFragment;
import view.CRecyclerView;
import view.CViewPager;
import view.CWebView;

/** The screens nothing in the app opens, each opened as a caller opens it: its input set, then startFragment. */
@RunWith(RobolectricTestRunner.class)
public class CallerScreensTest {
    private static final String AGREEMENT = "https://api.service.example/app_api/agreement";
    private static final String ABOUT = "https://api.service.example/app_api/about";
    private ApiServer server;
    private Activity from;
    private CFragment caller;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        caller = Screens.screen(from);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Screens.next gives the activity started from the caller. Idling the main looper then lets
     * the screen's posted setup finish before anything is asserted.
     */
    private Activity open(Fragment screen) throws Exception {
        caller.startFragment(screen);
        Activity opened = Screens.next(from);
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static String topbarName(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_app_topbar_name)).getText().toString();
    }

    @Test
    public void aWebPageLoadsWithItsTitleAndProgressAndBackWalksItsHistoryThenCloses() throws Exception {
        com.galrolor.baselibrary.fragment.WebViewFgm library = new com.galrolor.baselibrary.fragment.WebViewFgm();
        library.setUrl(AGREEMENT);
        browse(open(library));
        WebViewFgm app = new WebViewFgm();
        app.setUrl(AGREEMENT);
        browse(open(app));
    }

    /** Plays the engine: the page comes from the stand-in, and its events go to the screen's clients. */
    private void browse(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.app_webview);
        ShadowWebView engine = shadowOf(web);
        assertEquals(AGREEMENT, engine.getLastLoadedUrl());
        ProgressBar progress = screen.findViewById(R.id.id_progress);
        // The URL goes into the shadow's history so that back navigation later has an entry to
        // step back to.
        engine.pushEntryToHistory(AGREEMENT);
        // The clients are called by hand because Robolectric's WebView records loads without
        // rendering anything. A progress of 60 must show the bar, and page finished must hide it.
        engine.getWebViewClient().onPageStarted(web, AGREEMENT, null);
        engine.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getProgress());
        // The title comes from the page as the local server serves it, so the top bar must show
        // exactly the server's title.
        engine.getWebChromeClient().onReceivedTitle(web, title(AGREEMENT));
        engine.getWebViewClient().onPageFinished(web, AGREEMENT);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("用户协议", topbarName(screen));

        // A second history entry with its own title updates the top bar. Back then returns to the
        // first entry instead of closing the screen, and only the top bar's left button finishes
        // the activity.
        engine.pushEntryToHistory(ABOUT);
        engine.getWebChromeClient().onReceivedTitle(web, title(ABOUT));
        assertEquals("关于我们", topbarName(screen));
        screen.onBackPressed();
        assertEquals(AGREEMENT, web.getUrl());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_app_topbar_left).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Fetches the page over HTTP and takes the text between the title tags. The dot does not match
     * line breaks, so the title must sit on one line.
     */
    private static String title(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void richTextShowsItsTitleAndHtml() throws Exception {
        com.galrolor.baselibrary.fragment.RichTextFgm library = new com.galrolor.baselibrary.fragment.RichTextFgm();
        library.setTitle("公告");
        library.setHtmlContent("<p>本周结算</p>");
        Activity shown = open(library);
        assertEquals("公告", topbarName(shown));
        // The HTML must reach the web view unchanged through loadDataWithBaseURL.
        assertEquals("<p>本周结算</p>", shadowOf((WebView) shown.findViewById(R.id.wb_app)).getLastLoadDataWithBaseURL().data);

        RichTextFgm app = new RichTextFgm();
        app.setTitle("说明");
        app.setContent("<b>提现规则</b>");
        shown = open(app);
        assertEquals("说明", topbarName(shown));
        assertEquals("<b>提现规则</b>", shadowOf((CWebView) shown.findViewById(R.id.wb_app)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * A library QR screen that keeps the last decoded text, so the test can read what onScanned
     * received.
     */
    public static class Scanner extends QRCodeFgm {
        String scanned;

        @Override
        public void onScanned(String content, Bitmap bitmap) {
            scanned = content;
        }
    }

    @Test
    public void aQrCodeInTheCameraFrameReachesTheScreensResult() throws Exception {
        Scanner library = new Scanner();
        library.setTitle("扫一扫");
        Activity shown = open(library);
        assertEquals("扫一扫", topbarName(shown));
        scan(shown, "https://api.service.example/app_api/invite?agentid=1001");
        assertEquals("https://api.service.example/app_api/invite?agentid=1001", library.scanned);

        List<Object> results = new ArrayList<>();
        caller.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {
            @Override
            public void onNotifyUpdate(NotifyUpdateEntity notify) {
                // The app's QR screen reports its result as an Object array whose first element is
                // the scanned text.
                if (notify.getNotifyTag().equals("result_ok")) results.add(((Object[]) notify.obj)[0]);
            }
        });
        com.zaltetor.jzkmarketing.fragment.common.QRCodeFgm app = new com.zaltetor.jzkmarketing.fragment.common.QRCodeFgm();
        app.setNotifyListener(caller);
        scan(open(app), "shop:5001");
        assertEquals(Arrays.asList("shop:5001"), results);
    }

    /** The camera hands the capture view a preview frame (NV21) that shows the code. */
    private static void scan(Activity screen, String text) throws Exception {
        // The capture view is the first child of the QR layout, and it also serves as the camera's
        // preview callback.
        View capture = ((ViewGroup) screen.findViewById(R.id.lyo_app_qrcode)).getChildAt(0);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        camera.setPreviewCallback((Camera.PreviewCallback) capture);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame holds a full-size luminance plane followed by a half-size interleaved
        // chroma plane: 240*240*3/2 = 86400 bytes. Filling every byte with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            // Only the luminance plane is drawn: 0 (dark) where the QR matrix bit is set and 255
            // (white) elsewhere.
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        // The decoded result may be delivered through the main looper, so the looper is idled
        // after the frame.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAppsPhotoViewerSwipesThroughItsPhotos() throws Exception {
        List<String> photos = new ArrayList<>();
        // Three PNGs that differ only in width, 4, 6 and 8 pixels, so each page can be told apart
        // by the width of its loaded bitmap.
        for (int width : new int[]{4, 6, 8}) {
            File file = new File(from.getCacheDir(), "photo" + width + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getPath());
        }
        PhotoViewFgm viewer = new PhotoViewFgm();
        viewer.setPhotos(photos);
        Activity shown = open(viewer);
        CViewPager pager = shown.findViewById(R.id.vp_app_photoView);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // Images load asynchronously, so the test waits until a page actually holds the
        // 8-pixel-wide photo.
        Net.await(() -> pageShowing(pager, 8) != null);
        // Tapping a photo closes the viewer.
        pageShowing(pager, 8).performClick();
        assertTrue(shown.isFinishing());
    }

    /** The page whose photo has loaded with that width, or null. */
    private static View pageShowing(CViewPager pager, int width) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Object image = ((android.widget.ImageView) page.findViewById(R.id.iv_app_photo)).getDrawable();
            // Pages whose image has not loaded yet hold no BitmapDrawable and are skipped.
            if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == width) return page;
        }
        return null;
    }

    /**
     * The 200dp height shows only part of the list, so side-bar jumps change which rows are
     * visible.
     */
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void theBanksAreSortedByPinyinWithALetterOnTheFirstOfEachAndTheSideBarJumps() throws Exception {
        Activity shown = open(new BankListFgm());
        CRecyclerView list = shown.findViewById(R.id.lv_app);
        List<String> names = new ArrayList<>();
        // getList holds the bank records in their sorted display order.
        for (JSONObject bank : list.getList()) names.add(bank.getString("name"));
        assertEquals(Arrays.asList("交通银行", "兴业银行", "招商银行", "中国工商银行"), names.subList(0, 4));
        // A letter header is shown only on the first bank of each initial. The fourth bank shares
        // Z with the third, so its header is hidden.
        String[] headers = {"J", "X", "Z", null};
        for (int i = 0; i < headers.length; i++) {
            TextView header = row(list, i).findViewById(R.id.tv_address_book_catalog);
            int position = i;
            // Rows bind their text asynchronously, so each check waits until that row's name is
            // filled.
            Net.await(() -> ((TextView) row(list, position).findViewById(R.id.tv_address_book_name)).length() > 0);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) assertEquals(headers[i], header.getText().toString());
        }

        View sideBar = shown.findViewById(R.id.sidebar);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Touching the third letter slot must bring row 2 into view. Touching the first slot must
        // scroll back to row 0.
        touch(sideBar, 2);
        assertTrue(rows.findFirstVisibleItemPosition() <= 2 && rows.findLastVisibleItemPosition() >= 2);
        touch(sideBar, 0);
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    public static class Contacts extends BaseAddressBookFgm {
        @Override
        protected List<JSONObject> getContacts() throws JSONException {
            // One named contact and one with an empty name, which has no initial to file it under.
            return new ArrayList<>(Arrays.asList(new JSONObject().put("name", "王五"), new JSONObject().put("name", "")));
        }
    }

    @Test
    public void aContactWithoutANameIsListedUnderTheHash() throws Exception {
        CRecyclerView list = open(new Contacts()).findViewById(R.id.lv_app);
        assertEquals(2, list.getList().size());
        // The nameless contact is filed under # and sorted ahead of the lettered entries.
        assertEquals("#", list.getList().get(0).optString("catalog"));
        assertEquals("W", list.getList().get(1).optString("catalog"));
    }

    /** A finger put down on the side bar's letter at that index, then lifted. */
    private static void touch(View sideBar, int letter) {
        // Treats the side bar as three equal slots and touches the middle of the chosen one. For
        // example, index 2 gives 2.5/3, about 83% of the height.
        float y = sideBar.getHeight() * (letter + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void indexShowsHomeWhichOpensTheDemoScreen() throws Exception {
        // The index screen is opened with an agent session in place.
        Session.signInAgent();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HomeFgm home = Screens.screen(index);
        home.startFragment(new DemoFgm());
        DemoFgm demo = Screens.screen(Screens.next(index));
        // Home's startFragment opens the demo screen, whose top layout must be on screen.
        assertTrue(demo.getView().findViewById(R.id.lyo_app_top).isShown());
    }

    @Test
    public void theGuidePagesThroughItsViews() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) views.add(new View(from));
        CViewPager pager = new CViewPager(from);
        ((ViewGroup) from.findViewById(R.id.rl_fgm_root)).addView(pager);
        pager.setAdapter(new GuideViewPagerAdapter(views));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After the jump to the last page, that page's view sits in the pager, and the first page,
        // two positions away, has been removed.
        assertEquals(pager, views.get(2).getParent());
        assertNull(views.get(0).getParent());
    }
}
