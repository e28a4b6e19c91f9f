/*
 * Checks how DeviceManager turns the cloud's device list into devices and NVR channels, and how
 * CwCloudClient asks for and remembers cloud states. It also checks which icons, texts and buttons
 * HomeDeviceListAdapter2 shows for hand-built DeviceInfo values. The list tests log in and fetch
 * first. The adapter tests never touch the cloud: bind builds one row from a single DeviceInfo, so
 * each rule can be pinned on its own.
 */
package com.quarotec.androidp2pclientwithlt;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.quarotec.androidp2pclientwithlt.HomeDeviceListTest.bg;
import static com.quarotec.androidp2pclientwithlt.HomeDeviceListTest.dev;
import static com.quarotec.androidp2pclientwithlt.HomeDeviceListTest.s;
import static com.quarotec.androidp2pclientwithlt.HomeDeviceListTest.txt;
import static com.quarotec.androidp2pclientwithlt.HomeDeviceListTest.vis;
import static com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2.ITEM_TYPE_LARGE;
import static com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2.ITEM_TYPE_LITTLE;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2.DeviceInfo;

import cloudstub.CloudStubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceCloudRulesTest extends AppTestBase {
    /**
     * Logs in and then waits until a new device list has replaced the old one, so the tests read
     * freshly built Device objects.
     */
    static void fetch() throws Exception {
        login(ACCOUNT, PASSWORD);
        HomeDeviceListTest.refetch();
    }

    static DeviceInfo info(int netWorkType, int wifiQuality, boolean online) {
        DeviceInfo d = new DeviceInfo();
        d.netWorkType = netWorkType;
        d.wifiQuality = wifiQuality;
        d.isOnline = online;
        // loginState follows online, so a row built from info never mixes an online flag with an
        // offline login state unless a test overrides it.
        d.loginState = online ? DeviceManager.LOGIN_STATE_ONLINE : DeviceManager.LOGIN_STATE_OFFLINE;
        d.share_support = true;
        return d;
    }

    static View bind(int itemType, DeviceInfo d) {
        Context c = RuntimeEnvironment.getApplication();
        // A one-item adapter with a no-op click listener; the holder is created and bound through
        // the adapter's own view type for item 0, as the RecyclerView would do.
        HomeDeviceListAdapter2 a = new HomeDeviceListAdapter2(c, itemType, Collections.singletonList(d), (v, p, i) -> { }, null);
        RecyclerView.ViewHolder h = a.createViewHolder(new FrameLayout(c), a.getItemViewType(0));
        a.bindViewHolder(h, 0);
        return h.itemView;
    }

    @Test
    public void deviceManager_buildsDevicesAndTheirChannelsFromTheCloudList() throws Exception {
        fetch();
        List<DeviceManager.Device> all = DeviceManager.getInstance().devicesList;
        // 15 is five top-level devices plus eight channels of the NVR plus two channels of the
        // gun-ball device.
        assertEquals(5 + 8 + 2, all.size()); // the pending share is not listed yet
        DeviceManager.Device nvr = dev("he-nvr-0001"), ipc = dev("he-ipc-0001"), g4 = dev("he-4g-0001");
        assertTrue(nvr.isNVR && !nvr.isGunBall && nvr.channel_num == 8 && nvr.channel_status.equals("11120000"));
        assertEquals("he-nvr-0001_1", nvr.subDevicesList.get(0).uid);
        // Channels sit in the flat list directly after their NVR, starting at index + 1.
        assertEquals(all.indexOf(nvr) + 1, all.indexOf(dev("he-nvr-0001_1")));
        assertTrue(dev("he-nvr-0001_8").isNVRSub && !nvr.isNVRSub);
        assertTrue(dev("he-gb-0001").isNVR && dev("he-gb-0001").isGunBall && dev("he-gb-0001").channel_num == 2);
        assertEquals("a1HeCamWifi@HEC21W0001", ipc.password + "@" + ipc.username);
        assertTrue(!ipc.mobleLicense && ipc.monitorModeSupport && ipc.isSettingsSupport && ipc.monitoringMode == 1 && ipc.wifiQuality == 72);
        assertEquals(DeviceManager.LOGIN_STATE_ONLINE, ipc.loginState);
        assertEquals(DeviceManager.LOGIN_STATE_OFFLINE, dev("he-ipc-0002").loginState);
        assertTrue(g4.isQuectelSimCardSupport && g4.support4G && g4.netWorkType == 2 && g4.iccid.equals("89860012345678901234"));
        // Removing the NVR also drops its channels: nine entries go, leaving 15 - 9 = 6, and the
        // shared list object itself shrinks.
        DeviceManager.getInstance().removeDevice("he-nvr-0001");
        assertNull(dev("he-nvr-0001_5"));
        assertEquals(15 - 9, all.size());
    }

    @Test
    public void refreshCloudInfo_asksEachDeviceByItsFirstChannel_andKeepsTheAnswers() throws Exception {
        // Only this channel is marked bought, so the cloud status read below is 1 for it and 0 for
        // the plain camera.
        CloudStubServer.markCloudBought("he-nvr-0001_1");
        fetch();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            DeviceManager.getInstance().refreshCloudInfo();
            // Each top-level device is asked once, and an NVR or gun-ball device is asked by its
            // first channel's uid; one event per device is posted, carrying that uid as the
            // message body.
            waitFor("5 answers", () -> events.got.size() == 5); // 8241 each
            Set<Object> asked = new HashSet<>();
            events.got.forEach(m -> asked.add(m._msg_body));
            assertEquals(new HashSet<>(Arrays.asList("he-ipc-0001", "he-nvr-0001_1", "he-gb-0001_1", "he-4g-0001", "he-ipc-0002")), asked);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        CwCloudClient cloud = CwCloudClient.getInstance();
        assertEquals(1, cloud.GetCloudInfoFromHistory("he-nvr-0001_1").getCloudStatus());
        assertEquals(0, cloud.GetCloudInfoFromHistory("he-ipc-0001").getCloudStatus()); // unpaid unless a test buys it
        // A null uid finds no history entry.
        assertNull(cloud.GetCloudInfoFromHistory(null));
        // An unknown uid fails with 2001, and the history must not gain an entry for it.
        assertEquals(2001, await(l -> cloud.GetCloudInfo("nope", l)));
        assertNull(cloud.GetCloudInfoFromHistory("nope"));
        // With the server stopped, the same request fails with -1 rather than returning the cached
        // state.
        CloudStubServer.stop();
        assertEquals(-1, await(l -> cloud.GetCloudInfo("he-ipc-0001", l)));
    }

    @Test
    public void adapter_statusIconsFollowNetworkTypeAndSignal() {
        // Columns: netWorkType, wifiQuality, online (1 or 0), expected status drawable; rows pin
        // the bar changes at 10/11 and 50/51, the negative signal values, the 4G steps and the
        // offline icons.
        int[][] table = {
                {0, -99, 1, R.drawable.ipc_online}, {0, -99, 0, R.drawable.ipc_offline},
                {1, 10, 1, R.drawable.wifi_online_one}, {1, 11, 1, R.drawable.wifi_online_two},
                {1, 50, 1, R.drawable.wifi_online_three}, {1, 51, 1, R.drawable.wifi_online_four},
                {1, -88, 1, R.drawable.wifi_online_one}, {1, -77, 1, R.drawable.wifi_online_two},
                {1, -55, 1, R.drawable.wifi_online_three}, {1, 0, 1, R.drawable.wifi_online_four},
                {1, 72, 0, R.drawable.wifi_offline},
                {2, 49, 1, R.drawable.g4_online_one}, {2, 60, 1, R.drawable.g4_online_two},
                {2, 70, 1, R.drawable.g4_online_three}, {2, 80, 1, R.drawable.g4_online_four},
                {2, 95, 1, R.drawable.g4_online_five}, {2, 95, 0, R.drawable.g4_offline},
                {-99, -99, 1, R.drawable.dev_online}, {-99, -99, 0, R.drawable.dev_offline}};
        for (int[] t : table) {
            // Every case runs with and without isGunBall, so the status icon must not depend on
            // that flag.
            for (boolean gunBall : new boolean[]{false, true}) {
                DeviceInfo d = info(t[0], t[1], t[2] == 1);
                d.isGunBall = gunBall;
                // The message holds the table row and the flag, so a failure names its case.
                assertEquals(Arrays.toString(t) + gunBall, t[3], bg(bind(ITEM_TYPE_LARGE, d), R.id.iv_dev_status));
            }
        }
    }

    @Test
    public void adapter_ipcRowCoversTitlesAndButtonsByTheirRules() {
        DeviceInfo d = info(1, 72, false);
        // With a login state the adapter does not treat as online or offline, the offline text
        // shows init_tip and both the power tip and the arm button stay gone.
        d.loginState = -999; // not reported yet
        d.monitorMode = 0;
        View r = bind(ITEM_TYPE_LARGE, d);
        assertEquals(s(R.string.init_tip), txt(r, R.id.tv_offline));
        // With VISIBLE 0, INVISIBLE 4 and GONE 8, the AND is 8 only when both views are GONE: GONE
        // & VISIBLE gives 0.
        assertEquals(GONE, vis(r, R.id.tv_check_power_tip) & vis(r, R.id.btn_deploy_alarm));
        d.loginState = DeviceManager.LOGIN_STATE_OFFLINE;
        // The same offline camera bound as a little row still hides the power tip.
        assertEquals(GONE, vis(bind(ITEM_TYPE_LITTLE, d), R.id.tv_check_power_tip)); // little rows have no power tip

        d = info(1, 72, true);
        d.title = "Door";
        d.channelNum = 2;
        d.sharedByOther = true;
        r = bind(ITEM_TYPE_LARGE, d);
        // A shared device's title gets the from_shared text in brackets in front of its name.
        assertEquals("[" + s(R.string.from_shared) + "]Door", txt(r, R.id.tv_devicePosition));
        d.sharedByOther = false;
        // This model hides the cloud button even for an own, online, two-channel device.
        d.devModel = "HE-E11";
        assertEquals(GONE, vis(bind(ITEM_TYPE_LARGE, d), R.id.btn_cloud));
    }

    @Test
    public void adapter_nvrTilesPadToEven_andOfflineOrSharedNvrs() {
        // Five channels are padded to six tiles, split over the two fixed lines; with no tiles
        // beyond six, the expand button stays gone.
        DeviceInfo d = info(0, 0, true);
        d.isNVR = true;
        d.channelNum = 5;
        d.ch_status = "10234";
        View r = bind(ITEM_TYPE_LARGE, d);
        ViewGroup line1 = r.findViewById(R.id.fix_channel_line1), line2 = r.findViewById(R.id.fix_channel_line2);
        assertEquals(6, line1.getChildCount() + line2.getChildCount());
        assertEquals(GONE, vis(r, R.id.btn_expand));
        assertTrue(line1.getChildAt(0).findViewById(R.id.channel_shotScreenShow).hasOnClickListeners());
        assertFalse(line2.getChildAt(2).findViewById(R.id.channel_shotScreenShow).hasOnClickListeners());
        assertEquals(GONE, vis(line2.getChildAt(2), R.id.ch_offline_layout));
        assertEquals(s(R.string.init_tip), txt(line2.getChildAt(1), R.id.ch_tv_offline));

        // An offline NVR whose login state is not yet known shows init_tip even on the padding
        // tile.
        d.isOnline = false;
        d.loginState = -999;
        d.sharedByOther = true;
        r = bind(ITEM_TYPE_LARGE, d);
        assertEquals(s(R.string.init_tip), txt(((ViewGroup) r.findViewById(R.id.fix_channel_line2)).getChildAt(2), R.id.ch_tv_offline));
        assertEquals(R.drawable.nvr_offline, bg(r, R.id.iv_dev_status));
        // A shared NVR shows the shared marker, hides the share button and only makes the cloud
        // cell INVISIBLE, so the row keeps its layout.
        assertEquals(VISIBLE, vis(r, R.id.from_shared_layout));
        assertEquals(GONE, vis(r, R.id.btn_share));
        assertEquals(INVISIBLE, vis(r, R.id.btn_cloud_ll));
    }
}
