/*
 * Checks that an account login through CwUserClient stores everything a later automatic login
 * reads. Each call gets a fresh Answer listener, and the test blocks until that listener fires. It
 * also requires the listener to have run on the main thread. The returned login data is then
 * compared with the client's token, the owner login JSON in PreferencesStoreCw, the login-back
 * config in PreferencesStore and the GlobalData flags.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CwUserClientTest extends AppTestBase {
    private Application app;
    private final CwUserClient client = CwUserClient.getInstance();

    /* one call's answer; onMain tells the listener ran on the main thread */
    static class Answer implements CwUserClient.SubscriberListener {
        CwUserClient.CwResponse response;
        int code;
        String msg;
        boolean done;
        boolean onMain;

        public void onSuccess(CwUserClient.CwResponse r) {
            response = r;
            end();
        }

        public void onFail(int c, String m) {
            code = c;
            msg = m;
            end();
        }

        private void end() {
            // Taken at the moment either callback runs, so await can check which thread the client
            // delivered on.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Returns this so a call site can chain login() right after waiting.
         */
        Answer await() {
            waitFor("the cloud's answer", () -> done);
            assertTrue("listener off the main thread", onMain);
            return this;
        }

        CwUserClient.CwLoginResponse.LoginData login() {
            // A failed call goes through onFail and leaves response null, so the message reports
            // the code and text that onFail received.
            assertTrue("failed: " + code + " " + msg, response instanceof CwUserClient.CwLoginResponse);
            return ((CwUserClient.CwLoginResponse) response).data;
        }
    }

    @Before
    public void platform() {
        app = RuntimeEnvironment.getApplication();
        // Runs the platform init helper on the Robolectric application before every test, so each
        // login goes through a freshly set-up platform.
        new AliIOTInitHelper().onCreate(app);
    }

    private Answer answerOfLogin(String user, String pwd) {
        Answer a = new Answer();
        client.LoginWithAccount(user, pwd, a);
        return a.await();
    }

    @Test
    public void accountLoginSavesWhatAutoLoginNeeds() {
        // Both flags start at non-default values, so the last two assertions show that the login
        // itself resets them to false and 0.
        GlobalData.isLogout = true;
        GlobalData.last_login_type = 5;
        CwUserClient.CwLoginResponse.LoginData d = answerOfLogin(ACCOUNT, PASSWORD).login();
        assertEquals(d.accessToken, client.getToken());
        // The owner login info is stored as JSON and parsed back into the same response type, so
        // the refresh token must survive that round trip.
        CwUserClient.CwLoginResponse saved = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(app), CwUserClient.CwLoginResponse.class);
        assertEquals(d.refreshToken, saved.data.refreshToken);
        PreferencesStore.LoginConfig cfg = PreferencesStore.getLoginbackInfo(app);
        assertEquals(d.authCode, cfg.getAuthCode);
        assertEquals(d.accessToken, cfg.getAccessToken);
        assertEquals(d.refreshToken, cfg.getRefreshToken);
        assertEquals("oid-13800000001", cfg.getOpenId);
        assertEquals(7200, cfg.getExpiresIn);
        // The absolute expiry is derived from expiresIn at login time, so it has to lie in the
        // future when the test reads it.
        assertTrue(cfg.getExpiration > System.currentTimeMillis());
        assertEquals(false, GlobalData.isLogout);
        assertEquals(0, GlobalData.last_login_type);
    }
}
