/*
 * Shows the account login screen and drives three ways of logging in: account and password, a
 * silent re-login from a stored login response, and WeChat authorization. onCreate picks one of
 * several layouts from the build's customer-type constant, binds the views, routes their clicks to
 * onClick and registers with EventBus. onStart creates the loading dialog, adds watchers that save
 * the username and password on every keystroke, and may start autoLogin from the stored response.
 * Manual and WeChat login only run when mSelectAgreement is set. The WeChat authorization code
 * comes back later as an EventBus event, and Event sends it to the server. All three paths share
 * mLoadingDialog: each shows it before a network call, and each callback dismisses it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.DialogUtils;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;
import com.quarotec.androidp2pclientwithlt.utils.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.jaeger.library.StatusBarUtil;
import com.taobao.agoo.BaseNotifyClickActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for every view on the screen and for the popup rows, telling
 * them apart by view id in onClick. As the popup's dismiss listener it restores the window's alpha
 * when the popup closes.
 */
public class UsernameLoginActivity extends BaseNotifyClickActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener{

    private static final String TAG = "UsernameLoginActivity";

    StateButton btn_login;
    private Button bt_open;
    ResizableImageView pwd_eye;
    RelativeLayout toolbar_normal;
    Button main_toolbar_iv_left;
    Button main_toolbar_iv_right;
    TextView toolbar_title;
    EditText et_username;
    EditText et_password;
    TextView tv_pwd_forget;
    TextView tv_register;
    ImageView log_with_wechat;
    ImageView log_with_local;
    CheckBox cb_agreement_privacy;
    LinearLayout ll_agreement;
    TextView tv_user_agreement;
    TextView tv_privacy;
    LinearLayout select_country;
    TextView tv_select_country;

    View view;
    private Dialog mDialog;
    private Dialog mLoadingDialog;
    /**
     * Holds the body of the last push delivered to onMessage, which is then forwarded over
     * EventBus.
     */
    private String offLinePushStr;
    ToastUtils mToast;

    /**
     * Tracks whether the password is shown in plain text. The pwd_eye case in onClick flips it and
     * swaps the transformation method and the icon to match.
     */
    boolean mPwdVisible = false;
    /**
     * Gates manual and WeChat login. It is set by clicking the checkbox, by the prefill in
     * onResume and by onStart when a username is stored. A programmatic setChecked does not fire
     * onClick, so this flag does not always follow the checkbox.
     */
    boolean mSelectAgreement = false;
    /**
     * The first-launch privacy dialog built by differentAppDialog. It is kept so its window can be
     * sized after show.
     */
    private AgreementDialog dialog;
    /**
     * Null until openPopupWindow builds it. Each call that finds no popup showing replaces it with
     * a fresh instance.
     */
    private PopupWindow popupWindow;
    /**
     * Vertical offset passed to showAtLocation, which lifts the popup above the bottom edge by
     * this many pixels.
     */
    private int navigationHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets the shared toast helper once. The login failure callbacks use it later to show
        // error text.
        mToast = ToastUtils.getToastEmail();
        // Chooses the content view by comparing the build's customer-type constant, one branch per
        // variant. Every branch then looks up log_with_local and log_with_wechat again, because
        // those views come from whichever layout was just inflated.
        if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_FN)
        {
            setContentView(R.layout.activity_username_login_fncaihong);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW)
        {
            setContentView(R.layout.activity_username_login_greatwall);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_XDZHSH)
        {
            setContentView(R.layout.activity_username_login_diqiushuzi);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY)
        {
            setContentView(R.layout.activity_username_login_kjzy);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_HE) {
            setContentView(R.layout.activity_username_login_haier);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_PN){
            // This variant draws full screen. The flags are set before setContentView so the first
            // layout pass already covers the whole screen. On Android P and later, content may
            // also draw into a display cutout along the short edges.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            setContentView(R.layout.activity_username_login_pn);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }
        else {
            setContentView(R.layout.activity_username_login);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }

        // These ids are looked up in whatever layout was chosen, so every layout variant must
        // contain them. A missing one makes findViewById return null, and the setOnClickListener
        // calls below then throw.
        toolbar_normal = findViewById(R.id.id_toolbar_normal);
        main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_right = findViewById(R.id.main_toolbar_iv_right);
        toolbar_title = findViewById(R.id.toolbar_title);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        tv_pwd_forget = findViewById(R.id.tv_pwd_forget);
        tv_register = findViewById(R.id.tv_register);
        pwd_eye = findViewById(R.id.pwd_eye);
        btn_login = findViewById(R.id.btn_login);
        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_privacy = findViewById(R.id.tv_privacy);
        ll_agreement = findViewById(R.id.ll_agreement);
        cb_agreement_privacy = findViewById(R.id.cb_agreement_privacy);
        select_country = findViewById(R.id.select_country);
        tv_select_country = findViewById(R.id.tv_select_country);

        // Tints the status bar with the toolbar color, then switches it to light mode. The
        // existing comment there says this sets the status bar's text color.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);//设置状态栏字体颜色
        StatusBarUtil.hideFakeStatusBarView(this);
        // Registration is paired with unregister in onDestroy. It lets Event receive the
        // network-change and WeChat-callback messages while this activity exists.
        EventBus.getDefault().register(this);

        toolbar_title.setText(R.string.login);

        // The FN and GW variants keep the toolbar buttons as their layouts define them, and the
        // variant in the next branch only restyles the register link. Every other variant turns
        // the left button into a help-page link and the right button into a local-connection
        // label. Both get the same color and a size of 14sp.
        if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_FN || P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW)
        {
        }
        else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_HE){
            // Renders the register prompt with the last word underlined and colored, using inline
            // HTML.
            tv_register.setText(Html.fromHtml("还没有账号?  <u><font color=\"#0096e0\">注册</font></u>"));
        }
        else{
            main_toolbar_iv_left.setText(R.string.help_page);
            main_toolbar_iv_left.setTextColor(getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            main_toolbar_iv_left.setOnClickListener(this);
            main_toolbar_iv_right.setText(R.string.local_connection);
            main_toolbar_iv_right.setTextColor(getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            main_toolbar_iv_right.setOnClickListener(this);
        }

        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_pwd_forget.setOnClickListener(this);
        pwd_eye.setOnClickListener(this);
        cb_agreement_privacy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        select_country.setOnClickListener(this);

        // Builds a general dialog from its own layout, with a transparent window background, so
        // only the layout's drawn shape shows. It is not cancelable, so back and outside touches
        // do not close it.
        view = LayoutInflater.from(UsernameLoginActivity.this).inflate(R.layout.dialog_general, null);
        mDialog = new Dialog(this); //弹出的对话框，自定界面样式
        mDialog.setContentView(view);//设置对话框的内容为对话框的布局
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // Unchecking in code does not fire the OnClickListener, so mSelectAgreement keeps its
        // false initializer until the user clicks or the prefill in onStart or onResume sets it.
        cb_agreement_privacy.setChecked(false);
        // First pass on the WeChat button: it is hidden when the build flag disables WeChat login.
        // The block at the end of this method can override this.
        if(!P2PDefines.CwWeChatLoginEnable)
        {
            log_with_wechat.setVisibility(View.GONE);
        }
        // Shows the first-launch privacy dialog when needed. Declining it finishes this activity.
        judgeAppFirstLogin();
        et_username.setHint(R.string.login_phone_email);
        select_country.setVisibility(View.GONE);
        // Final say on the WeChat button. These customer types always hide it, and every other
        // type shows it only when the build flag is on. So the button is visible only when the
        // flag is on and the type is not in this list.
        if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_XDZHSH  || P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_PN ||
                P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY || P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_HE)
        {
            log_with_wechat.setVisibility(View.GONE);
        }
        else if(P2PDefines.CwWeChatLoginEnable)
        {
            log_with_wechat.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the is_first_start preference, which defaults to false. While it is false, the privacy
     * dialog is shown with the app name that matches the customer type, and unlisted types fall
     * back to the GW name. Only the dialog's accept button sets the preference to true, so a user
     * who never accepts sees the dialog on every launch.
     */
    private void judgeAppFirstLogin() {
        MyAppFirstLoginPreferences.SharedPreferencesUtil spUtils = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(this);
        boolean isFirstStart = (boolean) spUtils.getData("is_first_start", false);
        if (!isFirstStart) {
            if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_FN) {
                differentAppDialog(getString(R.string.app_name_chy), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
                differentAppDialog(getString(R.string.app_name_pro), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_XDZHSH) {
                differentAppDialog(getString(R.string.app_name_xdzhsh), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_PN) {
                differentAppDialog(getString(R.string.app_name_pn), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY) {
                differentAppDialog(getString(R.string.app_name_kjzy), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_VK) {
                differentAppDialog(getString(R.string.app_name_vk), spUtils);
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_HE) {
                differentAppDialog(getString(R.string.app_name_he), spUtils);
            }else {
                differentAppDialog(getString(R.string.app_name_gw), spUtils);
            }
        }
    }

    /*
*      单独app第一次登录，各自不同个性化提示
* */
    public void differentAppDialog(String appName, MyAppFirstLoginPreferences.SharedPreferencesUtil spUtils) {
        // The message is the welcome text, the app name and the privacy reminder joined together,
        // with the agreement titles made clickable by generateSp. Accepting stores true, so the
        // dialog is not shown again. Declining stores false and finishes the activity, so the next
        // launch asks again.
        dialog = new AgreementDialog(this, generateSp(getString(R.string.login_welcome_use) + appName + getString(R.string.login_privacy_remind)), null, getString(R.string.login_user_privacy)).setBtName(getString(R.string.login_user_privacy_agree), getString(R.string.login_user_privacy_disagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_ok:
                        spUtils.saveData("is_first_start", true);
                        break;
                    case R.id.tv_dialog_no:
                        spUtils.saveData("is_first_start", false);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog is shown first and its window attributes are changed afterwards. This makes
        // the window wrap its content and sit centered, and turning off cancel stops back and
        // outside touches from closing it.
        dialog.show();
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        if (dialog != null && dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            if (layoutParams != null) {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(layoutParams);
            }
        }
    }

    /*
*      网络不可用时，如有上次保存的用户名和密码则预填入
* */
    @Override
    protected void onResume() {
        // onResume runs after onStart, so when onStart has just marked the network unavailable,
        // the saved credentials are filled in on the same visit. Both fields must be non-empty.
        // The agreement is treated as already accepted, which lets the user press login without
        // ticking the box again.
        super.onResume();
        if(GlobalData.CURRENT_NET_WORK_UNAVAILABLE) {
            String phoneNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(UsernameLoginActivity.this);
            String password = PreferencesStoreCw.GetOwnerLoginPhonePwd(UsernameLoginActivity.this);
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
                et_username.setText(phoneNumber);
                et_password.setText(password);
                cb_agreement_privacy.setChecked(true);
                mSelectAgreement = true;
            }
        }
    }

    @Override
    public void onMessage(final Intent intent) {
        // The push may arrive off the main thread, so the work moves onto the UI thread. The body
        // is then forwarded as an EventBus message. This class's own Event handler has no case for
        // that message type.
        runOnUiThread(() -> {
            if (intent != null) {
                offLinePushStr = intent.getStringExtra("body");
                EventBus.getDefault().post(EventMsg.NewMsg(66337, offLinePushStr));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Made once, so a login still running when the screen comes back dismisses the shown one.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtils.createLoadingDialog(this,getString(R.string.tip_waitting));
        }
        // Puts the cursor at the end of any username already in the field.
        et_username.setSelection(et_username.getText().length());
        // Every change writes the whole username field to preferences, so the stored value always
        // matches what is typed. onStart and onResume read it back to prefill the field.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PreferencesStoreCw.SaveOwnerLoginPhoneNumber(UsernameLoginActivity.this,et_username.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same as the username watcher: every change writes the whole password field to
        // preferences as it is typed. onResume uses the stored value for its offline prefill.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PreferencesStoreCw.SaveOwnerLoginPhonePwd(UsernameLoginActivity.this,et_password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A stored username means the user has logged in before, so the agreement counts as
        // accepted. The announcement flag is cleared, the global agreement flag is set and the IoT
        // SDK helper is initialized. The setText calls also fire the watchers above, which write
        // the same values back to preferences.
        String phoneNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(UsernameLoginActivity.this);
        String password = PreferencesStoreCw.GetOwnerLoginPhonePwd(UsernameLoginActivity.this);
        if(!TextUtils.isEmpty(phoneNumber)){
            et_username.setText(phoneNumber);
            et_password.setText(password);
            cb_agreement_privacy.setChecked(true);
            PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(UsernameLoginActivity.this);
            cAppConfig.isAnouncementWillShow = false;
            PreferencesStore.SetAppConfig(UsernameLoginActivity.this, cAppConfig);
            GlobalData.isAgreementOk = true;
            mSelectAgreement = true;
            new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
            // Offline, the activity only records the global unavailable flag and shows a toast,
            // and onResume then fills the fields. Online, a stored login response starts
            // autoLogin, and an empty one returns before the loading dialog is shown.
            if(!SplashScreenActivity.isNetSystemUsable(this)) {
                GlobalData.CURRENT_NET_WORK_UNAVAILABLE = true;
                Toast.makeText(P2PApplication.getInstance(), getString(R.string.current_net_unavailable),Toast.LENGTH_SHORT).show();
            }
            else {
                String autoLoginInfo = PreferencesStoreCw.GetOwnerLoginInfo(UsernameLoginActivity.this);
                if(TextUtils.isEmpty(autoLoginInfo))
                {
                    return;
                }
                mLoadingDialog.show();
                autoLogin(autoLoginInfo);
            }
        }
    }

    /**
     * Re-logs in without a password. It parses the stored JSON into CwLoginResponse and sends its
     * refreshToken to RefreshTokenOnly. The fresh authCode that comes back is then passed to
     * LoginBusiness.authCodeLogin. The input must hold a data object with a refreshToken. Each
     * callback path ends by dismissing the loading dialog that onStart showed.
     */
    public void autoLogin(String respJsonStr)
    {
        final CwUserClient.CwLoginResponse resp = JSON.parseObject(respJsonStr, CwUserClient.CwLoginResponse.class);
        CwUserClient.getInstance().RefreshTokenOnly(resp.data.refreshToken, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The fresh response replaces the stored one inside this callback. All tokens
                // saved below come from it, not from the JSON passed in.
                final CwUserClient.CwLoginResponse resp = (CwUserClient.CwLoginResponse) response;
                LoginBusiness.authCodeLogin(resp.data.authCode, new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // Reads the app config, clears the announcement flag and writes the config
                        // back.
                        PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                        cAppConfig.isAnouncementWillShow = false;
                        PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cAppConfig);

                        // Saves the new auth code, the access and refresh tokens, the open id and
                        // the expiry values as the current login, for later screens to read.
                        PreferencesStore.LoginConfig cLoginConfig = new PreferencesStore.LoginConfig();
                        cLoginConfig.getAuthCode = resp.data.authCode;
                        cLoginConfig.getAccessToken = resp.data.accessToken;
                        cLoginConfig.getRefreshToken = resp.data.refreshToken;
                        cLoginConfig.getOpenId = resp.data.openId;
                        cLoginConfig.getExpiresIn = resp.data.expiresIn;
                        cLoginConfig.getExpiration = resp.data.expiration;
                        PreferencesStore.setLoginbackInfo(P2PApplication.getInstance(), cLoginConfig);
                        // The start uses the application context instead of this activity. Android
                        // requires FLAG_ACTIVITY_NEW_TASK for that, and this activity is not
                        // finished here.
                        Intent homeAct = new Intent(P2PApplication.getInstance(), HomeActivity.class);
                        homeAct.putExtra("ARG_FROM", "");
                        homeAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        P2PApplication.getInstance().startActivity(homeAct);
                        mLoadingDialog.dismiss();

                        // Asks CwUserClient for a token after moving to the home screen, and marks
                        // the user as logged in again.
                        CwUserClient.getInstance().getToken();
                        GlobalData.isLogout = false;
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        // On failure, the announcement flag is set back to true. Only code 500
                        // shows the server message; any other code just dismisses the dialog and
                        // leaves the user on this screen.
                        PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                        cAppConfig.isAnouncementWillShow = true;
                        PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cAppConfig);
                        if (code == 500) {
                            com.blankj.utilcode.util.ToastUtils.showShort(msg);
                        }

                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String msg) {

                // token 无效或过期
                if(errorCode==100000010||errorCode==100000005)
                {
                    // Only these two codes get the token-expired toast. Any other failure closes
                    // the dialog with no message.
                    Toast.makeText(getApplicationContext(), getString(R.string.token_expired),Toast.LENGTH_SHORT).show();
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Makes every occurrence of the user-agreement title and the privacy title in desc clickable.
     * Each search starts where the previous match ended. For example, a six-character title found
     * at index 10 gets a span over 10 to 16, and the next search starts at 16. Each span opens its
     * own protocol page when tapped.
     */
    private SpannableString generateSp(String desc) {
        String userAgreement = getString(R.string.login_user);
        String privacyAgreement = getString(R.string.login_privacy);
        SpannableString spannableString = new SpannableString(desc);
        int indexTo = 0;
        while (true) {
            int index = desc.indexOf(userAgreement, indexTo);
            if (index > -1) {
                indexTo = index + userAgreement.length();
                // Each match gets a new span instance. The text is blue_0 normally and the pressed
                // color when pressed, and the background is white in both states.
                spannableString.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0), getResources().getColor(R.color.btn_red2_pressed), getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                        intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userProtocol/990153b9d75e4306823261169f19a78f.html");
                        intent.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                        ActivityUtils.startActivity(intent);
                    }
                }, index, indexTo, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }
        // The privacy search starts again from the beginning of desc. The two titles can appear in
        // any order and each is found on its own.
        indexTo = 0;
        while (true) {
            int index = desc.indexOf(privacyAgreement, indexTo);
            if (index > -1) {
                indexTo = index + privacyAgreement.length();
                spannableString.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0), getResources().getColor(R.color.btn_red2_pressed), getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                        intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userPrivacy/990153b9d75e4306823261169f19a78f.html");
                        intent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                        ActivityUtils.startActivity(intent);
                    }
                }, index, indexTo, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }
        return spannableString;
    }

    /**
     * A ClickableSpan whose drawing follows the mIsPressed flag: text and background use the
     * pressed colors while it is true and the normal colors otherwise. The flag only changes
     * through setPressed. Underlining is off unless setIsNeedUnderline turns it on, which replaces
     * ClickableSpan's default underline. As an inner class, each instance holds a reference to
     * this activity.
     */
    public abstract class QMUITouchableSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private int mNormalBackgroundColor;
        private int mPressedBackgroundColor;
        private boolean mIsNeedUnderline = false;

        public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor,
                                 int pressedBackgroundColor) {
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mNormalBackgroundColor = normalBackgroundColor;
            mPressedBackgroundColor = pressedBackgroundColor;
        }

        public int getNormalBackgroundColor() {
            return mNormalBackgroundColor;
        }

        public void setNormalTextColor(int normalTextColor) {
            mNormalTextColor = normalTextColor;
        }

        public void setPressedTextColor(int pressedTextColor) {
            mPressedTextColor = pressedTextColor;
        }

        public int getNormalTextColor() {
            return mNormalTextColor;
        }

        public int getPressedBackgroundColor() {
            return mPressedBackgroundColor;
        }

        public int getPressedTextColor() {
            return mPressedTextColor;
        }

        public void setPressed(boolean isPressed) {
            mIsPressed = isPressed;
        }

        public boolean isPressed() {
            return mIsPressed;
        }

        public void setIsNeedUnderline(boolean isNeedUnderline) {
            mIsNeedUnderline = isNeedUnderline;
        }

        @Override
        public final void onClick(View widget) {
            // A click that reaches a view no longer attached to a window is dropped, so
            // onSpanClick only runs for a view still on screen.
            if (ViewCompat.isAttachedToWindow(widget)) {
                onSpanClick(widget);
            }
        }

        public abstract void onSpanClick(View widget);

        @Override
        public void updateDrawState(TextPaint ds) {
            // Called whenever the span text is drawn. The background color is set in both states,
            // so even an unpressed span paints its normal background.
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(mIsNeedUnderline);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable view on the screen and in the popup, dispatched by view
        // id. Ids with no case here fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;

            case R.id.btn_login:

                // Both fields are trimmed, and the hint colors are reset before validation. An
                // empty username or password stops here without any message.
                String userName = et_username.getText().toString().trim();
                String pwd = et_password.getText().toString().trim();
                et_username.setFocusable(true);
                et_password.setFocusable(true);
                et_username.setHintTextColor(getResources().getColor(R.color.blue_0));
                et_password.setHintTextColor(getResources().getColor(R.color.blue_0));

                if (TextUtils.isEmpty(userName)) {
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    break;

                }
                // Sets the weak-password flag unless the password is 8 to 64 letters, digits or
                // underscores and is not made only of digits, only of letters or only of
                // underscores. For example, "abcd1234" clears the flag, while "12345678" (all
                // digits) and "abc1" (too short) set it. Login goes ahead either way.
                if (!RegexUtils.isMatch("^(?![0-9]+$)(?![a-zA-Z]+$)(?![A-Za-z]+$)(?![_]+$)[0-9_A-Za-z]{8,64}$", pwd)) {
                    GlobalData.isPasswordWeak = true;
                }
                else{
                    GlobalData.isPasswordWeak = false;
                }
                // Login goes ahead only after the agreement has been accepted. Otherwise the
                // branch below shakes the agreement row and shows a reminder.
                if(mSelectAgreement){
                    mLoadingDialog.show();

                    // On success, the phone number is recorded globally, and the trimmed
                    // credentials are saved, which may differ from the untrimmed text the watchers
                    // stored. The offline flag is cleared and the home screen opens on top of this
                    // activity, which is not finished.
                    CwUserClient.getInstance().LoginWithAccount(userName, pwd, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            GlobalData.loginUserPhone = userName;
                            mLoadingDialog.dismiss();
                            //保存用户登录信息
                            PreferencesStoreCw.SaveOwnerLoginPhoneNumber(UsernameLoginActivity.this,userName);
                            PreferencesStoreCw.SaveOwnerLoginPhonePwd(UsernameLoginActivity.this,pwd);

                            GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;
                            Intent intent = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                            intent.putExtra("ARG_FROM", UsernameLoginActivity.class.getName());
                            ActivityUtils.startActivity(intent);
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // On failure, the announcement flag is set back to true. Error code -1
                            // shows the network-error text, and any other code shows the server
                            // message followed by the code in brackets.
                            Log.d(TAG,"fail error:"+errorCode+";msg:"+msg);
                            PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            cAppConfig.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cAppConfig);
                            mLoadingDialog.dismiss();
                            if (errorCode == -1) {//网络错误
                                mToast.ToastShow(UsernameLoginActivity.this, null, getString(R.string.log_fail) + "[" + getString(R.string.login_network_error) + "]");
                            } else {
                                mToast.ToastShow(UsernameLoginActivity.this, null, getString(R.string.log_fail) + msg + "[" + errorCode + "]");
                            }
                        }
                    });
                }
                else{
                    // Shakes the agreement row and shows a toast asking the user to accept it. The
                    // WeChat case does the same.
                    Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
                    ll_agreement.startAnimation(shake);
                    com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }

                break;

            case R.id.tv_register:
                ActivityUtils.startActivity(AccountRegisterActivity.class);

                break;

            case R.id.tv_pwd_forget:
                ActivityUtils.startActivity(ModifyPasswordActivity.class);
                break;

            case R.id.pwd_eye:
                // The length is read before the transformation changes, because
                // setTransformationMethod moves the cursor. setSelection(len) then puts it back at
                // the end.
                mPwdVisible = !mPwdVisible;
                int len = et_password.length();

                if (mPwdVisible) {
                    Log.d(TAG, "show pwd");
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_visible);
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_invisible);
                }

                et_password.setSelection(len);

                break;
            // CompoundButton toggles its checked state before calling the click listener, so
            // isChecked already shows the new state. Checking sets the flags and initializes the
            // IoT SDK helper again on every check. Unchecking only clears the local gate and
            // leaves GlobalData.isAgreementOk set.
            case R.id.cb_agreement_privacy:
                if (cb_agreement_privacy.isChecked()) {
                    PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(this);
                    cAppConfig.isAnouncementWillShow = false;
                    PreferencesStore.SetAppConfig(this, cAppConfig);
                    GlobalData.isAgreementOk = true;
                    mSelectAgreement = true;
                    new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
                } else {
                    mSelectAgreement = false;
                }
                break;

            // Opens the same user-agreement page and title as the clickable span built in
            // generateSp.
            case R.id.tv_user_agreement:
                Intent intent = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userProtocol/990153b9d75e4306823261169f19a78f.html");
                intent.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                ActivityUtils.startActivity(intent);
                break;

            // Opens the same privacy page and title as the privacy span built in generateSp.
            case R.id.tv_privacy:
                Intent privacy_intent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                privacy_intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userPrivacy/990153b9d75e4306823261169f19a78f.html");
                privacy_intent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                ActivityUtils.startActivity(privacy_intent);
                break;

            case R.id.main_toolbar_iv_left:
                ActivityUtils.startActivity(new Intent(this, HelpPageWebViewActivity.class));
                break;

            // The local-camera path skips account login. It marks the agreement as accepted
            // globally even if the checkbox was never ticked.
            case R.id.log_with_local:
                GlobalData.isAgreementOk = true;
                ActivityUtils.startActivity(LocalCamConnectionTipActivity.class);
                break;

            case R.id.log_with_wechat:
                //wechat login
                if(mSelectAgreement){
                    // Without the WeChat app installed, a toast is shown and the click ends. When
                    // it is installed, the authorization request goes out with the user-info
                    // scope. The resulting code comes back through the WeChat callback case in
                    // Event.
                    if (!P2PApplication.mWxApi.isWXAppInstalled()) {
                        com.blankj.utilcode.util.ToastUtils.showShort(R.string.tip_no_weixin);
                        return;
                    }
                    // 发送授权登录信息
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_login";
                    P2PApplication.mWxApi.sendReq(req);
                }
                else {
                    Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
                    ll_agreement.startAnimation(shake);
                    com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Returns early if a popup is already showing. Otherwise it builds a new one, full width and
     * as tall as its content, and anchors it at the bottom. It takes focus, and touches outside
     * close it. A background drawable is set, which older PopupWindow versions need before outside
     * touches dismiss it. The window is dimmed to half until onDismiss restores it.
     */
    private void openPopupWindow(View v) {
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_layout, null);
        popupWindow = new PopupWindow(popupView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0,navigationHeight);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(popupView);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Sends the three popup rows to this activity's onClick. There, only the tv_cancel case has
     * its own code, and it dismisses the popup.
     */
    private void setOnPopupViewClick(View popupView) {
        TextView tvEarthCn = popupView.findViewById(R.id.tv_earth_cn);
        TextView tvEarthGlobal = popupView.findViewById(R.id.tv_earth_other);
        TextView tvCancel = popupView.findViewById(R.id.tv_cancel);

        tvEarthCn.setOnClickListener(this);
        tvEarthGlobal.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }


    /**
     * Changes the alpha of the activity's whole window, from 0 (transparent) to 1 (opaque). The
     * popup uses it to dim the screen behind itself.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Restores full opacity after openPopupWindow dimmed the window to 0.5.
        setBackgroundAlpha(1);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no EventBus message reaches this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg _Msg) {
        // Handles only the two message types below, on the main thread. Any other type is ignored.
        switch (_Msg._msg_type) {

            // 网络可用状态变化
            case 257:
                try {
                    // Expects a Boolean body. Any other body type throws a ClassCastException,
                    // which is caught and printed. In both cases the message is only logged.
                    if ((boolean) _Msg._msg_body) {
                        Log.d(TAG, "Event:NETWORK_AVAILABLE_CHANGE");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 微信授权登录回调
            case 12292:
                try {
                    // The body is taken as the WeChat authorization code. The loading dialog stays
                    // up until wechatLogin calls back.
                    String code = (String) _Msg._msg_body;
                    mLoadingDialog.show();

                    CwUserClient.getInstance().wechatLogin(code, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            mLoadingDialog.dismiss();
                            // A bind-pre response only writes a log line. Any other success opens
                            // the home screen and finishes this activity, unlike the account login
                            // path, which leaves it running.
                            if(response instanceof CwUserClient.CwWechatBindPreResponse){
                                Log.d(TAG, "go to bind phone page");
                            }
                            else {
                                Log.d(TAG, "wechatLogin success");
                                Intent intent = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                                intent.putExtra("ARG_FROM", UsernameLoginActivity.class.getName());
                                ActivityUtils.startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            mLoadingDialog.dismiss();
                            // For this code, the error toast is shown and the bind-phone screen
                            // opens. It receives the authorization code and an app-id key chosen
                            // by customer type, with unlisted types getting the default key. Code
                            // 100102010 produces no toast, and every other code shows the message
                            // and code.
                            if(errorCode==100102008){
                                mToast.ToastShow(UsernameLoginActivity.this, null, getString(R.string.log_fail) + msg + "["+errorCode+"]");
                                Intent intent = new Intent(UsernameLoginActivity.this, WechatBindPhoneActivity.class);
                                intent.putExtra("ARG_WECHAT_CODE", code);
                                if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO)
                                {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_DEFAULT");
                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_FN)
                                {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_FN");
                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW)
                                {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_GW");
                                }
                                else
                                {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_DEFAULT");
                                }
                                ActivityUtils.startActivity(intent);
                            }
                            else if(errorCode!=100102010){
                                mToast.ToastShow(UsernameLoginActivity.this, null, getString(R.string.log_fail) + msg + "["+errorCode+"]");
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any exception thrown while starting the WeChat login, including a body that
                    // is not a String, is printed here. In that case the loading dialog may still
                    // be showing.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing the activity, so the
        // login screen is still there when the user returns. Other keys return false without
        // calling super, so the activity does no default handling for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

}
