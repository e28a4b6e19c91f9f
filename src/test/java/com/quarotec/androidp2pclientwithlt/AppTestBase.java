/*
 * Base class for the app's Robolectric tests, with the main looper paused so posted work runs only
 * when a test idles it, which waitFor does while polling. Before each test it replaces the default
 * EventBus, starts CloudStubServer on port 18080 and reseeds it, resets NetSDK_StandInCamera, and
 * clears the static device list, current control and GlobalData flags. The server is stopped once
 * per test class. login, await and waitFor let tests drive asynchronous cloud calls step by step
 * on the test thread.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import static org.junit.Assert.assertTrue;

import com.quarotec.androidp2pclientwithlt.deviceSettings.CurrentCtrl;

import cloudstub.CloudStubServer;
import ipc.android.sdk.com.NetSDK_StandInCamera;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Runs each test beside the cloud stand-in server (127.0.0.1:18080, the cloud_server_url setting)
 * with fresh seed data, and resets the static state that lives on between tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "abc12345";

    @Before
    public void resetWorld() throws Exception {
        // a fresh bus: screens of earlier tests must not take this test's events, and a MAIN post
        // left queued when the last test ended must not stall this one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes EventBus.getDefault() build a new bus on its next call.
        bus.set(null, null);
        CloudStubServer.start(18080);
        // reset restores the seed data so cloud-side changes made by one test do not reach the
        // next.
        CloudStubServer.reset();
        NetSDK_StandInCamera.resetAll();
        CurrentCtrl.getInstance().setCurrentCtrl(null);
        // Clears under lt_locker so the clear does not interleave with other code holding that
        // monitor.
        synchronized (DeviceManager.getInstance().lt_locker) {
            DeviceManager.getInstance().devicesList.clear();
        }
        GlobalData.refresh_device_list_mark = false;
        GlobalData.CLOUD_SWITCH_G4 = false;
        GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;
        GlobalData.isAgreementOk = false;
        GlobalData.lastBindDevice = "";
    }

    @AfterClass
    public static void stopServer() {
        CloudStubServer.stop();
    }

    /** Keeps each EventMsg posted while it is registered on the bus. */
    public static class Events {
        public final List<EventMsg> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventMsg m) {
            got.add(m);
        }
    }

    /** A cloud call's response, or its failure code. */
    public static Object await(Consumer<CwUserClient.SubscriberListener> call) {
        // A one-element array so the anonymous listener can store the answer: the CwResponse on
        // success, the Integer code on failure; waitFor then polls until either arrives or 10 s
        // pass.
        Object[] r = {null};
        call.accept(new CwUserClient.SubscriberListener() {
            public void onSuccess(CwUserClient.CwResponse x) { r[0] = x; }
            public void onFail(int code, String msg) { r[0] = code; }
        });
        waitFor("answer", () -> r[0] != null);
        return r[0];
    }

    /** Signs in as the app does once the agreement is ticked: the platform first, then the account. */
    public static void login(String account, String password) {
        // Initialises the platform helper before the account login; the assertion fails if the
        // login answers with a failure code.
        new AliIOTInitHelper().onCreate(RuntimeEnvironment.getApplication());
        assertTrue(await(l -> CwUserClient.getInstance().LoginWithAccount(account, password, l)) instanceof CwUserClient.CwResponse);
    }

    /** Idles the main looper until the condition holds (answers come from OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 10 s deadline; the condition is checked after each idle, so one that already holds
        // returns without sleeping, and each retry sleeps 20 ms to give the OkHttp threads time to
        // answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
