/*
 * Shows a permission status screen: each time it becomes visible it checks camera, storage,
 * location, microphone, autostart, overlay and notification access, and labels each row as open or
 * as needing setup. Manifest permissions are queried through the PackageManager for the package in
 * APP_PKG_NAME. Overlay access is read through a reflective AppOps call, and notifications through
 * NotificationManagerCompat. Rows found not granted get this activity as click listener, and
 * onClick sends them to the system app-details page, except the autostart row, which opens the
 * intent built by SinceTheLaunchUtils.
 */
package com.quarotec.androidp2pclientwithlt;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.utils.SinceTheLaunchUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Method;

/**
 * 权限说明
 */
public class PrivacyPromessionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PrivacyPromessionActivity";
    /**
     * Package name passed to every checkAppPermission call in onStart; the overlay check and the
     * settings shortcut use getPackageName() instead.
     */
    private static final String APP_PKG_NAME = "com.haier.home";
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA"; //相机
    /**
     * Storage counts as granted only when both this write permission and the read permission below
     * are granted.
     */
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"; //存储写
    private static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE"; //存储读
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION"; //location
    /**
     * Checked like the others by its grant state; tapping the autostart row opens a separate
     * settings intent rather than the app-details page.
     */
    private static final String START_SELF_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED"; //自启动
    private static final String MIC_PERMISSION = "android.permission.RECORD_AUDIO"; //mic

    /**
     * Icon font loaded from assets in onCreate and applied to the back button, whose text is an
     * icon string.
     */
    private Typeface mIconfont;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.tv_camera_permissions)
    TextView tv_camera_permissions;
    @BindView(R.id.tv_storage_permissions)
    TextView tv_storage_permissions;
    @BindView(R.id.tv_mic_permissions)
    TextView tv_mic_permissions;
    @BindView(R.id.tv_location_permissions)
    TextView tv_location_permissions;
    @BindView(R.id.tv_suspension_permissions)
    TextView tv_suspension_permissions;
    @BindView(R.id.tv_push_permissions)
    TextView tv_push_permissions;
    @BindView(R.id.tv_popup_permissions)
    TextView tv_popup_permissions;
    @BindView(R.id.tv_start_self_permissions)
    TextView tv_start_self_permissions;
    @BindView(R.id.ll_start_self)
    LinearLayout ll_start_self;

    /**
     * Set at the start of onStart and read by checkAppPermission, so that helper must not run
     * before onStart.
     */
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_permission);
        // The @BindView fields stay null until this call, so it must come after setContentView and
        // before any of them is touched.
        ButterKnife.bind(this);

        //设置顶部状态栏颜色，亮色模式
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        toolbar_title.setText(getString(R.string.promission_title));


        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        // Only the back button gets a listener here; permission rows are wired in onStart, and
        // only when found not granted.
        main_toolbar_iv_left.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Checks run in onStart rather than onCreate so that returning from a settings screen
        // re-reads every row.
        super.onStart();
        //判断权限
        packageManager = getPackageManager();

        //小米手机不提供自启动入口
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")){
            // The autostart row is hidden for one manufacturer string; Build.MANUFACTURER is
            // lowercased first, so case differences in the reported value do not matter.
            ll_start_self.setVisibility(View.GONE);
        }

        //悬浮窗
        checkSuspensionPermission();
        //推送权限
        checkPushPermission();
        //相机权限
        if (checkAppPermission(CAMERA_PERMISSION,null,APP_PKG_NAME)){
            // Granted rows show the open text in black; the else branch shows the set text in
            // another color and makes the row clickable. The same pattern repeats for each
            // permission below.
            tv_camera_permissions.setText(getString(R.string.promission_open));
            tv_camera_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_camera_permissions.setText(getString(R.string.promission_set));
            tv_camera_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_camera_permissions.setOnClickListener(this);
        }

        //存储权限
        if (checkAppPermission(WRITE_STORAGE_PERMISSION,READ_STORAGE_PERMISSION,APP_PKG_NAME)){
            // Reached only when both write and read storage are granted; for example, write
            // granted but read denied falls to the else branch.
            tv_storage_permissions.setText(getString(R.string.promission_open));
            tv_storage_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_storage_permissions.setText(getString(R.string.promission_set));
            tv_storage_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_storage_permissions.setOnClickListener(this);
        }

        //位置权限
        if (checkAppPermission(LOCATION_PERMISSION,null,APP_PKG_NAME)){
            tv_location_permissions.setText(getString(R.string.promission_open));
            tv_location_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_location_permissions.setText(getString(R.string.promission_set));
            tv_location_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_location_permissions.setOnClickListener(this);
        }

        //录音权限
        if (checkAppPermission(MIC_PERMISSION,null,APP_PKG_NAME)){
            tv_mic_permissions.setText(getString(R.string.promission_open));
            tv_mic_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_mic_permissions.setText(getString(R.string.promission_set));
            tv_mic_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_mic_permissions.setOnClickListener(this);
        }

        //自启动权限
        if (checkAppPermission(START_SELF_PERMISSION,null,APP_PKG_NAME)){
            tv_start_self_permissions.setText(getString(R.string.promission_open));
            tv_start_self_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_start_self_permissions.setText(getString(R.string.promission_set));
            tv_start_self_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_start_self_permissions.setOnClickListener(this);
        }
    }

    /**
     * 判断是否打开悬浮窗权限
     */
    private void checkSuspensionPermission() {
        // Delegates to the static reflective check, which returns false on any failure, so an
        // error shows the row as needing setup.
        boolean floatWindowAllowed = isFloatWindowAllowed(this);
        Log.d(TAG, "checkSuspensionPermission:" + floatWindowAllowed);
        if (floatWindowAllowed) {
            tv_suspension_permissions.setText(getString(R.string.promission_open));
            tv_suspension_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_suspension_permissions.setText(getString(R.string.promission_set));
            tv_suspension_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_suspension_permissions.setOnClickListener(this);
        }
    }

    /**
     * 判断悬浮窗权限
     */
    public static boolean isFloatWindowAllowed(Context context) {
        try {
            // The service is looked up by the raw name appops and kept as a plain Object so its
            // method can be called by reflection; SuppressLint silences the lint warning about
            // that name.
            @SuppressLint("WrongConstant") Object appOpsManager = context.getSystemService("appops");
            if (appOpsManager == null) {
                return false;
            }
            Class appOpsClass = appOpsManager.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            // Looks up checkOp(int, int, String) on the runtime class; if it is absent, getMethod
            // throws and the catch below leads to false.
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            // Op code 24 is passed as given. Binder.getCallingUid() returns this process's own uid
            // when no incoming binder call is in progress, which pairs it with getPackageName().
            args[0] = 24;
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            // invoke returns a boxed Integer that is unboxed here; only MODE_ALLOWED counts, so
            // MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT all yield false.
            int mode = (Integer) method.invoke(appOpsManager, args);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
        }
        // Reached after any exception, such as a missing method, a failed invoke or a
        // SecurityException, so errors read as not allowed.
        return false;
    }

    /**
     * 检查推送权限
     */
    private void checkPushPermission() {
        // areNotificationsEnabled reports the app-wide notification toggle for this app, not any
        // single channel.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            tv_push_permissions.setText(getString(R.string.promission_open));
            tv_push_permissions.setTextColor(this.getColor(R.color.black));
        } else {
            tv_push_permissions.setText(getString(R.string.promission_set));
            tv_push_permissions.setTextColor(this.getColor(R.color.rec_date_color));
            tv_push_permissions.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // All rows except autostart share the app-details shortcut, where the user toggles the
            // individual permission.
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.tv_camera_permissions:
                intentSetPermission();
                break;
            case R.id.tv_storage_permissions:
                intentSetPermission();
                break;
            case R.id.tv_mic_permissions:
                intentSetPermission();
                break;
            case R.id.tv_location_permissions:
                intentSetPermission();
                break;
            case R.id.tv_suspension_permissions:
                intentSetPermission();
                break;
            case R.id.tv_push_permissions:
                intentSetPermission();
                break;
            case R.id.tv_popup_permissions:
                intentSetPermission();
                break;
            case R.id.tv_start_self_permissions:
                // Autostart opens the intent from SinceTheLaunchUtils instead of the app-details
                // page.
                ActivityUtils.startActivity(SinceTheLaunchUtils.getAutostartSettingIntent(this));
                break;
            default:
                break;
        }
    }

    /**
     * 获取程序详情页面
     */
    private void intentSetPermission() {
        // Opens the system app-details settings for this app's own package, addressed by a
        // package: URI built with Uri.fromParts.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * 检测app授权权限
     *
     * @param permissionName1 权限名称1
     * @param permissionName2 权限名称2
     * @param appPkgName      包名
     * */
    private boolean checkAppPermission(String permissionName1, String permissionName2, String appPkgName) {
        // Both checks query the grant held by appPkgName, not by the calling process.
        int first = packageManager.checkPermission(permissionName1,appPkgName);
        // A null or empty second name means a single permission is checked; otherwise both must be
        // PERMISSION_GRANTED for true.
        if (!TextUtils.isEmpty(permissionName2)){
            int second = packageManager.checkPermission(permissionName2,appPkgName);
            return first == PackageManager.PERMISSION_GRANTED && second == PackageManager.PERMISSION_GRANTED;
        } else {
            return first == PackageManager.PERMISSION_GRANTED;
        }
    }
}
