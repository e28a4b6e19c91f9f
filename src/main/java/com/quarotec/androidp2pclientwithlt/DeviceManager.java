/*
 * Holds the account's devices as Device objects built from the cloud's DeviceServerInfo records.
 * CwUserClient.GetDevicesList feeds setDevicesFromServer, which builds a whole new list and swaps
 * it in under lt_locker. Look-ups walk the copy-on-write list without the lock, while removals and
 * the cloud-info sweep take it. refreshCloudInfo asks CwCloudClient about each device and signals
 * every answer through EventBus.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import ipc.android.sdk.com.NetSDK_SysControlString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The account's devices as the CW cloud lists them. An NVR (or gun-ball) is followed by its channels,
 * which are Devices of their own (isNVRSub) and are named in its subDevicesList.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Status 1 maps to LOGIN_STATE_ONLINE and any other status to LOGIN_STATE_OFFLINE.
     */
    public static final int LOGIN_STATE_ONLINE = -1000;
    public static final int LOGIN_STATE_OFFLINE = -1;
    private static DeviceManager sInstance;

    /**
     * Guards whole-list changes and multi-step reads (replace, remove, the cloud-info sweep). It
     * is public, so code outside this class can take it too.
     */
    public final Object lt_locker = new Object();
    /**
     * Copy-on-write, so iteration works on a fixed snapshot and never throws
     * ConcurrentModificationException while entries are replaced or removed. NVR channels sit
     * directly after their NVR.
     */
    public final List<Device> devicesList = new CopyOnWriteArrayList<>();

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    /** A device's record in the cloud's device list. */
    public static class DeviceServerInfo {
        public String iotId;
        public String productKey;
        public String deviceName;
        public String nickName;
        /* IPC, NVR or GUNBALL */
        public String nodeType;
        /* 1 online, 3 offline */
        public int status;
        /* false: shared to this account by another */
        public boolean owned;
        public boolean mobleLicense;
        public String model;
        public String serialNum;
        public String iccid;
        /**
         * Stays -99 when the cloud sends no value.
         */
        public int netWorkType = -99;
        public int timeZone;
        public String chStatus;
        public List<String> caps;
        public JSONObject props;
        /**
         * Filled for NVR and gun-ball entries; setDevicesFromServer turns each element into a
         * channel Device.
         */
        public List<DeviceServerInfo> subDevices;

        public String getIotId() {
            return iotId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * One entry of the list, built once from a DeviceServerInfo. The constructor derives the
     * capability flags and property fields, and thisDevServerInfo keeps the record it came from.
     */
    public static class Device {
        public String uid = "";
        /* the device name */
        public String username = "";
        /* the product key */
        public String password = "";
        public String titleName = "";
        /* LOGIN_STATE_ONLINE or LOGIN_STATE_OFFLINE; -999 not known */
        public int loginState = -999;
        public boolean mobleLicense;
        public boolean sharedByOther;
        public boolean isNVR;
        public boolean isNVRSub;
        public boolean isGunBall;
        /**
         * 1 for an ordinary device; for an NVR, the number of its channels.
         */
        public int channel_num = 1;
        /* one character per channel: '0' none, '1' online, '2' offline */
        public String channel_status = "";
        public List<SubDevice> subDevicesList = new ArrayList<>();
        public int timeZone;
        public String devModel = "";
        public String serialNum = "";
        public String iccid = "";
        /* 0 wired, 1 Wi-Fi, 2 4G */
        public int netWorkType = -99;
        public List<String> capFuncs = new ArrayList<>();
        public boolean isSettingsSupport;
        public boolean ipcOnlineUpdateSupport;
        public boolean monitorModeSupport;
        public boolean replaySpeedSupport;
        public boolean supportTwolens_stitch;
        public boolean isQuectelSimCardSupport;
        public boolean support4G;
        /* 0 armed, 1 disarmed, -1 not known */
        public int monitoringMode = -1;
        /**
         * -99 here and in the ints below means the property was absent from props.
         */
        public int wifiQuality = -99;
        public int voiceIntercomType = -99;
        public int tfStatus = -99;
        public int pilotPowerLight = -99;
        public int tempHumidity = -99;
        public int voc = -99;
        public int cruisesSwitch = -99;
        public int pdTracking = -99;
        public int areaScanning = -99;
        public int guardPosition = -99;
        public boolean wiper;
        public boolean dfog;
        public DeviceServerInfo thisDevServerInfo;

        /**
         * An NVR's reference to one of its channel Devices, by uid, with that channel's time zone.
         */
        public static class SubDevice {
            public String uid;
            public int timeZone;

            public SubDevice(String uid, int timeZone) {
                this.uid = uid;
                this.timeZone = timeZone;
            }
        }

        /**
         * Copies the record into display fields, turning nulls into "" through str. The channel
         * Devices themselves are built by setDevicesFromServer, not here.
         */
        Device(DeviceServerInfo info, boolean nvrSub) {
            thisDevServerInfo = info;
            uid = info.iotId;
            username = str(info.deviceName);
            password = str(info.productKey);
            titleName = str(info.nickName);
            // Only status 1 counts as online; any other value, such as 3 or the 0 of a missing
            // field, is offline.
            loginState = info.status == 1 ? LOGIN_STATE_ONLINE : LOGIN_STATE_OFFLINE;
            mobleLicense = info.mobleLicense;
            sharedByOther = !info.owned;
            isNVRSub = nvrSub;
            // Gun-ball devices count as NVRs too, so they get channels; isGunBall tells them
            // apart.
            isNVR = "NVR".equals(info.nodeType) || "GUNBALL".equals(info.nodeType);
            isGunBall = "GUNBALL".equals(info.nodeType);
            // For example, an NVR with 4 subDevices gets channel_num 4, and one with no subDevices
            // list gets 1.
            channel_num = isNVR && info.subDevices != null ? info.subDevices.size() : 1;
            channel_status = str(info.chStatus);
            timeZone = info.timeZone;
            devModel = str(info.model);
            serialNum = str(info.serialNum);
            iccid = str(info.iccid);
            netWorkType = info.netWorkType;
            if (info.caps != null) {
                capFuncs.addAll(info.caps);
            }
            isSettingsSupport = capFuncs.contains("Settings");
            ipcOnlineUpdateSupport = capFuncs.contains("IpcOnlineUpdate");
            monitorModeSupport = capFuncs.contains("MonitorMode");
            replaySpeedSupport = capFuncs.contains("ReplaySpeed");
            supportTwolens_stitch = capFuncs.contains(NetSDK_SysControlString.FUNCTION_TWOLENS_STICH);
            isQuectelSimCardSupport = capFuncs.contains("QuectelSimCard");
            support4G = capFuncs.contains("4G");
            // A missing props object behaves as an empty one, so every property falls back to its
            // default.
            JSONObject p = info.props == null ? new JSONObject() : info.props;
            // Unlike the other properties, a missing MonitoringMode gives -1 rather than -99.
            monitoringMode = p.containsKey("MonitoringMode") ? p.getIntValue("MonitoringMode") : -1;
            wifiQuality = prop(p, "WifiQuality");
            voiceIntercomType = prop(p, "VoiceIntercomType");
            tfStatus = prop(p, "TfStatus");
            pilotPowerLight = prop(p, "PilotPowerLight");
            tempHumidity = prop(p, "TempHumidity");
            voc = prop(p, "Voc");
            cruisesSwitch = prop(p, "CruisesSwitch");
            pdTracking = prop(p, "PdTracking");
            areaScanning = prop(p, "AreaScanning");
            guardPosition = prop(p, "GuardPosition");
            // getBooleanValue gives false for a missing key.
            wiper = p.getBooleanValue("Wiper");
            dfog = p.getBooleanValue("Dfog");
        }

        /**
         * For example, props {"TfStatus":2} gives tfStatus 2 and wifiQuality -99.
         */
        private static int prop(JSONObject p, String key) {
            return p.containsKey(key) ? p.getIntValue(key) : -99;
        }

        private static String str(String s) {
            return s == null ? "" : s;
        }
    }

    /* replaces the list with the cloud's records (called by CwUserClient.GetDevicesList) */
    void setDevicesFromServer(List<DeviceServerInfo> infos) {
        // Built without the lock into a fresh list, so other lock holders are not blocked while
        // records are converted.
        List<Device> list = new ArrayList<>();
        // A null list from the cloud empties the device list.
        if (infos != null) {
            for (DeviceServerInfo info : infos) {
                // Top-level entries are never channels. Each NVR is followed directly by its
                // channels, and records their uids in its subDevicesList.
                Device dev = new Device(info, false);
                list.add(dev);
                if (dev.isNVR && info.subDevices != null) {
                    for (DeviceServerInfo subInfo : info.subDevices) {
                        Device sub = new Device(subInfo, true);
                        list.add(sub);
                        dev.subDevicesList.add(new Device.SubDevice(sub.uid, sub.timeZone));
                    }
                }
            }
        }
        // clear and addAll are two steps; the lock keeps removeDevice and refreshCloudInfo from
        // running between them.
        synchronized (lt_locker) {
            devicesList.clear();
            devicesList.addAll(list);
        }
    }

    /** The device (or NVR channel) with this uid (iotId), or null. */
    public Device findDeviceFromUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (Device dev : devicesList) {
            if (uid.equals(dev.uid)) {
                return dev;
            }
        }
        return null;
    }

    /** Removes the device and, for an NVR, its channels. */
    public void removeDevice(String uid) {
        // The lock keeps the look-up and both removals together against a concurrent replace of
        // the list.
        synchronized (lt_locker) {
            Device dev = findDeviceFromUid(uid);
            if (dev == null) {
                return;
            }
            // Channels are removed through the uids the NVR recorded, and a channel that is
            // already gone is skipped.
            for (Device.SubDevice sub : dev.subDevicesList) {
                Device subDev = findDeviceFromUid(sub.uid);
                if (subDev != null) {
                    devicesList.remove(subDev);
                }
            }
            devicesList.remove(dev);
        }
    }

    /** Asks the cloud storage state of every device (an NVR by its first channel); posts EventMsg 8241 with that iotId for each answer. */
    public void refreshCloudInfo() {
        // iotIds are collected under the lock and the requests are sent after it is released, so
        // no network call starts while the lock is held.
        List<String> iotIds = new ArrayList<>();
        synchronized (lt_locker) {
            for (Device dev : devicesList) {
                // Channels are skipped here because their NVR is handled through its first
                // channel.
                if (dev.isNVRSub) {
                    continue;
                }
                if (!dev.isNVR) {
                    iotIds.add(dev.uid);
                } else if (!dev.subDevicesList.isEmpty()) {
                    // An NVR is asked about through its first channel's iotId; an NVR without
                    // channels is not asked at all.
                    iotIds.add(dev.subDevicesList.get(0).uid);
                }
            }
        }
        for (final String iotId : iotIds) {
            CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
                @Override
                public void onSuccess(CwUserClient.CwResponse response) {
                    // The event carries the iotId that was asked. The answer is already in
                    // CwCloudClient's history, keyed by the iotId the answer carried.
                    EventBus.getDefault().post(EventMsg.NewMsg(8241, iotId));
                }

                @Override
                public void onFail(int code, String msg) {
                    // Failures are only logged; no event is posted for that device.
                    Log.e(TAG, "GetCloudInfo " + iotId + " failed: " + code + " " + msg);
                }
            });
        }
    }
}
