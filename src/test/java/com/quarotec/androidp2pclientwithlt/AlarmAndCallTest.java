/*
 * Drives the alarm list and the incoming-call overlay through Robolectric against the seeded cloud
 * data. Alarm tests sign in, load the device list and open AlarmListActivity, either by tapping
 * the device row on HomeActivity or with an explicit gid extra, then lay the list out so every row
 * exists before checking labels and snapshot taps. Call tests feed push JSON to the static
 * FloatWindowManager and read its private view and window manager by reflection. The @Before lets
 * the shadow MediaPlayer play any source, and the @After hangs up and cancels the timer so static
 * call state does not leak into the next test.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.WindowManager.FloatWindowManager;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class AlarmAndCallTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in and asks the cloud for devices; the answer arrives on OkHttp threads, so waitFor
     * idles the main looper until DeviceManager knows he-ipc-0001, the uid the alarm and call
     * screens look up.
     */
    private static void loginAndLoadDevices() {
        login(ACCOUNT, PASSWORD);
        CwUserClient.getInstance().GetDevicesList();
        waitFor("device list", () -> DeviceManager.getInstance().findDeviceFromUid("he-ipc-0001") != null);
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ---- alarm list ----

    private static AlarmListActivity showAlarms(Intent i) {
        // Builds and resumes the screen, waits until the cloud alarms reach the adapter, then
        // measures and lays out the list on a 1080 x 20000 pixel area: without a layout pass
        // RecyclerView creates no children and getChildAt returns null, and the tall height keeps
        // every row of a short list attached at once.
        AlarmListActivity a = Robolectric.buildActivity(AlarmListActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_alarm_list);
        waitFor("alarms", () -> rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return a;
    }

    private static View alarmRow(AlarmListActivity a, int i) {
        // Child index equals adapter position only because showAlarms laid the list out from the
        // top with no scrolling.
        return ((RecyclerView) a.findViewById(R.id.rv_alarm_list)).getChildAt(i);
    }

    @Test
    public void deviceAlarmsFromTheCloudAreLabelledByDayAndASnapshotOpensTheViewer() throws Exception {
        loginAndLoadDevices();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        @SuppressWarnings("unchecked")
        List<HomeDeviceListAdapter2.DeviceInfo> rows = (List<HomeDeviceListAdapter2.DeviceInfo>) field(DeviceListFragment2.class, "mDeviceInfoList", f);
        // The fragment fills mDeviceInfoList asynchronously; the live list, read by reflection, is
        // polled until the device appears.
        waitFor("device rows", () -> rows.stream().anyMatch(r -> "he-ipc-0001".equals(r.uid)));
        // Finds the device's position; the loop relies on the waitFor above having seen the uid,
        // otherwise it would run past the end of the list.
        int pos = 0;
        while (!"he-ipc-0001".equals(rows.get(pos).uid)) {
            pos++;
        }
        // Drops intents started earlier so getNextStartedActivity returns the one this tap
        // launches.
        shadowOf(app()).clearNextStartedActivities();
        ((DeviceListFragment2) f).onItemClick(f.getView(), pos, 100);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), AlarmListActivity.class), open.getComponent());

        AlarmListActivity a = showAlarms(open);
        assertEquals("only this device's alarms", 6, ((RecyclerView) a.findViewById(R.id.rv_alarm_list)).getAdapter().getItemCount());
        // Row 0 is today at 00:05 and row 2 yesterday at 22:30, so both carry a day word; older
        // rows fall back to the MM-dd HH:mm:ss form, checked on row 4.
        assertEquals(a.getString(R.string.today) + " 00:05:00", text(alarmRow(a, 0), R.id.motion_type));
        assertEquals(a.getString(R.string.yestoday) + " 22:30:00", text(alarmRow(a, 2), R.id.motion_type));
        // Row 4's instant is three days back at 18:00, built in the system zone; SimpleDateFormat
        // also uses the default zone, so the expected text matches whatever zone the machine runs
        // in.
        long t = LocalDate.now().minusDays(3).atTime(LocalTime.of(18, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(t)), text(alarmRow(a, 4), R.id.motion_type));

        // Tapping row 0's snapshot starts ShowPicActivity with picUrl; only the path suffix is
        // compared, leaving the host part open.
        alarmRow(a, 0).findViewById(R.id.img_snap_show).performClick();
        Intent pic = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), ShowPicActivity.class), pic.getComponent());
        assertTrue(pic.getStringExtra("picUrl").endsWith("/pic/ev-0001.png"));
    }

    @Test
    public void alarmTypeLabelsPreferTheTitleAndAnAlarmWithoutPictureOpensNothing() {
        loginAndLoadDevices();
        // Opening by ARG_GID alone, without the home screen, gives the same rows for the device.
        AlarmListActivity a = showAlarms(new Intent(app(), AlarmListActivity.class)
                .putExtra(AlarmListActivity.ARG_GID, "he-ipc-0001"));
        // One expected title string per row, in list order; the loop checks rows 0 to 5.
        int[] expected = {R.string.motion_detect, R.string.human_dete, R.string.active_call, R.string.car_dete,
                R.string.electromobile_dete, R.string.tip_alarm_happen1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, a.getString(expected[i]), text(alarmRow(a, i), R.id.title));
        }
        // Row 4 has no picture, so tapping its snapshot must start no activity.
        alarmRow(a, 4).findViewById(R.id.img_snap_show).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- incoming active call window ----

    @Before
    public void playableTone() {
        // Gives every data source a 3000 ms duration and zero preparation delay so the shadow
        // MediaPlayer can play the ring tone.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void hangUp() throws Exception {
        // A window left open would keep the static view, tone and wake lock for the next test;
        // tapping the off button runs the app's own hang-up path.
        if (FloatWindowManager.isWindowShowing()) {
            callView().findViewById(R.id.iv_phone_off).performClick();
        }
        // The static timer may still hold a scheduled task, so it is cancelled even when no window
        // is showing.
        if (FloatWindowManager.timer != null) {
            FloatWindowManager.timer.cancel();
        }
    }

    /**
     * Reads a private field by reflection; pass null for `of` to read a static field.
     */
    private static Object field(Class<?> c, String name, Object of) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static View callView() throws Exception {
        // FloatWindowManager keeps the overlay view in a private static field.
        return (View) field(FloatWindowManager.class, "floatView", null);
    }

    private static List<View> overlays() throws Exception {
        // Views currently added through FloatWindowManager's WindowManager, read from
        // Robolectric's shadow; the tests use it to see whether the overlay is on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(field(FloatWindowManager.class, "mWindowManager", null))).getViews();
    }

    @Test
    public void onlineCallShowsTheDeviceRingsAndAnsweringOpensHomeWithTheDevice() throws Exception {
        loginAndLoadDevices();
        // Events collects what is posted when the call is answered; unregistering in finally keeps
        // it off the bus even if an assertion fails.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Type 1 with a bare iotId: the shown name comes from the device DeviceManager loaded,
            // so loginAndLoadDevices must run first.
            FloatWindowManager.createWindow(app(), "{\"iotId\":\"he-ipc-0001\"}", 1);
            View call = callView();
            assertTrue(overlays().contains(call));
            assertEquals("客厅", text(call, R.id.tv_call_dev_name));
            assertTrue(FloatWindowManager.mMediaPlayer.isPlaying());
            assertEquals(R.raw.alarm, shadowOf(FloatWindowManager.mMediaPlayer).getSourceResId());
            // createWindow also takes a wake lock, which every exit path checked below must
            // release.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            // Answering starts HomeActivity, posts exactly one EventMsg carrying the device uid,
            // then removes the window, stops the tone and releases the wake lock.
            call.findViewById(R.id.iv_phone_on).performClick();
            Intent home = shadowOf(app()).getNextStartedActivity();
            assertEquals(new ComponentName(app(), HomeActivity.class), home.getComponent());
            assertEquals(1, events.got.size());
            assertEquals(66337, events.got.get(0)._msg_type);
            assertEquals("he-ipc-0001", events.got.get(0)._msg_body);
            assertFalse(FloatWindowManager.isWindowShowing());
            assertNull("the tone stopped", FloatWindowManager.mMediaPlayer);
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void offlineCallTakesTheNameFromTheTextUnknownDeviceFallsBackAndHangUpRemovesAll() throws Exception {
        // Type 0 with content text and ext.iotId: no login happens here, so he-gb-0001 is unknown
        // to DeviceManager, yet the name is taken from the leading part of the content text.
        FloatWindowManager.createWindow(app(), "{\"content\":\"大门接收到主动呼叫，请查看\",\"ext\":{\"iotId\":\"he-gb-0001\"}}", 0);
        View call = callView();
        Timer first = FloatWindowManager.timer;
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("大门", text(call, R.id.tv_call_dev_name));
        // The 300 ms sleep lets the background timer fire and post to the main looper, which
        // idle() then runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the timer's first tick keeps the window", FloatWindowManager.isWindowShowing());

        // A second push while the window shows: the old timer is cancelled, its wake lock released
        // and the same view reused; no-such-device is unknown, so the label falls back to
        // push_active_call.
        FloatWindowManager.createWindow(app(), "{\"iotId\":\"no-such-device\"}", 1);
        assertCancelled(first);
        assertFalse("the first push's wake lock is let go", firstLock.isHeld());
        assertSame("a second push reuses the window", call, callView());
        assertEquals(1, overlays().size());
        assertEquals(app().getString(R.string.push_active_call), text(call, R.id.tv_call_dev_name));

        // Hanging up starts no activity, removes the only overlay and cancels the current timer as
        // well.
        call.findViewById(R.id.iv_phone_off).performClick();
        assertTrue(overlays().isEmpty());
        assertNull(FloatWindowManager.mMediaPlayer);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertCancelled(FloatWindowManager.timer);
    }

    /**
     * Timer.schedule throws IllegalStateException once cancel() has run, so a schedule that
     * succeeds means the timer is still live.
     */
    private static void assertCancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the 23 s timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void offlineTextWithoutTheMarkerShowsTheGenericName() throws Exception {
        FloatWindowManager.createWindow(app(), "{\"content\":\"门口有人\",\"ext\":{\"iotId\":\"he-gb-0001\"}}", 0);
        assertEquals(app().getString(R.string.push_active_call), text(callView(), R.id.tv_call_dev_name));
    }

    @Test
    public void unansweredCallGoesAfterTheCountdownWithToneAndWakeLock() throws Exception {
        // No button is tapped; the loop waits in 100 ms steps for the window's own countdown to
        // close it and gives up after 30 s, after which the checks confirm overlay, tone and wake
        // lock are gone.
        FloatWindowManager.createWindow(app(), "{\"iotId\":\"he-ipc-0001\"}", 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        long end = System.currentTimeMillis() + 30000;
        while (FloatWindowManager.isWindowShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(overlays().isEmpty());
        assertNull(FloatWindowManager.mMediaPlayer);
        assertFalse(lock.isHeld());
    }
}
