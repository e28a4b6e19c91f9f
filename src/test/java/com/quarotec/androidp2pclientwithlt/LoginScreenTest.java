/*
 * Robolectric tests drive UsernameLoginActivity through its first-start agreement dialog, the
 * login button's checks, password and automatic login against CloudStubServer, its links to other
 * screens, EventBus messages and the back key. Each test opens the screen with open(), which
 * records the controller so that closeScreens destroys it afterwards. Started screens are read
 * with next(), which idles the main looper once, or with waitForStart(), which polls for starts
 * that follow a network answer. Many checks read the static GlobalData flags and the saved
 * preferences, because the screen reports what it did through them as well as through its views.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.PlatformSession;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;

import cloudstub.CloudStubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends AppTestBase {
    /**
     * Every controller built by open() is kept here, so each screen is destroyed after the test
     * even when an assertion fails partway through.
     */
    private final List<ActivityController<UsernameLoginActivity>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<UsernameLoginActivity> c : screens) {
            c.destroy();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MyAppFirstLoginPreferences.SharedPreferencesUtil firstStart() {
        return MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app());
    }

    /**
     * With agreedBefore, "is_first_start" is saved as true before the screen is built. The
     * first-start test shows this is the state left by tapping OK, so no agreement dialog appears.
     * With false, the flag is left as the test found it. setup() takes the activity through
     * create, start and resume, so anything it does on starting has already run when this returns.
     */
    private UsernameLoginActivity open(boolean agreedBefore, Intent intent) {
        if (agreedBefore) {
            firstStart().saveData("is_first_start", true);
        }
        ActivityController<UsernameLoginActivity> c = Robolectric.buildActivity(UsernameLoginActivity.class, intent);
        screens.add(c.setup());
        return c.get();
    }

    private UsernameLoginActivity open() {
        return open(true, null);
    }

    /**
     * Idling first lets any start the screen posted to the main looper take place. The call then
     * removes and returns the oldest started intent, or null when nothing was started, so each
     * start can be read only once.
     */
    private static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The one-element array lets the lambda pass out the intent it took. getNextStartedActivity
     * removes the intent it returns, so the check cannot simply call it a second time.
     */
    private static Intent waitForStart() {
        Intent[] got = new Intent[1];
        waitFor("a started screen", () -> (got[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Compares full class names, so a same-named class from another package fails.
     */
    private static void assertOpens(Class<?> screen, Intent i) {
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    /* the text of the latest toast, also when utilcodex put it in a view of its own */
    static String lastToast() {
        // The looper is idled first so that a toast posted to it has been shown before it is read.
        // With no toast at all, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String s = ShadowToast.getTextOfLatestToast();
        // Falls back to the message view only when the plain text is empty and the toast has a
        // view. A view without that id gives null.
        if (TextUtils.isEmpty(s) && t.getView() != null) {
            TextView tv = t.getView().findViewById(android.R.id.message);
            s = tv == null ? null : tv.getText().toString();
        }
        return s;
    }

    private static void waitForToast(String text) {
        // The comparison is text.equals(...), so a null from lastToast keeps the wait going
        // instead of throwing.
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /**
     * setText fires each field's text listeners, and typingSavesAccountAndPassword shows that
     * these save the values straight away.
     */
    private static void fill(UsernameLoginActivity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.et_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(pwd);
    }

    private static AgreementDialog agreementDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null both when the latest dialog is some other kind and when an agreement dialog was
        // shown and then closed.
        return d instanceof AgreementDialog && d.isShowing() ? (AgreementDialog) d : null;
    }

    /* a login made before this start: account, password and the login answer saved; gives its refresh token */
    private static String loggedInBefore() {
        // Initializes with the init helper on the test application, then logs in with ACCOUNT and
        // PASSWORD through CwUserClient. await() gives the answer, whose refresh token is returned
        // so tests can compare it later.
        new AliIOTInitHelper().onCreate(app());
        CwUserClientTest.Answer a = new CwUserClientTest.Answer();
        CwUserClient.getInstance().LoginWithAccount(ACCOUNT, PASSWORD, a);
        String refresh = a.await().login().refreshToken;
        PreferencesStoreCw.SaveOwnerLoginPhoneNumber(app(), ACCOUNT);
        PreferencesStoreCw.SaveOwnerLoginPhonePwd(app(), PASSWORD);
        PreferencesStore.setLoginbackInfo(app(), new PreferencesStore.LoginConfig());
        return refresh;
    }

    @Test
    public void firstStartAgreementDialog() {
        UsernameLoginActivity a = open(false, null);
        AgreementDialog d = agreementDialog();
        assertNotNull(d);
        String text = ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString();
        assertTrue(text, text.startsWith(a.getString(R.string.login_welcome_use) + a.getString(R.string.app_name_he)));
        // Declining closes the dialog, finishes the screen and stores false. The flag is read with
        // a default of true, so a missing key would fail the check.
        d.findViewById(R.id.tv_dialog_no).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        assertEquals(false, firstStart().getData("is_first_start", true));

        open(false, null);
        d = agreementDialog();
        d.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(d.isShowing());
        // Read with a default of false, so only a stored true passes.
        assertEquals(true, firstStart().getData("is_first_start", false));
        // The reset stops agreementDialog() from finding the earlier dialog. The third open,
        // without agreedBefore, then shows no dialog because it reads the true that OK stored.
        ShadowDialog.reset();
        assertFalse(open(false, null).isFinishing());
        assertNull(agreementDialog());
    }

    @Test
    public void loginButtonGuards() {
        UsernameLoginActivity a = open();
        // Neither an empty account nor a password made only of spaces gets past the first checks:
        // there is no toast and no animation on the agreement row.
        fill(a, "", PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        fill(a, ACCOUNT, "  ");
        a.findViewById(R.id.btn_login).performClick();
        assertNull(lastToast());
        assertNull(a.findViewById(R.id.ll_agreement).getAnimation());

        // With both fields filled but the agreement box unticked, the row animates, the toast asks
        // for agreement and nothing is started.
        fill(a, ACCOUNT, PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        assertNotNull(a.findViewById(R.id.ll_agreement).getAnimation());
        waitForToast(a.getString(R.string.login_agree_user_privacy));
        assertNull(next());
    }

    @Test
    public void passwordWeakRule() {
        UsernameLoginActivity a = open();
        String[][] cases = {{"ab_12345", "false"}, {"12345678", "true"}, {"abcdefgh", "true"}, {"ab_1", "true"},
                {"abc-12345", "true"}};
        for (String[] c : cases) {
            fill(a, ACCOUNT, c[0]);
            // The flag is set to the opposite of the expected answer before each click, which
            // proves the click itself wrote it. In this table only "ab_12345" counts as not weak.
            // Digits only, letters only, the four-character "ab_1" and "abc-12345" with its hyphen
            // all count as weak.
            GlobalData.isPasswordWeak = !Boolean.parseBoolean(c[1]);
            a.findViewById(R.id.btn_login).performClick();
            assertEquals(c[0], Boolean.parseBoolean(c[1]), GlobalData.isPasswordWeak);
        }
    }

    @Test
    public void tickingAgreementSavesAndStartsPlatform() throws Exception {
        // sHost is cleared by reflection before the screen opens, so a value left by an earlier
        // test cannot carry into the isInitialized check.
        Field host = PlatformSession.class.getDeclaredField("sHost");
        host.setAccessible(true);
        host.set(null, null);
        UsernameLoginActivity a = open();
        // One tap on the box clears isAnouncementWillShow in the saved app config, sets
        // isAgreementOk and leaves PlatformSession initialized.
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        assertFalse(PreferencesStore.GetAppConfig(a).isAnouncementWillShow);
        assertTrue(GlobalData.isAgreementOk);
        assertTrue(PlatformSession.isInitialized());
    }

    @Test
    public void loginWithRightPassword() {
        UsernameLoginActivity a = open();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        // The fields are cleared first, and the account is then typed with a leading space. The
        // saved account and loginUserPhone both equal ACCOUNT without the space, so the screen
        // drops it before use.
        fill(a, "", "");
        fill(a, " " + ACCOUNT, PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        Intent i = waitForStart();
        assertOpens(HomeActivity.class, i);
        assertEquals(UsernameLoginActivity.class.getName(), i.getStringExtra("ARG_FROM"));
        assertEquals(ACCOUNT, PreferencesStoreCw.GetOwnerLoginPhoneNumber(a));
        assertEquals(PASSWORD, PreferencesStoreCw.GetOwnerLoginPhonePwd(a));
        assertEquals(ACCOUNT, GlobalData.loginUserPhone);
    }

    @Test
    public void loginFailuresToastWhy() {
        UsernameLoginActivity a = open();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        fill(a, ACCOUNT, "abc99999");
        a.findViewById(R.id.btn_login).performClick();
        // The toast joins the log_fail text with the server's message and its code in brackets.
        // After the failure isAnouncementWillShow stays true and the owner login info stays empty.
        waitForToast(a.getString(R.string.log_fail) + "wrong account or password[100000003]");
        assertTrue(PreferencesStore.GetAppConfig(a).isAnouncementWillShow);
        assertEquals("", PreferencesStoreCw.GetOwnerLoginInfo(a));

        // With the stub server stopped, even the right password gives log_fail followed by
        // login_network_error in brackets, and no screen opens.
        CloudStubServer.stop();
        fill(a, ACCOUNT, PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        waitForToast(a.getString(R.string.log_fail) + "[" + a.getString(R.string.login_network_error) + "]");
        assertNull(next());
    }

    @Test
    public void autoLoginWithSavedAccount() {
        // There is no typing or clicking here: opening the screen with a saved login is enough to
        // reach HomeActivity. Afterwards the refresh token equals the one from the earlier login,
        // the access token matches the saved owner token, and an auth code is present.
        String oldRefresh = loggedInBefore();
        UsernameLoginActivity a = open();
        Intent i = waitForStart();
        assertOpens(HomeActivity.class, i);
        PreferencesStore.LoginConfig cfg = PreferencesStore.getLoginbackInfo(a);
        assertEquals(oldRefresh, cfg.getRefreshToken);
        assertEquals(PreferencesStoreCw.GetOwnerLoginToken(a), cfg.getAccessToken);
        assertFalse(TextUtils.isEmpty(cfg.getAuthCode));
        assertFalse(PreferencesStore.GetAppConfig(a).isAnouncementWillShow);
    }

    @Test
    public void autoLoginWithRefusedToken() {
        loggedInBefore();
        // Once the server refuses the account's tokens, the screen toasts token_expired, empties
        // the owner login info and starts nothing.
        CloudStubServer.revokeTokens(ACCOUNT);
        UsernameLoginActivity a = open();
        waitForToast(a.getString(R.string.token_expired));
        assertEquals("", PreferencesStoreCw.GetOwnerLoginInfo(a));
        assertNull(next());
    }

    @Test
    public void startWithoutNetworkFillsFields() {
        loggedInBefore();
        // With no active network at start, the screen sets CURRENT_NET_WORK_UNAVAILABLE and
        // toasts. It fills both fields and ticks the agreement box from the saved login, and does
        // not log in.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UsernameLoginActivity a = open();
        assertTrue(GlobalData.CURRENT_NET_WORK_UNAVAILABLE);
        assertEquals(a.getString(R.string.current_net_unavailable), lastToast());
        assertEquals(ACCOUNT, ((EditText) a.findViewById(R.id.et_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) a.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_agreement_privacy)).isChecked());
        assertNull(next());
    }

    @Test
    public void typingSavesAccountAndPassword() {
        UsernameLoginActivity a = open();
        // Typing alone, with no click, saves both values.
        fill(a, "13900000000", "pw123456");
        assertEquals("13900000000", PreferencesStoreCw.GetOwnerLoginPhoneNumber(a));
        assertEquals("pw123456", PreferencesStoreCw.GetOwnerLoginPhonePwd(a));
    }

    @Test
    public void passwordEyeShowsAndHides() {
        UsernameLoginActivity a = open();
        EditText pwd = a.findViewById(R.id.et_password);
        ImageView eye = a.findViewById(R.id.pwd_eye);
        pwd.setText(PASSWORD);
        // The caret is placed at 2 and later at 0 before the taps, yet both times it ends at the
        // end of the password. Each toggle therefore moves it there wherever it was. The eye image
        // follows the mode, showing eye_visible while the text is readable.
        pwd.setSelection(2);
        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.eye_visible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(PASSWORD.length(), pwd.getSelectionStart());
        pwd.setSelection(0);
        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_invisible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(PASSWORD.length(), pwd.getSelectionEnd());
    }

    @Test
    public void linksOpenTheirScreens() {
        UsernameLoginActivity a = open(false, null);
        TextView content = agreementDialog().findViewById(R.id.tv_dialog_content);
        // The dialog text holds exactly two clickable spans. The span whose covered text equals
        // login_user opens the user protocol, and the other opens the privacy protocol.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan s : spans) {
            Spanned text = (Spanned) content.getText();
            boolean user = a.getString(R.string.login_user).contentEquals(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)));
            s.onClick(content);
            if (user) {
                assertProtocol(next(), UserProtocolActivity.class, "userProtocol", a.getString(R.string.login_user_title));
            } else {
                assertProtocol(next(), UserPrivacyProtocolActivity.class, "userPrivacy", a.getString(R.string.login_privacy_title));
            }
        }

        // Each link on the screen is checked with next() straight after its click, so each click
        // must start exactly its own screen.
        a.findViewById(R.id.tv_register).performClick();
        assertOpens(AccountRegisterActivity.class, next());
        a.findViewById(R.id.tv_pwd_forget).performClick();
        assertOpens(ModifyPasswordActivity.class, next());
        a.findViewById(R.id.tv_user_agreement).performClick();
        assertProtocol(next(), UserProtocolActivity.class, "userProtocol", a.getString(R.string.login_user_title));
        a.findViewById(R.id.tv_privacy).performClick();
        assertProtocol(next(), UserPrivacyProtocolActivity.class, "userPrivacy", a.getString(R.string.login_privacy_title));
        a.findViewById(R.id.log_with_local).performClick();
        assertOpens(LocalCamConnectionTipActivity.class, next());
    }

    /**
     * ARG_URL only has to contain urlPart, not equal it. The URL is the failure message, so a
     * mismatch shows the actual URL.
     */
    private static void assertProtocol(Intent i, Class<?> screen, String urlPart, String title) {
        assertOpens(screen, i);
        assertTrue(i.getStringExtra("ARG_URL"), i.getStringExtra("ARG_URL").contains(urlPart));
        assertEquals(title, i.getStringExtra("ARG_TITLE"));
    }

    @Test
    public void wechatAuthCodeLogsIn() {
        UsernameLoginActivity a = open();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        // Message type 12292 carries the auth code as its body. For the first code the screen
        // opens WechatBindPhoneActivity with that code and "WECHAT_APP_ID_DEFAULT" as the open id,
        // and stays open. For the second code it opens HomeActivity and finishes.
        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-9999"));
        Intent i = waitForStart();
        assertOpens(WechatBindPhoneActivity.class, i);
        assertEquals("wx-code-9999", i.getStringExtra("ARG_WECHAT_CODE"));
        assertEquals("WECHAT_APP_ID_DEFAULT", i.getStringExtra("ARG_WECHAT_OPENID"));
        assertFalse(a.isFinishing());

        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-0001"));
        i = waitForStart();
        assertOpens(HomeActivity.class, i);
        assertEquals(UsernameLoginActivity.class.getName(), i.getStringExtra("ARG_FROM"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushClickPostsItsBody() {
        // The catcher is registered before the screen opens, so a message posted during creation
        // is caught. It is unregistered in finally so it receives nothing in later tests. The
        // "body" extra has to come out as exactly one message of type 66337 carrying that body
        // unchanged.
        Events catcher = new Events();
        EventBus.getDefault().register(catcher);
        try {
            open(true, new Intent(app(), UsernameLoginActivity.class).putExtra("body", "{\"content\":\"x\"}"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals(1, catcher.got.size());
        assertEquals(66337, catcher.got.get(0)._msg_type);
        assertEquals("{\"content\":\"x\"}", catcher.got.get(0)._msg_body);
    }

    @Test
    public void backMovesTaskToBack() {
        UsernameLoginActivity a = open();
        // The back key is consumed: the task moves to the back while the screen stays unfinished.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }
}
