/*
 * Runs the login screen's flows from start to finish against an ApiServer that each test starts:
 * agent password login, employee SMS login, registration and password reset. Shared helpers type
 * into fields and click buttons. smsCode asks the server for a code and reads back the code it
 * issued, so later steps can submit it. A login counts as done once the encrypted preferences hold
 * a login id, the login activity is finishing and the next screen hosts HomeFgm.
 */
package com.zaltetor.jzkmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.click;
import static testsupport.Screens.toast;
import static testsupport.Screens.type;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.galrolor.baselibrary.entity.ConfigEntity;
import com.zaltetor.jzkmarketing.activity.LoginActivity;
import com.zaltetor.jzkmarketing.config.EncryptedPrefs;
import com.zaltetor.jzkmarketing.fragment.HomeFgm;
import com.zaltetor.jzkmarketing.fragment.RegisterFgm;
import com.zaltetor.jzkmarketing.fragment.ResetPasswordFgm;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Net;
import testsupport.Screens;

/** Login (agent, employee), register and reset password, from LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ApiServer server;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for an SMS code on the screen and types the code the stand-in sent. */
    private void smsCode(Activity a, String mobile) {
        type(a, R.id.et_app_phone, mobile);
        click(a, R.id.btn_app_code);
        Net.await(() -> server.smsCode(mobile) != null);
        // Once the code is issued, the code button must already be in its countdown.
        assertFalse(a.findViewById(R.id.btn_app_code).isEnabled());
        type(a, R.id.et_app_code, server.smsCode(mobile));
    }

    private void logIn(String mobile, String password) {
        type(login, R.id.et_app_phone, mobile);
        type(login, R.id.et_app_pass, password);
        click(login, R.id.btn_app_login);
    }

    private void assertHomeOpensFor(String loginId) throws Exception {
        // The login id is stored after the server replies, so the test polls for it before the
        // other checks.
        Net.await(() -> EncryptedPrefs.get("loginid") != null);
        assertEquals(loginId, EncryptedPrefs.get("loginid"));
        assertTrue(login.isFinishing());
        assertTrue(Screens.screen(Screens.next(login)) instanceof HomeFgm);
    }

    @Test
    public void anAgentLogsInWithThePassword() throws Exception {
        type(login, R.id.et_app_phone, "13800000001");
        // The login button stays disabled until both the mobile and the password are filled.
        assertFalse(login.findViewById(R.id.btn_app_login).isEnabled());
        type(login, R.id.et_app_pass, "123456");
        assertTrue(login.findViewById(R.id.btn_app_login).isEnabled());
        TextView pass = login.findViewById(R.id.et_app_pass);
        // The eye icon switches the password field between hidden and plain text, and a second
        // click hides it again.
        click(login, R.id.iv_app_visible1);
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_app_visible1);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.btn_app_login);
        assertHomeOpensFor("1001");
        // The stored account is the mobile typed at login.
        assertEquals("13800000001", EncryptedPrefs.get("account"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        logIn("13800000001", "654321");
        Net.await(() -> toast() != null);
        assertEquals("手机号或密码错误", toast());
        assertNull(EncryptedPrefs.get("loginid"));
        assertFalse(login.isFinishing());
        // A failed login leaves the typed password in its field.
        assertEquals("654321", ((TextView) login.findViewById(R.id.et_app_pass)).getText().toString());
    }

    @Test
    public void anEmployeeLogsInWithAnSmsCode() throws Exception {
        click(login, R.id.lyo_login_employee);
        // Employee mode hides the password row, so login uses the SMS code instead.
        assertEquals(View.GONE, login.findViewById(R.id.lyo_login_pwd).getVisibility());
        smsCode(login, "13900000001");
        assertTrue(login.findViewById(R.id.btn_app_login).isEnabled());
        click(login, R.id.btn_app_login);
        assertHomeOpensFor("2001");
        // After the login, the server no longer holds a code for this mobile.
        assertNull(server.smsCode("13900000001"));
    }

    @Test
    public void aBadMobileGetsNoSmsCode() {
        click(login, R.id.lyo_login_employee);
        // Seven digits fail the local mobile check. The toast comes from a resource string, and no
        // code is requested from the server.
        type(login, R.id.et_app_phone, "1380000");
        click(login, R.id.btn_app_code);
        assertEquals(login.getString(R.string.str_valid_account), toast());
        assertNull(server.smsCode("1380000"));
    }

    @Test
    public void aNewAgentRegistersAndLogsIn() throws Exception {
        click(login, R.id.tv_app_regist);
        Activity register = Screens.next(login);
        assertTrue(Screens.screen(register) instanceof RegisterFgm);
        smsCode(register, "13700000009");
        type(register, R.id.et_app_pass, "pass1234");
        click(register, R.id.btn_app_submit);
        // A successful registration closes its screen, and the new account then logs in from the
        // original login screen.
        Net.await(register::isFinishing);

        logIn("13700000009", "pass1234");
        assertHomeOpensFor("10001");
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() throws Exception {
        click(login, R.id.tv_app_password);
        Activity reset = Screens.next(login);
        assertTrue(Screens.screen(reset) instanceof ResetPasswordFgm);
        smsCode(reset, "13800000002");
        type(reset, R.id.et_app_pass, "newpass1");
        click(reset, R.id.btn_app_submit);
        Net.await(reset::isFinishing);
        assertEquals(login.getString(R.string.str_app_30069), toast());

        // The old password must be refused before the new one is tried.
        logIn("13800000002", "abc12345");
        Net.await(() -> "手机号或密码错误".equals(toast()));
        logIn("13800000002", "newpass1");
        assertHomeOpensFor("1002");
    }

    @Test
    public void aResetFailureShowsTheServersMessageElse21009() throws Exception {
        click(login, R.id.tv_app_password);
        Activity reset = Screens.next(login);
        type(reset, R.id.et_app_phone, "13800000002");
        // A code the server never issued, so the reset is refused and the server's message is
        // shown.
        type(reset, R.id.et_app_code, "000000");
        type(reset, R.id.et_app_pass, "newpass1");
        click(reset, R.id.btn_app_submit);
        Net.await(() -> toast() != null);
        assertEquals("验证码错误或已过期", toast());
        // Exactly one toast was shown: the server's message and no generic error with it.
        assertEquals(1, ShadowToast.shownToastCount());

        // A stale config: the server answers with the new one (state 500, nothing shown).
        ConfigEntity.configEntity.c90000 = "19700101000000";
        // Resubmitting after the config value changes gets a reply with no message to show. The
        // screen therefore falls back to its str_app_21009 text and stays open.
        click(reset, R.id.btn_app_submit);
        Net.await(() -> login.getString(R.string.str_app_21009).equals(toast()));
        assertFalse(reset.isFinishing());
    }
}
