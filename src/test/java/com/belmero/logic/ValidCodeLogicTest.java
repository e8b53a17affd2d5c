/*
 * Drives the SMS-code button on the employee login screen with Robolectric, against an ApiServer
 * that each test starts and then stops. Each test types a mobile into the phone field and clicks
 * the button. It waits on the network with Net.await and then checks the button's text, its
 * enabled state and the last toast. Two tests move the main looper's clock by hand with idleFor,
 * so the one-second countdown ticks are checked at chosen points.
 */
package com.belmero.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.toast;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.LoginActivity;

import java.time.Duration;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Net;
import testsupport.Screens;

/** The employee login's "get code" button (LoginFgm builds the ValidCodeLogic over its views). */
@RunWith(RobolectricTestRunner.class)
public class ValidCodeLogicTest {
    private static final String EMPLOYEE = "13900000001";
    private ApiServer server;
    private Activity activity;
    private TextView button;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to employee mode, which shows the code button, so this click
        // must come before the button lookup.
        activity.findViewById(R.id.lyo_login_employee).performClick();
        button = activity.findViewById(R.id.btn_app_code);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGoodMobileGetsACodeAndTheButtonCountsDown() {
        ((TextView) activity.findViewById(R.id.et_app_phone)).setText(EMPLOYEE);
        button.performClick();
        Net.await(() -> server.smsCode(EMPLOYEE) != null);
        // Right after the code is issued, the button shows 59 seconds left and stays disabled
        // until the countdown ends.
        assertEquals("59秒后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());

        // each tick posts the next a second after it ran, and the drawn frames move Robolectric's clock on too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Because the clock can run ahead, the check accepts any count from 10 to 39 rather than
        // exactly 29.
        assertTrue(button.getText().toString().matches("[1-3][0-9]秒后重新获取"));
        assertFalse(button.isEnabled());
        // Thirty-one more seconds take the total past 60. The countdown has ended, so the button
        // shows its retry text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aMobileTheServerRefusesEndsTheCountdownAtTheNextTick() {
        ((TextView) activity.findViewById(R.id.et_app_phone)).setText("13700000000");
        button.performClick();
        // The button turning enabled again marks the refused request as handled. One more idle
        // second lets the next tick put back the retry text.
        Net.await(button::isEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取验证码", button.getText().toString());
        assertEquals("该手机号未注册", toast());
    }

    @Test
    public void aBuilderWithoutAKeyKeepsTheDefaultOne() {
        // Builds a second ValidCodeLogic over the same three views without setting a key. The send
        // goes to the default endpoint, which the server here does not know, and that endpoint's
        // name appears in the toast.
        new ValidCodeLogic(new ValidCodeLogic.ValidCodeLogicBuilder(Screens.screen(activity))
                .setAccountId(R.id.et_app_phone).setCodeId(R.id.et_app_code).setSendId(R.id.btn_app_code));
        ((TextView) activity.findViewById(R.id.et_app_phone)).setText(EMPLOYEE);
        button.performClick();
        Net.await(button::isEnabled);
        assertEquals("未知接口: extra_sms_send_reset_pass", toast());
    }
}
