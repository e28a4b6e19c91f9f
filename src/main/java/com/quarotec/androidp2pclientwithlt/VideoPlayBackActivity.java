/*
 * Hosts a two-tab playback screen. It reads device and playback settings from the launching Intent
 * and login data from stored preferences, then builds a two-entry fragment list and shows one
 * entry in the container chosen by the tab layout. Index 0 is always the cloud playback fragment;
 * index 1 is one of three SD-card fragments, chosen by the D40 flag first and then the gun-ball
 * flag. The default tab depends on the purchased-cloud flag, and later tab taps go through the
 * same switchFragment path. Toolbar buttons and the back key switch between portrait and
 * landscape, reading the public flags isInFullScreen and onViewAnimate.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.CustomView.VideoBackTabsLayout;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class VideoPlayBackActivity extends BaseActivity implements View.OnClickListener {
    String openId;
    String accessToken;
    private static final String TAG = "LT_CloudPlayback";
    /**
     * Intent extra keys shared with callers; initData reads the ones this screen uses, each with
     * its own default for a missing extra.
     */
    public static final String ARG_REPLAY_SPEED = "ARG_REPLAY_SPEED";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";//p2p密码
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";//p2p用户名
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";//播放窗口标题
    public static final String ARG_TITLE = "ARG_TITLE";//标题
    public static final String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";//通道
    public static final String ARG_D_FOUR_ZERO = "ARG_D_FOUR_ZERO";//是否是D40 版本
    public static final String ARG_BUY_CLOUD = "ARG_BUY_CLOUD";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";//设备uid
    public static final String ARG_DEVICE_CLOUD_STATE = "ARG_DEVICE_CLOUD_STATE";//云空间状态
    public static final String ARG_CLOUD_STATE = "ARG_CLOUD_STATE";
    public static final String ARG_GID = "ARG_GID";
    public static final String ARG_GUN_BALL = "ARG_GUN_BALL";//是否是枪球
    public static final String ARG_TIME_ZONE = "ARG_TIME_ZONE";//枪球时区
    public static final String ARG_WANT_PLAY_TIME= "ARG_WANT_PLAY_TIME";//指定播放时间
    public static final String ARG_SERIAL_ID_GUN = "ARG_SERIAL_ID_GUN";//枪生uid
    public static final String ARG_SERIAL_ID_MAIN = "ARG_SERIAL_ID_MAIN";//球生uid

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    Typeface mIconfont;
    VideoBackTabsLayout customVideoTabLayout;
    private int channel;//防区通道
    private boolean isD40;//是否是D40 版本
    private boolean isBuyCloud;//是否购买过云存储
    private String mTitle;//标题
    /**
     * Decides whether the back button and back key return to portrait or close the screen; this
     * class reads it but never assigns it after initialization.
     */
    public boolean isInFullScreen = false;
    /**
     * Holds exactly two entries after initFragments, indexed by tab position, so switchFragment
     * only accepts 0 or 1.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    private LT_CloudPlaybackFragment lt_cloudPlaybackFragment;
    private LTSDCardPlaybackFragment ltsdCardPlaybackFragment;
    private LTSDCardPlaybackD40Fragment ltsdCardPlaybackD40Fragment;
    private LTSDCardPlaybackGunBallFragment ltsdCardPlaybackGunBallFragment;
    private int isCloudState;//云存服务

    private boolean isGunBall;//是否枪球
    private long wantPlayTime;//指定播放时间
    private String mGunGid;//枪生uid
    private String mMainUid;//球生uid
    private String mDevName;//设备名
    public String mGid;//设备uid
    private String mPk;//p2p密码
    private String mDn;//p2p用户名
    private int timeZone;//枪球设备时区
    private int mCurrentSelectIndex;

    /**
     * While true, the back key in full screen is consumed without requesting a rotation.
     */
    public boolean onViewAnimate=false;//是否正在动画过程中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_back);
        ButterKnife.bind(this);
        // Colors the status bar with the toolbar background, switches to dark status icons for the
        // light bar, then hides the helper view the library adds.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);
        //禁止睡眠
        setKeepScreenOn();
        // Both toolbar buttons draw their icons as glyphs from this font, so the icon string
        // resources set below only render correctly after setTypeface.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        mTitle=getIntent().getStringExtra(VideoPlayBackActivity.ARG_PLAY_TITLE);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_right.setText(R.string.icon_fullscreen);

        // Must run before initFragments and the default-tab choice, because both read isD40,
        // isGunBall and isBuyCloud from the fields set here.
        initData();
        Log.d(TAG, "onCreate:传递过来的设备枪球：" + isGunBall);

        if (channel < 0) {
            toolbar_title.setText(mTitle);
        } else {
            toolbar_title.setText(mTitle);
        }

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);
        customVideoTabLayout=findViewById(R.id.customVideoTabLayout);
        // Fills the list before the first switchFragment call; on an empty list fragments.get
        // would throw IndexOutOfBoundsException.
        initFragments();
        //根据是否购买云存储选择默认页面
        if (isBuyCloud){
            customVideoTabLayout.setCurrentIndex(0);
            switchFragment(0);
        }else{
            customVideoTabLayout.setCurrentIndex(1);
            switchFragment(1);
        }
        // Registered after the default page is shown; each later tap passes its position straight
        // to switchFragment.
        customVideoTabLayout.setTabSelect(new VideoBackTabsLayout.ITabSelect() {
            @Override
            public void onTabSelect(int pos) {
                switchFragment(pos);
            }
        });

        // Only the tab highlight is cleared; the fragment chosen above stays in the container.
        if (isGunBall) {
            //枪球设备取消tab选中状态
            customVideoTabLayout.cancelSelect();
        }

    }

    private void initData() {
        // The open id and access token from the stored login are used only to build the cloud
        // introduction URL.
        PreferencesStore.LoginConfig loginConfig = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance());
        openId = loginConfig.getOpenId;
        accessToken = loginConfig.getAccessToken;
        // Missing extras give channel, cloud state and time zone -1, a play time of 0, booleans
        // false and strings null.
        channel = getIntent().getIntExtra(VideoPlayBackActivity.ARG_PLAY_CHANNEL, -1);
        isD40 = getIntent().getBooleanExtra(VideoPlayBackActivity.ARG_D_FOUR_ZERO, false);
        isBuyCloud= getIntent().getBooleanExtra(VideoPlayBackActivity.ARG_BUY_CLOUD, false);
        isCloudState = getIntent().getIntExtra(VideoPlayBackActivity.ARG_DEVICE_CLOUD_STATE, -1);

        mGid = getIntent().getStringExtra(VideoPlayBackActivity.ARG_SERIAL_ID);
        mPk = getIntent().getStringExtra(VideoPlayBackActivity.ARG_PLAY_PASSWORD);
        mDn = getIntent().getStringExtra(VideoPlayBackActivity.ARG_PLAY_USERNAME);
        mDevName = getIntent().getStringExtra(VideoPlayBackActivity.ARG_PLAY_TITLE);
        timeZone = getIntent().getIntExtra(VideoPlayBackActivity.ARG_TIME_ZONE, -1);
        //枪球参数
        mGunGid = getIntent().getStringExtra(VideoPlayBackActivity.ARG_SERIAL_ID_GUN);
        mMainUid= getIntent().getStringExtra(VideoPlayBackActivity.ARG_SERIAL_ID_MAIN);
        isGunBall = getIntent().getBooleanExtra(VideoPlayBackActivity.ARG_GUN_BALL, false);
        wantPlayTime = getIntent().getLongExtra(VideoPlayBackActivity.ARG_WANT_PLAY_TIME, 0);
    }

    /**
     * Clearing first keeps the list at two entries if this runs again; all four fragments are
     * created, but only two are added.
     */
    private void initFragments() {
        fragments.clear();
        ltsdCardPlaybackFragment = new LTSDCardPlaybackFragment();
        lt_cloudPlaybackFragment = new LT_CloudPlaybackFragment();
        ltsdCardPlaybackD40Fragment=new LTSDCardPlaybackD40Fragment();
        ltsdCardPlaybackGunBallFragment=new LTSDCardPlaybackGunBallFragment();
        fragments.add(lt_cloudPlaybackFragment);
        // D40 takes priority: if both isD40 and isGunBall are true, the D40 SD-card fragment fills
        // index 1.
        if (isD40) {
            fragments.add(ltsdCardPlaybackD40Fragment);
        } else if(isGunBall) {
            fragments.add(ltsdCardPlaybackGunBallFragment);
        }else{
            fragments.add(ltsdCardPlaybackFragment);
        }
    }

    private void switchFragment(int index) {
        // replace removes whatever fragment is in flContainer before adding the chosen one, while
        // the list keeps the instances for reuse; commit only schedules the change and throws
        // IllegalStateException after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragments.get(index)).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                // In full screen, the left button only rotates back to portrait; otherwise it
                // closes the screen.
                if (isInFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            case R.id.main_toolbar_iv_right:
                // Requests landscape without checking the current orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Any view with this id that uses this activity as its click listener returns to
            // portrait.
            case R.id.fullscreen_minimize:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
        }
    }

    /**
     * true hides the toolbar and the tab strip together; false shows both again.
     */
    public void updateControl(boolean bHide) {
        if (bHide == true) {
            toolbar_normal.setVisibility(View.GONE);
            customVideoTabLayout.setVisibility(View.GONE);
        } else {
            toolbar_normal.setVisibility(View.VISIBLE);
            customVideoTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //全屏时返回键先退出全屏
                if (isInFullScreen) {
                    // Back is consumed even while an animation runs, so the screen is never closed
                    // while in full screen.
                    if (!onViewAnimate) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    return true;
                }
                break;
            // Returning true stops the default volume handling from running as well.
            case KeyEvent.KEYCODE_VOLUME_UP://增加设备音量
                SystemInfoUtil.adjustMediaVolumeValue(VideoPlayBackActivity.this, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN://减少设备音量
                SystemInfoUtil.adjustMediaVolumeValue(VideoPlayBackActivity.this, false);
                return true;
        }
        // Other keys, and back outside full screen, fall through to the default handling, which
        // finishes the activity on back.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转至云存储介绍页面
     */
    private void IntentCloudIntroductionPage(){
        // Joins password and username with "@"; for example, "a" and "b" give "a@b".
        String deviceId=mPk+"@"+mDn;

        // Built from the stored login fields and the device extras; a null field appears in the
        // query as the text "null".
        String url = "https://cloud.example/h5mall/cloudStorage/introduce?openId="
                + openId +
                "&iotId=" + mGid +
                "&Authorization=YOUR_GATEWAY_AUTHORIZATION" +
                "&AnjToken=" + accessToken +
                "&deviceId=" + deviceId +
                "&deviceName=" + mDevName ;

        // The web view screen receives the URL under "ARG_URL" and an empty title.
        Intent intent = new Intent(VideoPlayBackActivity.this, HelpPageWebViewActivity.class);
        intent.putExtra("ARG_URL", url);
        intent.putExtra(ARG_TITLE, "");
        ActivityUtils.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the list's references to the fragment instances after the superclass teardown.
        fragments.clear();
    }
}
