/*
 * Robolectric tests of HomeFgm inside IndexActivity, with a server started for each test. They
 * cover the wallet, the entry buttons, the info panel, pull-to-refresh, logout and copying the
 * invite link. open() builds the activity and waits until the static WalletEntity.wallet holds a
 * "walletid" from the server. openFrom() taps a view and returns the fragment of the activity
 * started next. Static state such as UserEntity and WalletEntity is read directly in the checks.
 */
package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.IndexActivity;
import com.zaltetor.jzkmarketing.activity.LoginActivity;
import com.zaltetor.jzkmarketing.config.EncryptedPrefs;
import com.zaltetor.jzkmarketing.entity.UserEntity;
import com.zaltetor.jzkmarketing.entity.WalletEntity;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;
    private Activity activity;
    private HomeFgm home;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home = Screens.screen(activity);
        // The wallet is filled from the server's response, so every test waits for it before
        // touching home.
        Net.await(() -> WalletEntity.wallet.has("walletid"));
    }

    private Fragment openFrom(int viewId) throws Exception {
        home.getView().findViewById(viewId).performClick();
        return Screens.screen(Screens.next(activity));
    }

    @Test
    public void homeShowsTheWalletAndOpensEachEntry() throws Exception {
        Session.signInAgent();
        open();
        assertEquals("1280.50", WalletEntity.wallet.optString("available"));
        // For the default agent the info panel is gone; the next test shows it visible and
        // selected for an agent whose server row has state 10.
        assertEquals(View.GONE, home.infoLayout.getVisibility());
        assertTrue(openFrom(R.id.tv_home_money) instanceof MoneyManageFgm);
        assertTrue(openFrom(R.id.tv_home_invite) instanceof InviteLinkFgm);
        assertTrue(openFrom(R.id.tv_home_employee) instanceof EmployeeManageFgm);
        assertTrue(openFrom(R.id.tv_home_business) instanceof BusinessManageFgm);
    }

    @Test
    public void theAgentPanelIsSelectedWhileItsInfoIsUnderReview() throws Exception {
        // The server row is changed before signing in, so the first load already returns state 10.
        for (JSONObject agent : server.rows("agent")) if (agent.optString("agentid").equals("1002")) agent.put("state", 10);
        Session.signIn("1002", "1002", "", "13800000002", 0);
        open();
        Net.await(() -> UserEntity.agent != null);
        assertEquals(View.VISIBLE, home.infoLayout.getVisibility());
        assertTrue(home.infoLayout.isSelected());
        assertTrue(openFrom(R.id.lyo_user_info) instanceof InfoEditFgm);
    }

    @Test
    public void aPullRefreshesTheWallet() throws Exception {
        Session.signInAgent();
        open();
        // The server row changes after home has loaded, so only a new fetch can bring "99.00" into
        // the wallet.
        for (JSONObject wallet : server.rows("wallet")) if (wallet.optString("agentid").equals("1001")) wallet.put("available", "99.00");
        View refresh = home.getView().findViewById(R.id.lyo_refresh);
        long now = android.os.SystemClock.uptimeMillis();
        // A down, a move 590 px further down within 50 ms, and an up make the pull gesture on the
        // refresh layout.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        Net.await(() -> WalletEntity.wallet.optString("available").equals("99.00"));
    }

    @Test
    public void logoutAfterConfirmationAndOnAnInvalidSession() throws Exception {
        Session.signInAgent();
        open();
        // The topbar icon opens a confirm dialog, and confirming it logs out.
        home.getView().findViewById(R.id.btn_app_topbar_right_ic1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.dialogButton(home, R.id.btn_app_confirm).performClick();
        assertLoggedOut(activity);

        Session.signInAgent();
        open();
        // With the login id set to "9999" and home.api run again, the app ends in the same
        // logged-out state as after the confirmed logout.
        UserEntity.LoginUserID = "9999";
        home.api.execute();
        Net.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertLoggedOut(activity);
    }

    /**
     * Logged out means LoginActivity was started, "loginid" is gone from EncryptedPrefs and the
     * login user id is empty.
     */
    private static void assertLoggedOut(Activity from) throws Exception {
        assertTrue(Screens.next(from) instanceof LoginActivity);
        assertNull(EncryptedPrefs.get("loginid"));
        assertEquals("", UserEntity.getLoginUserID());
    }

    @Test
    public void theInviteLinkIsCopied() throws Exception {
        Session.signInAgent();
        // The link is put on the object returned by getLoginUserInfo before home opens, and the
        // invite screen copies that value.
        JSONObject user = com.zaltetor.jzkmarketing.YApp.UserSession.getLoginUserInfo().put("invite_link", "https://api.service.example/invite?agentid=1001");
        open();
        Fragment invite = openFrom(R.id.tv_home_invite);
        shadowOf(Looper.getMainLooper()).idle();
        invite.getView().findViewById(R.id.tv_invite_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getString("invite_link"), clipboard.getText().toString());
        // Copying also shows a toast.
        assertFalse(ShadowToast.shownToastCount() == 0);
    }
}
