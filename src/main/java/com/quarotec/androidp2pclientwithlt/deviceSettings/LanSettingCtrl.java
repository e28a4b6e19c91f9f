package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.EventMsg;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ipc.android.sdk.com.NetSDK_StandInCamera;

/**
 * One device's control channel. Commands go to the device one after another off the main thread;
 * each answer is posted on the EventBus: 12289 with an EventMsg.LanSettingExchangeResult for a
 * command, 65808 with a Boolean for an mp3 upload.
 */
public class LanSettingCtrl {
    private final String mUid;
    private final ExecutorService mChannel = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LanSettingCtrl");
            t.setDaemon(true);
            return t;
        }
    });

    /** The channel to the device with that uid. */
    public LanSettingCtrl(String uid) {
        mUid = uid;
    }

    public void P2PSystemControl(final int cmd, final String xml) {
        mChannel.execute(new Runnable() {
            @Override
            public void run() {
                String response = NetSDK_StandInCamera.get(mUid).systemControl(cmd, xml);
                EventBus.getDefault().post(EventMsg.NewMsg(12289, new EventMsg.LanSettingExchangeResult(cmd, response)));
            }
        });
    }

    public void P2PUploadMp3File(final String path) {
        mChannel.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File f = new File(path);
                try {
                    byte[] data = readFile(f);
                    ok = NetSDK_StandInCamera.get(mUid).uploadFile(f.getName(), data) != null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(EventMsg.NewMsg(65808, ok));
            }
        });
    }

    private static byte[] readFile(File f) throws IOException {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
