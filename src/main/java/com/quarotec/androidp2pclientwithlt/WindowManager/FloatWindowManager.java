/*
 * Shows an incoming active-call alert as a draggable overlay across the top of the screen, with
 * answer and hang-up buttons. createWindow parses the push JSON, adds the overlay if none is
 * attached, wakes the screen, plays a ringtone, fills in the device name and starts a countdown.
 * The buttons or the countdown then remove the overlay, stop the player and release the wake lock.
 * All state is static and shared between calls, so a new push replaces the previous wake lock,
 * player and timer instead of adding more. removeWindow clears floatView, which is what
 * isWindowShowing reports.
 */
package com.quarotec.androidp2pclientwithlt.WindowManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members, so every caller works on the same single overlay.
 */
public class FloatWindowManager {

    public static final String TAG = "FloatWindowManager";

    /**
     * Non-null exactly while the overlay is attached. createWindow inflates and adds a view only
     * when this is null, and removeWindow sets it back to null after removing it.
     */
    private static View floatView;
    private static ImageView btnClose, btnAnswer;
    private static TextView tv_call_dev_name;
    /**
     * Built on the first show and kept after removal, so later windows reuse the size computed
     * then. The drag listener changes x and y in place.
     */
    private static WindowManager.LayoutParams floatViewWindowParams;
    private static WindowManager mWindowManager;

    /**
     * iotId of the latest push, read by the answer button when it posts its event.
     */
    private static String mIotId;

    private static String mPushJson;

    private static String mUserName;
    private static String mPassWord;
    /**
     * Context from the latest createWindow call, used later by the countdown and the answer
     * button, after createWindow has returned.
     */
    private static Context mContext;
    public static PowerManager.WakeLock mWakelock;
    public static MediaPlayer mMediaPlayer;

    private static CwUserClient.OwnerActiveCallResponse activeCallResponse;
    private static CwUserClient.OwnerActiveCallOffLineResponse activeCallOffLineResponse;

    private static DeviceManager.Device mDevice;

    /**
     * Latest countdown timer. A scheduled task compares its own timer with this field to learn
     * whether a newer push has replaced it.
     */
    public static Timer timer;

    public static void updateWindow(Context context) {
    }

    /**
     * pushType 0 parses jsonS as the offline response, with the iotId under ext. Any other value
     * parses it as the active-call response. Every call takes a new wake lock in place of the last
     * one, restarts the ringtone and restarts the countdown, even when the window is already shown.
     */
    public static void createWindow(Context context,final String jsonS, int pushType) {
        mPushJson = jsonS;
        mContext = context;
        // getWindowManager looks the service up only once and returns the cached instance after
        // that.
        mWindowManager = FloatWindowManager.getWindowManager(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Adding only when nothing is attached keeps a second push from stacking another overlay.
        // The views and listeners from the first inflation stay in use, and the new push only
        // refreshes their contents.
        if (floatView == null) {
            floatView = LayoutInflater.from(context).inflate(R.layout.activity_window_manager, null);
            initView(floatView);
            initListener();

            if (floatViewWindowParams == null) {
                // Before Android O the overlay uses TYPE_TOAST. From O on it uses
                // TYPE_APPLICATION_OVERLAY.
                int windowType = WindowManager.LayoutParams.TYPE_TOAST;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // The window is 95% of the screen width and 20% of its height. For example, a
                // 1080x2340 display gives 1026x468. FLAG_NOT_FOCUSABLE keeps key input going to
                // the windows behind it.
                floatViewWindowParams = new WindowManager.LayoutParams((int) (screenWidth * 0.95f), (int) (screenHeight * 0.2f),
                        windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            }
            // Reset on every add, so a window that was dragged earlier comes back at the top
            // centre.
            floatViewWindowParams.gravity = Gravity.TOP;
            floatViewWindowParams.x = 0;
            floatViewWindowParams.y = 0;
            mWindowManager.addView(floatView, floatViewWindowParams);
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. There is no
        // timeout, so the lock is held until one of the buttons or the countdown releases it.
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }
        mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "target");
        //点亮屏幕
        mWakelock.acquire();


        Log.d(TAG, "createWindow:json:" + jsonS+";pushType:"+pushType);
        if (pushType == 0) {
            activeCallOffLineResponse = JSON.parseObject(jsonS, CwUserClient.OwnerActiveCallOffLineResponse.class);
            mIotId = activeCallOffLineResponse.getExt().getIotId();
        }else {
            activeCallResponse = JSON.parseObject(jsonS, CwUserClient.OwnerActiveCallResponse.class);
            mIotId = activeCallResponse.getIotId();
        }

        //响起短铃
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // MediaPlayer.create prepares the raw resource before returning, so start can follow at
        // once.
        mMediaPlayer = MediaPlayer.create(context, R.raw.alarm);
        mMediaPlayer.start();


        Log.d(TAG, "createWindow:mIotId：" + mIotId);

        if (pushType == 0) {
            Log.d(TAG, "createWindow:在线推送设备名字1：");
            String content = activeCallOffLineResponse.getContent();
            // The device name is the text before this marker. Without the marker the generic
            // active-call text is shown, as for an unknown device below.
            int index = content.indexOf("接收到主动呼叫");
            if (index < 0) {
                tv_call_dev_name.setText(R.string.push_active_call);
            } else {
                String devName = content.substring(0,index);
                tv_call_dev_name.setText(devName);
            }
        }else {
            Log.d(TAG, "createWindow:在线推送设备名字2：");
            try {
                // Any exception from the lookup or from reading titleName falls back to the
                // generic active-call text.
                mDevice = DeviceManager.getInstance().findDeviceFromUid(mIotId);
                Log.d(TAG, "createWindow:在线推送设备名字3："+mDevice.titleName);
                tv_call_dev_name.setText(mDevice.titleName);
            } catch (Exception e) {
                tv_call_dev_name.setText(R.string.push_active_call);
            }

        }
        startCountdown();

    }

    /**
     * Checks once a second. Integer division truncates, so the window is removed on the first tick
     * with under one second left, about 22 to 23 s after start. A new countdown cancels the last
     * one, and the window goes on the main thread, with the ringtone and the wake lock.
     */
    private static void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        // Held in a local so the task can cancel its own timer and the posted runnable can tell
        // whether it is still the current one.
        final Timer own = new Timer();
        timer = own;
        timer.schedule(new TimerTask() {
            // start is fixed when the task object is built, which is when the countdown is
            // scheduled.
            long start = new Date().getTime();
            long end = start + 23000;


            public void run() {
                // For example, at 22.4 s elapsed the difference is 600 ms, which gives 0 and
                // triggers removal. At 21.9 s it is 1100 ms, which gives 1.
                long secondsLeft = ((end - new Date().getTime()) / 1000);
                if (secondsLeft <= 0) {
                    own.cancel();
                    // The task runs on the Timer thread, so the view, player and lock are handled
                    // on the main looper instead.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A push that came meanwhile started its own countdown.
                            if (timer != own) {
                                return;
                            }
                            removeWindow(mContext);
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            if (mWakelock.isHeld()) {
                                mWakelock.release();
                            }
                            // Of the three ways the call can end, only this timeout path clears
                            // the flag.
                            GlobalData.isActiveCalling = false;
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Called once for each inflated view. The handlers read the static fields when clicked, so
     * they act on the latest push.
     */
    private static void initListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If stopping the player, releasing the lock or cancelling the timer throws, the
                // catch still removes the window. removeWindow ignores a second call once
                // floatView is null.
                try {
                    removeWindow(v.getContext());
                    if (mMediaPlayer != null){
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    mWakelock.release();
                    timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    removeWindow(v.getContext());
                }
            }
        });

        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context.
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                // Posts the current iotId on the default EventBus with code 66337, for whichever
                // subscriber handles it.
                EventBus.getDefault().post(EventMsg.NewMsg(66337,mIotId));

                if (mMediaPlayer != null){
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                removeWindow(v.getContext());
                mWakelock.release();
                timer.cancel();

            }
        });


        // Drags the overlay. On a press it stores the window position and the raw finger position;
        // on a move it places the window at the stored position plus the finger's offset. Raw
        // coordinates are screen based, so moving the window does not shift them.
        floatView.setOnTouchListener(new View.OnTouchListener() {

            double x;
            double y;
            double pressedX;
            double pressedY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = floatViewWindowParams.x;
                        y = floatViewWindowParams.y;

                        // 获取按下时的屏幕坐标
                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // For example, a window at y 0 pressed at rawY 300 and moved to rawY 360
                        // is placed at y 60.
                        floatViewWindowParams.x = (int) (x + event.getRawX() - pressedX);
                        floatViewWindowParams.y = (int) (y + event.getRawY() - pressedY);

                        mWindowManager.updateViewLayout(FloatWindowManager.floatView, FloatWindowManager.floatViewWindowParams);

                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });
    }

    private static void initView(View floatView) {
        btnClose = floatView.findViewById(R.id.iv_phone_off);
        btnAnswer = floatView.findViewById(R.id.iv_phone_on);
        tv_call_dev_name = floatView.findViewById(R.id.tv_call_dev_name);
    }

    /**
     * Clearing floatView makes the next createWindow inflate a fresh view and bind its listeners
     * again.
     */
    public static void removeWindow(Context context) {
        if (floatView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public static boolean isWindowShowing() {
        return floatView != null;
    }
}
