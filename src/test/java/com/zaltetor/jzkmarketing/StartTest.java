/*
 * Robolectric tests that launch MainActivity against an API server started for each test, and
 * check which screen the start page hands over to. Each test goes through start(). It waits until
 * the server's config has filled ConfigEntity, lets the main looper run through three seconds of
 * delayed work, and returns the activity started next. With nothing saved the next screen holds
 * LoginFgm. With a cached user object and a stored "loginid" it holds HomeFgm.
 */
package com.zaltetor.jzkmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.galrolor.baselibrary.entity.ConfigEntity;
import com.zaltetor.jzkmarketing.activity.MainActivity;
import com.zaltetor.jzkmarketing.config.EncryptedPrefs;
import com.zaltetor.jzkmarketing.fragment.HomeFgm;
import com.zaltetor.jzkmarketing.fragment.LoginFgm;

import java.time.Duration;

import apiserver.ApiServer;
import data.ObjectCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Net;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped again in tearDown.
        server = Net.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty c90000 shows the config response has arrived, which the first test then
        // checks by its exact value.
        Net.await(() -> !ConfigEntity.configEntity.c90000.isEmpty());
        // idleFor moves Robolectric's clock forward, so work the start page posts with a delay of
        // up to three seconds runs before the next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Screens.next(activity);
    }

    @Test
    public void theStartPageCountsDownToTheLoginScreenWithTheServersConfig() throws Exception {
        Activity next = start();
        assertTrue(Screens.screen(next) instanceof LoginFgm);
        assertEquals("20240601120000", ConfigEntity.configEntity.c90000);
    }

    @Test
    public void aSavedLoginStartsAtHome() throws Exception {
        // The cached user object and the "loginid" in EncryptedPrefs are what the start page needs
        // to skip the login screen.
        JSONObject user = new JSONObject().put("pk", "userid").put("userid", "1001").put("agentid", "1001");
        assertTrue(ObjectCache.instance.saveObject(user));
        EncryptedPrefs.put("loginid", "1001");

        assertTrue(Screens.screen(start()) instanceof HomeFgm);
    }
}
