/*
 * Drives HomeActivity against the CloudStubServer and checks the home device list end to end. It
 * covers loading, empty and failed lists, refused tokens, row contents, taps, menus, rename,
 * delete, cloud and arm buttons, and EventBus messages. Most tests start from home(), which logs
 * in, opens the activity with six rows and grants licences. Rows are located by title through
 * find(), which rebinds and lays out the whole list first, so assertions read views built from
 * current data. Taps clear the fragment's one-second guard by reflection first. Started activities
 * are read back from Robolectric's shadows as Intents.
 */
package com.quarotec.androidp2pclientwithlt;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarotec.androidp2pclientwithlt.BindDevice.ChooseProductTypeActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSharingManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrInfoActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrSubIpcAlarmSetActivity;

import cloudstub.CloudStubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeDeviceListTest extends AppTestBase {
    ActivityController<HomeActivity> ctl;
    HomeActivity act;
    RecyclerView rv;

    /**
     * Looks the uid up in DeviceManager's current list, so a device removed by a test or by a
     * fetch yields whatever findDeviceFromUid gives for a missing uid.
     */
    static DeviceManager.Device dev(String uid) {
        return DeviceManager.getInstance().findDeviceFromUid(uid);
    }

    /**
     * A fetch builds new Device objects, so the wait ends once the object for this uid differs
     * from the one held before the request; if the uid was missing before, it ends when the uid
     * appears.
     */
    static void refetch() {
        DeviceManager.Device old = dev("he-ipc-0001");
        CwUserClient.getInstance().GetDevicesList();
        waitFor("list", () -> dev("he-ipc-0001") != old);
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** VISIBLE is 0 and GONE 8: "a | b" is VISIBLE only if both are, "a & b" GONE only if both are. */
    static int vis(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    static String txt(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int bg(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static int img(View row, int id) {
        // Reads the drawable set as the image content, where bg reads the background; buttons in
        // these rows use one or the other.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void close() {
        if (ctl != null) {
            // Walks the activity down in order so each test starts without a live HomeActivity.
            ctl.pause().stop().destroy();
            ctl = null;
        }
    }

    void open(int rows) {
        ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        act = ctl.get();
        rv = act.findViewById(R.id.lv_deviceList);
        // A negative count skips the row check, for screens expected to fail or leave before the
        // list loads.
        waitFor(rows + " rows", () -> rows < 0 || rv.getAdapter().getItemCount() == rows);
    }

    void home() throws Exception {
        // The plain camera and the NVR's first channel are marked bought before login, so their
        // cloud buttons read as bought in the tests below.
        CloudStubServer.markCloudBought("he-ipc-0001");
        CloudStubServer.markCloudBought("he-nvr-0001_1");
        login(ACCOUNT, PASSWORD);
        open(6);
        long end = System.currentTimeMillis() + 1000; // lets the cloud states arrive
        waitFor("quiet", () -> System.currentTimeMillis() > end);
        licence();
    }

    /** The licence stand-in refuses every device: the test grants the listed ones itself, then reloads the list. */
    static void licence() {
        // Only devices already in the list are granted; the list is then reloaded from
        // DeviceManager through event 8195, without a new fetch.
        for (DeviceManager.Device d : DeviceManager.getInstance().devicesList) {
            d.mobleLicense = true;
        }
        EventBus.getDefault().post(EventMsg.NewMsg(8195, null));
    }

    DeviceListFragment2 frag() {
        // The fragment is found by container id, so after a detach and attach this still returns
        // the same instance.
        return (DeviceListFragment2) act.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Rebinds and lays out every row; the one whose title ends with title, or null. */
    View find(String title) {
        // A RecyclerView lays out only rows that fit, so it is measured 40000 pixels tall to make
        // every row a child; endsWith lets shared rows match despite their bracketed prefix.
        rv.getAdapter().notifyDataSetChanged();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (txt(rv.getChildAt(i), R.id.tv_devicePosition).endsWith(title)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    View row(String title) {
        View v = find(title);
        assertTrue(title, v != null);
        return v;
    }

    int pos(String title) {
        // Gives the adapter position, which live-view intents carry as ARG_POSITION.
        return rv.getChildAdapterPosition(row(title));
    }

    /** NVR tile i: the first 6 alternate over the fixed lines, the rest over the hidden ones. */
    static View tile(View nvr, int i) {
        int line = i < 6 ? (i % 2 == 0 ? R.id.fix_channel_line1 : R.id.fix_channel_line2)
                : (i % 2 == 0 ? R.id.hide_items_line1 : R.id.hide_items_line2);
        return ((ViewGroup) nvr.findViewById(line)).getChildAt((i % 6) / 2);
    }

    /** Clears the fragment's one-second tap guard. */
    void rearm() throws Exception {
        Field f = DeviceListFragment2.class.getDeclaredField("lastItemClickTime");
        f.setAccessible(true);
        // Zero makes the next tap count as the first; without it, a tap within a second of the
        // previous one is dropped.
        f.setLong(frag(), 0);
    }

    void tap(View v) throws Exception {
        rearm();
        v.performClick();
        // Runs the main-thread work the click posted before the test reads its results.
        shadowOf(getMainLooper()).idle();
    }

    void tap(String title, int id) throws Exception {
        tap(row(title).findViewById(id));
    }

    Intent started() {
        Intent i = shadowOf(act).getNextStartedActivity();
        // Some screens start from the activity and others from the application context, so both
        // shadows are checked; each read consumes the intent it returns.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    Intent started(Class<?> c) {
        Intent[] i = {null};
        // The one-element array lets the lambda keep the first intent it finds, since each
        // started() call consumes one.
        waitFor(c.getSimpleName(), () -> (i[0] = i[0] != null ? i[0] : started()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    List<String> menu(String title) throws Exception {
        // NVR rows carry btn_more_nvr, other rows btn_more; findViewById gives null for the id a
        // row lacks.
        View more = row(title).findViewById(R.id.btn_more_nvr);
        tap(more != null ? more : row(title).findViewById(R.id.btn_more));
        List<String> items = new ArrayList<>();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++) {
            items.add(p.getMenu().getItem(i).getTitle().toString());
        }
        return items;
    }

    static void choose(int item) {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++) {
            MenuItem m = p.getMenu().getItem(i);
            if (m.getTitle().toString().equals(s(item))) {
                // The popup is never clicked on screen: the shadow's listener is called directly
                // with the item whose title matches.
                shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    static List<String> items(int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) {
            l.add(s(id));
        }
        return l;
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so only a showing dialog counts.
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        TextView m = dialog() == null ? null : dialog().findViewById(android.R.id.message);
        // Gives "" when no dialog or message view exists, so waits can compare without null
        // checks.
        return m == null ? "" : m.getText().toString();
    }

    static EditText input() {
        ViewGroup box = dialog() == null ? null : dialog().findViewById(androidx.appcompat.R.id.custom);
        // Takes the first child of the first child of the AlertDialog's custom panel as the name
        // field; null when no dialog or custom panel is there.
        return box == null ? null : (EditText) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
    }

    static void waitToast(int id) {
        // Passes once the latest toast carries this text; an older toast with the same text also
        // passes.
        waitFor(s(id), () -> s(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opening_fillsRowsWithOwnAndSharedDevices_camerasOfflineUntilLicensed() throws Exception {
        login(ACCOUNT, PASSWORD);
        open(6);
        // Before licences are granted, every camera row shows its offline layout, while the NVR
        // row is already drawn online.
        for (String camera : new String[]{"客厅", "大门", "果园", "老人房"}) {
            assertEquals(camera, VISIBLE, vis(row(camera), R.id.offline_layout));
        }
        assertEquals(R.drawable.nvr_online, bg(row("仓库"), R.id.iv_dev_status));
        licence();
        assertEquals(GONE, vis(row("客厅"), R.id.offline_layout));
        // Looked up in the decor view because the tip sits outside the list rows.
        assertEquals(GONE, vis(act.getWindow().getDecorView(), R.id.tip_empty_list));
        assertFalse(((SwipeRefreshLayout) act.findViewById(R.id.ptr_frame_layout)).isRefreshing());
        assertEquals(GONE, vis(row("客厅"), R.id.from_shared_layout));
        assertEquals(VISIBLE, vis(row("老人房"), R.id.from_shared_layout));
    }

    @Test
    public void opening_emptyFailedAndRefusedLists() throws Exception {
        // Uses a second account and unbinds its device, so opening the list should show zero rows
        // and the empty tip.
        login("13800000002", "def67890");
        await(l -> CwUserClient.getInstance().UnBindDevice1("he-ipc-0009", l));
        open(0);
        waitFor("empty tip", () -> vis(act.getWindow().getDecorView(), R.id.tip_empty_list) == VISIBLE);
        close();

        // With the server stopped, the fetch fails and a dialog shows the list-fail text.
        CloudStubServer.stop();
        open(-1);
        waitFor("fail tip", () -> dialogText().equals(s(R.string.tip_get_device_list_fail)));
        close();

        CloudStubServer.start(18080);
        login(ACCOUNT, PASSWORD);
        // Revoking the tokens after login makes the next fetch be refused; the app must clear the
        // stored token, start UsernameLoginActivity and finish.
        CloudStubServer.revokeTokens(ACCOUNT);
        open(-1);
        waitFor("token cleared", () -> PreferencesStoreCw.GetOwnerLoginToken(act).isEmpty());
        assertEquals(UsernameLoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void pullDown_fetchesTheListAgain() throws Exception {
        home();
        // The unbinding happens on the server only, so the row disappears only once the pull
        // fetches again.
        await(l -> CwUserClient.getInstance().UnBindDevice1("he-ipc-0002", l));
        // the listener a finished pull calls (the pull's end is an animation that needs drawn frames)
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(act.findViewById(R.id.ptr_frame_layout))).onRefresh();
        waitFor("5 rows", () -> rv.getAdapter().getItemCount() == 5);
        assertNull(find("车库"));
    }

    @Test
    public void iconMenu_switchesLittleAndLargeRows() throws Exception {
        home();
        // Mode 1 then 0: each pass expects the other item checked, switches to the target and
        // checks the stored config.
        for (int mode : new int[]{1, 0}) {
            act.findViewById(R.id.main_toolbar_iv_left).performClick();
            PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(p.getMenu().findItem(mode == 1 ? R.id.menu_large_icon_show : R.id.menu_little_icon_show).isChecked());
            p.getMenu().performIdentifierAction(mode == 1 ? R.id.menu_little_icon_show : R.id.menu_large_icon_show, 0);
            assertEquals(mode, PreferencesStore.GetAppConfig(act).homePageIconMode);
            assertEquals(mode, rv.getChildViewHolder(row("客厅")).getItemViewType());
            // The NVR row keeps type 2 in both modes; the gun-ball row switches between 4 (mode 1)
            // and 3 (mode 0).
            assertEquals(2, rv.getChildViewHolder(row("仓库")).getItemViewType());
            assertEquals(mode == 1 ? 4 : 3, rv.getChildViewHolder(row("大门")).getItemViewType());
        }
    }

    @Test
    public void addButtons_openChooseProductType() throws Exception {
        home();
        act.findViewById(R.id.main_toolbar_iv_right).performClick();
        // Runs main-thread tasks posted up to one second ahead, so the toolbar button's start is
        // in place before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        started(ChooseProductTypeActivity.class);
        act.findViewById(R.id.btn_in_empty_add).performClick();
        started(ChooseProductTypeActivity.class);
    }

    @Test
    public void rows_showWhatTheAdapterSetsFromEachDevice() throws Exception {
        home();
        View r = row("客厅");
        assertEquals(R.drawable.wifi_online_four, bg(r, R.id.iv_dev_status));
        assertEquals(R.drawable.btn_cloud_ok, img(r, R.id.btn_cloud_img));
        assertEquals(R.drawable.deploy_alarm_disable, img(r, R.id.btn_deploy_alarm_img));
        // The OR is VISIBLE only if all three buttons are VISIBLE.
        assertEquals(VISIBLE, vis(r, R.id.btn_share_img) | vis(r, R.id.btn_deploy_alarm) | vis(r, R.id.btn_cloud));
        assertEquals(GONE, vis(r, R.id.offline_layout));
        r = row("老人房");
        assertEquals("老人房", txt(r, R.id.tv_devicePosition));
        // The shared camera's title has no prefix in this row, and all three of its buttons are
        // gone.
        assertEquals(GONE, vis(r, R.id.btn_share_img) & vis(r, R.id.btn_deploy_alarm) & vis(r, R.id.btn_cloud));
        r = row("车库");
        assertEquals(VISIBLE, vis(r, R.id.offline_layout) | vis(r, R.id.tv_check_power_tip));
        assertEquals(s(R.string.offline_tip), txt(r, R.id.tv_offline));
        assertEquals(R.drawable.wifi_offline, bg(r, R.id.iv_dev_status));
        r = row("果园");
        assertEquals(R.drawable.g4_online_three, bg(r, R.id.iv_dev_status));
        assertEquals(GONE, vis(r, R.id.btn_cloud));
        assertEquals(VISIBLE, vis(r, R.id.btn_flow));
        r = row("大门");
        assertEquals(R.drawable.wifi_online_three, bg(r, R.id.iv_dev_status));
        assertEquals(GONE, vis(r, R.id.btn_cloud));
        assertTrue(((SimpleDraweeView) r.findViewById(R.id.draweeView_shotScreenShow)).getController() != null);
        assertTrue(((SimpleDraweeView) r.findViewById(R.id.draweeView_shotScreenShow1)).getController() != null);

        r = row("仓库");
        assertEquals(R.drawable.nvr_online, bg(r, R.id.iv_dev_status));
        assertEquals(R.drawable.btn_cloud_ok, img(r, R.id.btn_cloud_nvr));
        assertEquals(1, ((ViewGroup) r.findViewById(R.id.hide_items_line2)).getChildCount());
        assertEquals(GONE, vis(tile(r, 0), R.id.ch_offline_layout));
        assertEquals(s(R.string.offline_tip), txt(tile(r, 3), R.id.ch_tv_offline));
        // Tile 7 shows no_device for its status entry, and tile 3 the offline text.
        assertEquals(s(R.string.no_device), txt(tile(r, 7), R.id.ch_tv_offline));
        assertEquals(GONE, vis(r, R.id.hide_items_line1));
        r.findViewById(R.id.btn_expand).performClick();
        // After expand, the hidden lines show and the expand button stays visible.
        assertEquals(VISIBLE, vis(r, R.id.hide_items_line1) | vis(r, R.id.btn_expand));
    }

    @Test
    public void rowTaps_openLiveViews_andASecondTapWithinASecondIsIgnored() throws Exception {
        home();
        View r = row("客厅");
        // The first tap goes through tap(), which clears the guard; the direct click that follows
        // comes within a second and must start nothing.
        tap(r);
        r.performClick();
        Intent i = started(P2pIPCRealplayActivity.class);
        assertNull(started()); // the second tap was ignored
        assertEquals("a1HeCamWifi@HEC21W0001", i.getStringExtra("ARG_PLAY_PASSWORD") + "@" + i.getStringExtra("ARG_PLAY_USERNAME"));
        assertEquals(pos("客厅"), i.getIntExtra("ARG_POSITION", -1));
        assertEquals(1, i.getIntExtra("ARG_DEVICE_CLOUD_STATE", -1));
        tap(row("老人房"));
        started(P2pIPCRealplayDfourZeroActivity.class);
        tap(row("仓库"));
        i = started(P2pRealplayActivity.class);
        // Tapping the NVR row opens channel 0; tapping tile 3 opens channel 3 with the NVR's full
        // status string.
        assertEquals(0, i.getIntExtra("ARG_PLAY_CHANNEL", -1));
        assertEquals(8, i.getIntExtra("ARG_TOTAL_CHANNEL", -1));
        tap(tile(row("仓库"), 3).findViewById(R.id.channel_shotScreenShow));
        i = started(P2pRealplayActivity.class);
        assertEquals(3, i.getIntExtra("ARG_PLAY_CHANNEL", -1));
        assertEquals("11120000", i.getStringExtra("ARG_NVR_STATUS"));
        // Turning the 4G device into a two-channel NVR and reloading gives a second NVR row, so
        // its tile must pass its own status "12", not the first NVR's.
        DeviceManager.Device second = dev("he-4g-0001"); // a second NVR, of two channels, listed after the first
        second.isNVR = true;
        second.channel_num = 2;
        second.channel_status = "12";
        EventBus.getDefault().post(EventMsg.NewMsg(8195, null));
        tap(tile(row("果园"), 0).findViewById(R.id.channel_shotScreenShow));
        assertEquals("12", started(P2pRealplayActivity.class).getStringExtra("ARG_NVR_STATUS"));
        tap(row("大门"));
        assertTrue(started(P2pRealplayGunBallActivity.class).getBooleanExtra("ARG_SYNC", false));
        // Item codes 107 and 108 open the gun-ball device's channel 0 and 1 without sync, while a
        // plain row tap opens it with sync.
        for (int code : new int[]{107, 108}) {
            rearm();
            frag().onItemClick(null, pos("大门"), code);
            i = started(P2pRealplayGunBallActivity.class);
            assertEquals(code - 107, i.getIntExtra("ARG_PLAY_CHANNEL", -1));
            assertFalse(i.getBooleanExtra("ARG_SYNC", true));
        }
    }

    @Test
    public void shareAndFlowButtons_openTheirScreens() throws Exception {
        home();
        tap("客厅", R.id.btn_share_img);
        assertEquals("he-ipc-0001", started(DeviceSharingManageActivity.class).getStringExtra("ARG_GID"));
        tap("果园", R.id.btn_flow);
        String url = started(FlowManageMentActivity.class).getStringExtra("ARG_URL");
        // The flow page URL is built from the login's openId, the device's iccid and its product
        // key and name joined by @.
        assertTrue(url, url.contains("openId=oid-13800000001&iccid=89860012345678901234&"));
        assertTrue(url, url.contains("&deviceId=a1HeCam4G@HE4G0001&"));
        assertTrue(row("大门").findViewById(R.id.btn_flow).hasOnClickListeners());
    }

    @Test
    public void moreMenu_offersItemsByState_andOpensTheirScreens() throws Exception {
        home();
        int rename = R.string.rename, setting = R.string.setting, delete = R.string.delete;
        // Menus differ by state: the NVR adds its arming screen, bought devices offer renew,
        // unbought sellable ones offer open, the 4G device adds recharge, and the shared one
        // offers only rename and delete.
        assertEquals(items(rename, R.string.deploy_removal, setting, R.string.renew_cloud, delete), menu("仓库"));
        choose(setting);
        assertEquals("he-nvr-0001", started(NvrInfoActivity.class).getStringExtra("ARG_SERIAL_ID"));
        menu("仓库");
        choose(R.string.deploy_removal);
        started(NvrSubIpcAlarmSetActivity.class);
        assertEquals(items(rename, setting, R.string.renew_cloud, delete), menu("客厅"));
        choose(setting);
        assertEquals("he-ipc-0001", started(DeviceSettingsActivity.class).getStringExtra("ARG_SERIAL_ID"));
        menu("客厅");
        choose(R.string.renew_cloud);
        assertTrue(started(CloudStorageActivity.class).getStringExtra("ARG_URL").contains("iotId=he-ipc-0001&"));
        assertEquals(items(rename, R.string.open_cloud, delete), menu("车库"));
        choose(R.string.open_cloud);
        assertTrue(started(CloudStorageActivity.class).getStringExtra("ARG_URL").contains("iotId=he-ipc-0002&"));
        assertEquals(items(rename, setting, delete), menu("大门"));
        assertEquals(items(rename, R.string.flow_recharge, setting, delete), menu("果园"));
        assertEquals(items(rename, delete), menu("老人房"));
    }

    @Test
    public void rename_refusesBadNames_thenRenamesTheNvrAndItsChannelsOnTheCloud() throws Exception {
        home();
        menu("仓库");
        choose(R.string.rename);
        waitFor("input dialog", () -> input() != null);
        AlertDialog d = (AlertDialog) dialog();
        // The four names in order are refused as empty, refused for a space, refused as too long
        // at 41 characters, and accepted; only the accepted one closes the dialog.
        String[] names = {"", "a b", "12345678901234567890123456789012345678901", "北仓"};
        int[] toasts = {R.string.tip_input_name_first, R.string.tip_empty_space, R.string.tip_device_name_too_long, R.string.operation_success};
        for (int n = 0; n < 4; n++) {
            input().setText(names[n]);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitToast(toasts[n]);
            assertEquals(n < 3, d.isShowing());
        }
        row("北仓");
        // Channels are renamed locally as the new name plus [CH n], and after a refetch the cloud
        // returns the same names.
        assertEquals("北仓[CH2]", dev("he-nvr-0001_2").titleName);
        refetch();
        assertEquals("北仓", dev("he-nvr-0001").titleName);
        assertEquals("北仓[CH8]", dev("he-nvr-0001_8").titleName);
    }

    @Test
    public void delete_needsTheShownCode_thenUnbindsOnTheCloud() throws Exception {
        home();
        menu("车库");
        choose(R.string.delete);
        waitFor("code dialog", () -> dialog() != null && dialog().findViewById(R.id.view_keyboard) != null);
        Dialog d = dialog();
        View kb = d.findViewById(R.id.view_keyboard);
        String code = txt(d.getWindow().getDecorView(), R.id.tv_del_verification);
        for (char c : code.toCharArray()) {
            // Each digit is shifted by one ('9' becomes 0), so the entered code is always wrong
            // and the error row shows.
            kb.findViewWithTag(String.valueOf((c - '0' + 1) % 10)).performClick();
        }
        assertEquals(VISIBLE, d.findViewById(R.id.ll_verification_code_error).getVisibility());
        for (int n = 0; n < 4; n++) {
            // Four deletes are pressed, after which the test expects the error row hidden before
            // the right code goes in.
            kb.findViewWithTag("delete").performClick();
        }
        assertEquals(View.INVISIBLE, d.findViewById(R.id.ll_verification_code_error).getVisibility());
        for (char c : code.toCharArray()) {
            kb.findViewWithTag(String.valueOf(c)).performClick();
        }
        // Entering the shown code unbinds the device: the dialog closes, the row goes, and a
        // refetch from the cloud no longer lists it.
        waitFor("row gone", () -> rv.getAdapter().getItemCount() == 5);
        assertFalse(d.isShowing());
        assertNull(find("车库"));
        refetch();
        assertNull(dev("he-ipc-0002"));
    }

    @Test
    public void cloudButton_playsBoughtCloud_sellsSellable_elseTips() throws Exception {
        home();
        tap("客厅", R.id.btn_cloud);
        Intent i = started(VideoPlayBackActivity.class);
        // A bought camera opens playback flagged as bought; the NVR passes its first channel's
        // uid.
        assertTrue(i.getBooleanExtra("ARG_BUY_CLOUD", false));
        assertEquals("he-ipc-0001", i.getStringExtra("ARG_SERIAL_ID"));
        tap("仓库", R.id.btn_cloud_nvr);
        assertEquals("he-nvr-0001_1", started(VideoPlayBackActivity.class).getStringExtra("ARG_SERIAL_ID"));
        tap("车库", R.id.btn_cloud);
        String url = started(CloudStorageActivity.class).getStringExtra("ARG_URL");
        assertTrue(url, url.contains("openId=oid-13800000001&iotId=he-ipc-0002&"));
        // The gun-ball device is neither bought nor sellable, so buying shows a tip instead of
        // starting a screen.
        frag().buyCloudService(pos("大门"), true); // not bought, product key not sellable
        waitFor("tip", () -> dialogText().equals(s(R.string.tip_dev_can_not_buy_cloud)));
    }

    @Test
    public void openCloud_worksOnAViewMadeAgainWithoutOnCreate() throws Exception {
        home();
        DeviceListFragment2 f = frag();
        // Detach and attach rebuild the fragment's view without running onCreate, so rv is looked
        // up again and the open-cloud path must work with what the rebuilt view sets up.
        act.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        rv = act.findViewById(R.id.lv_deviceList);
        waitFor("6 rows", () -> rv.getAdapter().getItemCount() == 6);
        menu("车库");
        choose(R.string.open_cloud);
        started(CloudStorageActivity.class);
    }

    @Test
    public void nvrRow_showsTheCloudCellAgainWhenNoLongerShared() throws Exception {
        home();
        dev("he-nvr-0001").sharedByOther = true;
        EventBus.getDefault().post(EventMsg.NewMsg(8195, null));
        View r = row("仓库");
        assertEquals(View.INVISIBLE, vis(r, R.id.btn_cloud_ll));
        dev("he-nvr-0001").sharedByOther = false;
        EventBus.getDefault().post(EventMsg.NewMsg(8195, null));
        // The same view is bound again, so the bind must set the cloud cell back to VISIBLE rather
        // than only hiding it.
        assertSame("the row's holder is bound again", r, row("仓库"));
        assertEquals(VISIBLE, vis(r, R.id.btn_cloud_ll));
    }

    @Test
    public void armButton_setsTheModeThroughThePlatform() throws Exception {
        home();
        // The camera's stored mode goes from 1 to 0 and the 4G device's to 1; the refetch shows
        // the cloud kept both changes.
        tap("客厅", R.id.btn_deploy_alarm);
        waitToast(R.string.deploy_success);
        assertEquals(R.drawable.deploy_alarm_enable, img(row("客厅"), R.id.btn_deploy_alarm_img));
        tap("果园", R.id.btn_deploy_alarm);
        waitToast(R.string.removal_success);
        refetch();
        assertEquals(0, dev("he-ipc-0001").monitoringMode);
        assertEquals(1, dev("he-4g-0001").monitoringMode);
        // With the tokens revoked, the platform call fails and the row shows the failure toast.
        CloudStubServer.revokeTokens(ACCOUNT);
        tap("客厅", R.id.btn_deploy_alarm);
        waitToast(R.string.operation_fail);
    }

    @Test
    public void busEvents_reloadUpdateFetchAndOpen() throws Exception {
        home();
        EventBus bus = EventBus.getDefault();
        // Event 8243 sets the mode for one uid, and the row picks it up without a fetch.
        bus.post(EventMsg.NewMsg(8243, new EventMsg.MultiArgument("he-ipc-0001", 0)));
        assertEquals(R.drawable.deploy_alarm_enable, img(row("客厅"), R.id.btn_deploy_alarm_img));

        CwCloudClient.DeviceCloudInfo info = CwCloudClient.getInstance().GetCloudInfoFromHistory("he-ipc-0001");
        // The history entry is shared by the whole client, so its status is put back in finally
        // even when the wait fails.
        info.setCloudStatus(0);
        try {
            bus.post(EventMsg.NewMsg(8241, "he-ipc-0001"));
            waitFor("cloud off", () -> img(row("客厅"), R.id.btn_cloud_img) == R.drawable.btn_cloud);
        } finally {
            info.setCloudStatus(1);
        }

        dev("he-nvr-0001").channel_num = 4;
        dev("he-nvr-0001").channel_status = "1111";
        // Event 8194 rebinds the NVR from its changed channel data: four channels need no expand
        // button and put two tiles on each fixed line.
        bus.post(EventMsg.NewMsg(8194, "he-nvr-0001"));
        waitFor("4 channels", () -> vis(row("仓库"), R.id.btn_expand) == GONE);
        assertEquals(2, ((ViewGroup) row("仓库").findViewById(R.id.fix_channel_line1)).getChildCount());

        DeviceManager.getInstance().removeDevice("he-ipc-0002");
        // Event 8195 reloads rows from DeviceManager only, so the removed camera's row goes at
        // once.
        bus.post(EventMsg.NewMsg(8195, null));
        assertEquals(5, rv.getAdapter().getItemCount());

        await(l -> CwUserClient.getInstance().UnBindDevice1("he-4g-0001", l));
        // Event 66309 fetches from the cloud, so the 4G device unbound on the server disappears
        // while the removed camera comes back.
        bus.post(EventMsg.NewMsg(66309, null));
        waitFor("fetched", () -> find("车库") != null && find("果园") == null);

        // Event 66337 opens the live view of the row with that uid; an unknown uid starts nothing.
        bus.post(EventMsg.NewMsg(66337, "he-ipc-0009"));
        assertEquals(pos("老人房"), started(P2pIPCRealplayDfourZeroActivity.class).getIntExtra("ARG_POSITION", -1));
        bus.post(EventMsg.NewMsg(66337, "nope"));
        assertNull(started());
    }
}
