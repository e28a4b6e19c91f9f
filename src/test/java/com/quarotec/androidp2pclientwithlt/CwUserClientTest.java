package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;

import cloudstub.CloudStubServer;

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
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Answer await() {
            waitFor("the cloud's answer", () -> done);
            assertTrue("listener off the main thread", onMain);
            return this;
        }

        CwUserClient.CwLoginResponse.LoginData login() {
            assertTrue("failed: " + code + " " + msg, response instanceof CwUserClient.CwLoginResponse);
            return ((CwUserClient.CwLoginResponse) response).data;
        }
    }

    @Before
    public void platform() {
        app = RuntimeEnvironment.getApplication();
        new AliIOTInitHelper().onCreate(app);
    }

    private Answer answerOfLogin(String user, String pwd) {
        Answer a = new Answer();
        client.LoginWithAccount(user, pwd, a);
        return a.await();
    }

    @Test
    public void accountLoginSavesWhatAutoLoginNeeds() {
        GlobalData.isLogout = true;
        GlobalData.last_login_type = 5;
        CwUserClient.CwLoginResponse.LoginData d = answerOfLogin(ACCOUNT, PASSWORD).login();
        assertEquals(d.accessToken, client.getToken());
        CwUserClient.CwLoginResponse saved = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(app), CwUserClient.CwLoginResponse.class);
        assertEquals(d.refreshToken, saved.data.refreshToken);
        PreferencesStore.LoginConfig cfg = PreferencesStore.getLoginbackInfo(app);
        assertEquals(d.authCode, cfg.getAuthCode);
        assertEquals(d.accessToken, cfg.getAccessToken);
        assertEquals(d.refreshToken, cfg.getRefreshToken);
        assertEquals("oid-13800000001", cfg.getOpenId);
        assertEquals(7200, cfg.getExpiresIn);
        assertTrue(cfg.getExpiration > System.currentTimeMillis());
        assertEquals(false, GlobalData.isLogout);
        assertEquals(0, GlobalData.last_login_type);
    }

    @Test
    public void accountLoginFailures() {
        Answer wrong = answerOfLogin(ACCOUNT, "abc12346");
        assertEquals(100000003, wrong.code);
        assertEquals("wrong account or password", wrong.msg);
        assertEquals("", client.getToken());
        assertEquals("", PreferencesStoreCw.GetOwnerLoginInfo(app));

        CloudStubServer.stop();
        assertEquals(-1, answerOfLogin(ACCOUNT, PASSWORD).code);
    }

    @Test
    public void refreshTokenAndItsRefusal() {
        CwUserClient.CwLoginResponse.LoginData first = answerOfLogin(ACCOUNT, PASSWORD).login();
        Answer a = new Answer();
        client.RefreshTokenOnly(first.refreshToken, a);
        CwUserClient.CwLoginResponse.LoginData d = a.await().login();
        assertEquals(first.refreshToken, d.refreshToken);
        assertNotEquals(first.accessToken, d.accessToken);
        assertNotEquals(first.authCode, d.authCode);
        assertEquals(d.accessToken, client.getToken());
        assertEquals(d.accessToken, JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(app), CwUserClient.CwLoginResponse.class).data.accessToken);

        CloudStubServer.revokeTokens(ACCOUNT);
        Answer call = new Answer();
        client.getIotProduct(call);
        assertEquals(401, call.await().code);
        a = new Answer();
        client.RefreshTokenOnly(first.refreshToken, a);
        assertEquals(100000010, a.await().code);
        assertEquals("", PreferencesStoreCw.GetOwnerLoginInfo(app));
    }

    @Test
    public void wechatLoginAnswers() {
        Answer a = new Answer();
        client.wechatLogin("wx-code-0001", a);
        CwUserClient.CwLoginResponse.LoginData d = a.await().login();
        assertEquals(d.accessToken, client.getToken());
        assertEquals("oid-13800000001", PreferencesStore.getLoginbackInfo(app).getOpenId);

        a = new Answer();
        client.wechatLogin("wx-code-pending", a);
        assertTrue(a.await().response instanceof CwUserClient.CwWechatBindPreResponse);
        CwUserClient.CwWechatBindPreResponse.BindPreData pre = ((CwUserClient.CwWechatBindPreResponse) a.response).data;
        assertTrue(pre.needBind);
        assertEquals("wx-wx-code-pending", pre.wechatOpenId);

        a = new Answer();
        client.wechatLogin("wx-code-unknown", a);
        assertEquals(100102008, a.await().code);
    }

    @Test
    public void preferencesAsTheAppReadsThem() {
        assertEquals("", PreferencesStoreCw.GetOwnerLoginPhoneNumber(app));
        assertEquals("", PreferencesStoreCw.GetOwnerLoginPhonePwd(app));
        assertEquals("", PreferencesStoreCw.GetOwnerLoginInfo(app));
        assertEquals("", client.getToken());
        PreferencesStore.LoginConfig empty = PreferencesStore.getLoginbackInfo(app);
        assertNotNull(empty);
        assertEquals("", empty.getRefreshToken);

        MyAppFirstLoginPreferences.SharedPreferencesUtil sp = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app);
        assertEquals(false, sp.getData("is_first_start", false));
        sp.saveData("is_first_start", true);
        MyAppFirstLoginPreferences.SharedPreferencesUtil again = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app);
        assertEquals(true, again.getData("is_first_start", false));
    }
}
