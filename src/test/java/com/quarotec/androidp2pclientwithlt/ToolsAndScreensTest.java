/*
 * Robolectric tests cover the tools list and its scan path into the NVR temporary-password screen,
 * the screen that shows the account as a QR code, the permission overview and the playback screen
 * with its pages. Screens are built with buildActivity(...).setup(), and started screens are read
 * with next(), which idles the main looper and takes the oldest started intent. Tool rows are
 * found by the Integer tag on each child of id_add_item_root rather than by position. Results are
 * checked through views, started intents, static GlobalData flags and lifecycle steps driven
 * through the controllers.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarotec.androidp2pclientwithlt.CustomView.VideoBackTabsLayout;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;
import com.quarotec.androidp2pclientwithlt.utils.SinceTheLaunchUtils;
import com.suke.widget.SwitchButton;

import cn.bertsir.zbar.QRActivity;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

public class ToolsAndScreensTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen) {
        // When nothing was started the actual value is null, because cls gives null for a null
        // intent.
        assertEquals(screen.getName(), cls(next()));
    }

    static String cls(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Integer.valueOf(tag).equals is false for untagged children and for tags of another type, so
     * a missing row gives null instead of throwing.
     */
    private static View row(Activity a, int tag) {
        ViewGroup root = a.findViewById(R.id.id_add_item_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(root.getChildAt(i).getTag())) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void toolsRowsOpenTheirToolsAndTheG4SwitchSetsTheFlag() {
        // The flag is set before the screen is built, so the switch starts ticked.
        GlobalData.CLOUD_SWITCH_G4 = true;
        ToolsListActivity tools = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
        ViewGroup root = tools.findViewById(R.id.id_add_item_root);
        // Six rows in all.
        assertEquals(6, root.getChildCount());
        assertNull("no cloud authorization row in this build", row(tools, 6));
        row(tools, 1).performClick();
        assertOpens(LanDeviceListActivity.class);
        row(tools, 2).performClick();
        assertOpens(LanUpgradeActivity.class);
        row(tools, 7).performClick();
        assertOpens(NetWorkDiagnosisActivity.class);
        row(tools, 5).performClick();
        assertOpens(ToolDiskCalculatorActivity.class);

        // The switch is taken from the child at index 5, by position rather than tag. After each
        // toggle the main looper is advanced by one second before the flag is read, so a change
        // the screen applies later on the looper still lands before the assert.
        SwitchButton g4 = ((com.quarotec.androidp2pclientwithlt.ext.SettingsItem) root.getChildAt(5)).getSwitchButton();
        assertTrue(g4.isChecked());
        g4.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(GlobalData.CLOUD_SWITCH_G4);
        g4.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(GlobalData.CLOUD_SWITCH_G4);
    }

    /** Scans through the QR stand-in's screen and returns what the tools screen did next. */
    private static Intent scan(ToolsListActivity tools, String text) {
        // Row tag 3 starts QRActivity. The scanner is built from that intent so it gets the same
        // extras, the text is typed into its input, and OK is pressed. The result is whatever the
        // tools screen started next, or null.
        row(tools, 3).performClick();
        Intent scanIntent = next();
        assertEquals(QRActivity.class.getName(), cls(scanIntent));
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, scanIntent).setup().get();
        ((EditText) qr.findViewById(R.id.zbar_et_content)).setText(text);
        qr.findViewById(R.id.zbar_btn_ok).performClick();
        return next();
    }

    @Test
    public void nvrTemporaryPasswordScanPassesSerialsUpTo20CharactersOnly() {
        ToolsListActivity tools = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
        // A 20-character serial reaches NvrTmpLoginPwdGenActivity unchanged as ARG_SERIAL_NUM with
        // no dialog. One more character instead leaves a dialog whose message is
        // invalid_serial_num.
        Intent gen = scan(tools, "N8A2023000100000001X");
        assertEquals(NvrTmpLoginPwdGenActivity.class.getName(), cls(gen));
        assertEquals("N8A2023000100000001X", gen.getStringExtra("ARG_SERIAL_NUM"));
        assertNull(ShadowDialog.getLatestDialog());

        assertNull("21 characters open nothing", scan(tools, "N8A2023000100000001XY"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(tools.getString(R.string.invalid_serial_num),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void myQrCodeShowsTheAccountWithTypeA7AndClosesOnTheReceivedEvent() throws Exception {
        PreferencesStoreCw.SaveOwnerLoginPhoneNumber(app(), ACCOUNT);
        ActivityController<ReceiveDeviceActivity> c = Robolectric.buildActivity(ReceiveDeviceActivity.class).setup();
        ReceiveDeviceActivity a = c.get();
        // Brightness is forced to full while the screen is shown. It goes back to
        // BRIGHTNESS_OVERRIDE_NONE once the screen is paused and stopped.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, a.getWindow().getAttributes().screenBrightness, 0f);

        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qr_show_view)).getDrawable()).getBitmap();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // The image is a square two thirds of the shorter display side, multiplied before
        // dividing. For example, a side of 320 gives 2 * 320 / 3 = 213, where 2 * (320 / 3) would
        // give 212.
        int side = 2 * Math.min(dm.widthPixels, dm.heightPixels) / 3;
        assertEquals(side + "x" + side, qr.getWidth() + "x" + qr.getHeight());
        int[] px = new int[side * side];
        qr.getPixels(px, 0, side, 0, 0, side, side);
        // The pixels are decoded with the ZXing QR reader, and the text must be the saved account
        // followed by ";A7".
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(side, side, px)))).getText();
        assertEquals(ACCOUNT + ";A7", text);

        a.findViewById(R.id.tv_open_share_me_page).performClick();
        assertOpens(ShareDeviceNoticeManageActivity.class);

        // Only type 24592 closes the screen, after it sets refresh_device_list_mark. Destroying
        // the screen leaves it unregistered from the default EventBus.
        EventBus.getDefault().post(EventMsg.NewMsg(24593, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("other events are ignored", a.isFinishing());
        EventBus.getDefault().post(EventMsg.NewMsg(24592, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalData.refresh_device_list_mark);
        assertTrue(a.isFinishing());
        c.pause().stop();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0f);
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** As on a device, the package manager answers the app's own runtime grants (Robolectric: always granted). */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class GrantsAsOnDevice extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permName, String pkgName) {
            // For the app's own package the answer comes from the application's grants for this
            // process's pid and uid, so grantPermissions on the application shadow decides it.
            // Other packages get the default shadow's answer.
            Application app = RuntimeEnvironment.getApplication();
            return app.getPackageName().equals(pkgName)
                    ? app.checkPermission(permName, Process.myPid(), Process.myUid()) : super.checkPermission(permName, pkgName);
        }
    }

    @Test
    @Config(shadows = GrantsAsOnDevice.class)
    public void permissionRowsShowTheAppsGrantsOpenItsSettingsAndRefreshOnReturn() {
        // Camera and write-storage are granted beforehand, but location is not, so its row shows
        // promission_set.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PrivacyPromessionActivity> c = Robolectric.buildActivity(PrivacyPromessionActivity.class).setup();
        PrivacyPromessionActivity a = c.get();
        String open = a.getString(R.string.promission_open);
        String set = a.getString(R.string.promission_set);
        assertEquals(open, label(a, R.id.tv_camera_permissions));
        assertEquals(set, label(a, R.id.tv_location_permissions));
        assertEquals("storage needs read and write", set, label(a, R.id.tv_storage_permissions));

        // A row that isn't granted opens the app-details settings action for the package in the
        // assertion.
        a.findViewById(R.id.tv_camera_permissions).performClick();
        assertNull("a granted row opens nothing", next());
        a.findViewById(R.id.tv_storage_permissions).performClick();
        Intent details = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.haier.home", details.getData().toString());
        // Read permission is granted while the screen is stopped. Going through restart to resume
        // shows the storage row as open, so the labels are reloaded on return.
        c.pause().stop();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        c.restart().start().resume();
        assertEquals(open, label(a, R.id.tv_storage_permissions));

        a.findViewById(R.id.tv_start_self_permissions).performClick();
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(SinceTheLaunchUtils.getAutostartSettingIntent(a).filterEquals(next()));
        a.findViewById(R.id.main_toolbar_iv_left).performClick();
        assertTrue(a.isFinishing());
    }

    private static Fragment page(VideoPlayBackActivity a) {
        // Idled first so that pending fragment transactions are committed before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static VideoPlayBackActivity playback(String... flags) {
        Intent i = new Intent(app(), VideoPlayBackActivity.class);
        // Each flag name becomes a boolean extra set to true. With no flags the screen gets a
        // plain intent.
        for (String f : flags) {
            i.putExtra(f, true);
        }
        return Robolectric.buildActivity(VideoPlayBackActivity.class, i).setup().get();
    }

    @Test
    public void playbackOpensCloudWhenBoughtAndSwitchesTabsRotatesAndStepsVolume() {
        // With ARG_BUY_CLOUD the cloud page comes first, and the second tab switches to the SD
        // card page.
        VideoPlayBackActivity a = playback(VideoPlayBackActivity.ARG_BUY_CLOUD);
        assertTrue(page(a) instanceof LT_CloudPlaybackFragment);
        VideoBackTabsLayout tabs = a.findViewById(R.id.customVideoTabLayout);
        tabs.getChildAt(1).performClick();
        assertTrue(page(a) instanceof LTSDCardPlaybackFragment);

        // The right toolbar button turns the screen to landscape.
        a.findViewById(R.id.main_toolbar_iv_right).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starting from music volume 5, the screen handles volume up and raises the volume one
        // step, to 6.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        a.findViewById(R.id.main_toolbar_iv_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void playbackSdPageVariantsAndFullScreenBack() {
        // With no flags the plain SD card page is shown. With gun-ball alone the gun-ball page is
        // shown and neither tab is selected.
        assertTrue(page(playback()) instanceof LTSDCardPlaybackFragment);
        assertTrue("D40 wins over gun-ball", page(playback(VideoPlayBackActivity.ARG_D_FOUR_ZERO,
                VideoPlayBackActivity.ARG_GUN_BALL)) instanceof LTSDCardPlaybackD40Fragment);
        VideoPlayBackActivity gunBall = playback(VideoPlayBackActivity.ARG_GUN_BALL);
        assertTrue(page(gunBall) instanceof LTSDCardPlaybackGunBallFragment);
        ViewGroup tabs = gunBall.findViewById(R.id.customVideoTabLayout);
        assertFalse(tabs.getChildAt(0).isSelected() || tabs.getChildAt(1).isSelected());

        // Full screen is entered by setting the field directly, not by rotating the screen.
        gunBall.isInFullScreen = true;
        gunBall.findViewById(R.id.main_toolbar_iv_left).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, gunBall.getRequestedOrientation());
        assertFalse("in full screen the left button only rotates back", gunBall.isFinishing());
    }
}
