/*
 * Shows the account's cameras and NVRs as a home-page list and routes taps on its rows to live
 * view, playback, alarms, sharing, settings, SIM data and cloud-storage pages. loadDeviceInfo
 * rebuilds mDeviceInfoList and iotIdAllList from the shared DeviceManager device list, and both
 * lists must keep the same order because adapter positions and iotIdAllList indexes both address
 * mDeviceInfoList. Refreshes are asynchronous: a pull, a resume with a flag set, or an EventBus
 * message asks CwUserClient for the list, and Event, which runs on the main thread, then rebuilds
 * rows, patches single rows or opens dialogs. EventBus registration lasts from onCreateView to
 * onDestroyView, so messages arrive only while a view exists. A FileObserver started in onCreate
 * refreshes Fresco's copy of each thumbnail written to the save folder and rebroadcasts the file
 * name.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bertsir.zbar.QrConfig;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.quarotec.androidp2pclientwithlt.AlarmListActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.ChooseProductTypeActivity;
import com.quarotec.androidp2pclientwithlt.CloudStorageActivity;
import com.quarotec.androidp2pclientwithlt.CwCloudClient;
import com.quarotec.androidp2pclientwithlt.CwPanelDeviceHelper;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.FlowManageMentActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.P2pIPCRealplayActivity;
import com.quarotec.androidp2pclientwithlt.P2pIPCRealplayDfourZeroActivity;
import com.quarotec.androidp2pclientwithlt.P2pRealplayActivity;
import com.quarotec.androidp2pclientwithlt.P2pRealplayGunBallActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.VideoPlayBackActivity;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.components.PTZNewCtrlView;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSharingManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrInfoActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrSubIpcAlarmSetActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.LittleScaleAnimation;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.xnumberkeyboard.android.OnNumberKeyboardListener;
import com.xnumberkeyboard.android.XNumberKeyboardView;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_SysControlString;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter reports every row tap to onItemClick with the row position and an action code.
 * Dialogs, menus and cloud requests started from here all read rows by position from
 * mDeviceInfoList, so a position is only valid until the next loadDeviceInfo rebuild.
 */
public class DeviceListFragment2 extends Fragment implements HomeDeviceListAdapter2.OnClickListener, Serializable
{
    /**
     * Log tag used by this class's Log calls.
     */
    public static final String TAG = "DeviceListFragment2";
    /**
     * Created in onCreate and used here only to call clearPreset on a camera's preset thumbnails
     * after that camera is unbound; it is never added to a layout in this class.
     */
    private PTZNewCtrlView ptzNewCtrlView;

    private String mParam1;
    private String mParam2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Made again in every onCreateView. Rows change by editing mDeviceInfoList and then calling
     * notifyDataSetChanged on this adapter.
     */
    HomeDeviceListAdapter2 mAdapter;
    /**
     * Shown or hidden by the data observer attached in Event when a list refresh finishes,
     * depending on whether the adapter has items.
     */
    @BindView(R.id.tip_empty_list)
    RelativeLayout mEmptyView;
    /**
     * Stores the two strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2 so that
     * onCreate can read them back, including after the system recreates the fragment.
     */
    public static DeviceListFragment2 newInstance(String param1, String param2)
    {
        DeviceListFragment2 fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Device last opened for single-camera live view. IntentP2pIPCRealplayActivity and the
     * image-tap branch of onItemClick set it in order to check its stitching capability.
     */
    private DeviceManager.Device mMainDevice;
    private LanSettingCtrl mCtrl;
    private View mView = null;
    /**
     * Delete-confirmation dialog. initMyView builds a new one on every showDeleteDeviceDialog
     * call, and the keypad success path or the cancel text dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * Views inside the delete dialog: tvDelVerification shows the generated four-digit code,
     * tvNumber1 to tvNumber4 show the digits typed so far, and tvCancel closes the dialog.
     */
    private TextView tvCancel,tvDelVerification,tvNumber1,tvNumber2,tvNumber3,tvNumber4;
    private XNumberKeyboardView numberKeyboardView;
    /**
     * Made visible when the fourth typed digit completes a wrong code, and hidden again by the
     * delete key.
     */
    private LinearLayout llVerificationCodeError;

    /**
     * Watches ExtraFunc.SAVE_PATH for finished writes. It is only created when
     * GlobalData.storage_dir0 is set, so it can be null in the lifecycle methods that start and
     * stop it.
     */
    MFileObserver mRecObserver;
    @BindView(R.id.lv_deviceList)
    RecyclerView lv_deviceList;

    /**
     * Progress dialog shown during cloud-info and rename requests. onDestroyView dismisses it and
     * sets it to null, and onCreateView builds it again.
     */
    ProgressDialog wait_dialog = null;
    /**
     * Adapter that already carries the empty-view observer. Comparing it with mAdapter gives each
     * newly made adapter exactly one observer, however many refreshes follow.
     */
    HomeDeviceListAdapter2 mObservedAdapter;
    /**
     * Set to the menu label and row position of the last rename or unbind request started from
     * this class.
     */
    String last_action_name = "";
    Object last_action_param = -1;

    @BindView(R.id.btn_in_empty_add)
    StateButton btn_in_empty_add;

    /**
     * Time zone of the device, or of an NVR's first sub-device. buyCloudService sets it just
     * before it builds the playback intents that pass it on.
     */
    private int mTimeZone;

    Unbinder unbinder;
    private OkHttpClient.Builder builder = new OkHttpClient.Builder();

    /**
     * Row data read by the adapter and sent as the device list to the live-view pages.
     * Copy-on-write, so EventBus handlers and posted runnables can iterate it while loadDeviceInfo
     * clears and refills it, and each loop sees the contents from when it began.
     */
    CopyOnWriteArrayList<HomeDeviceListAdapter2.DeviceInfo> mDeviceInfoList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<HomeDeviceListAdapter2.DeviceInfo> mDeviceG4List = new CopyOnWriteArrayList<>();
    /**
     * Product keys filled by getAllProduct. buyCloudService lets a device buy cloud storage only
     * when the device's password is found in this list. onDestroyView clears it, and each
     * successful fetch appends to it.
     */
    CopyOnWriteArrayList<String> iotsList = new CopyOnWriteArrayList<String>();
    /**
     * Device uids in the same order as mDeviceInfoList, so indexOf(uid) yields the row position.
     * loadDeviceInfo fills both lists together.
     */
    CopyOnWriteArrayList<String> iotIdAllList = new CopyOnWriteArrayList<String>();
    private QrConfig options;
    /**
     * True between onResume and onStop.
     */
    boolean inFront = false;
    /**
     * Bound to the looper of the thread that creates the fragment. Network callbacks and the
     * pushed-update handlers post their UI work here, and onDestroyView removes whatever is still
     * queued.
     */
    Handler mHandle = new Handler();
    /**
     * Login values read in onCreateView and appended to the mall page addresses built for cloud
     * purchase and SIM data pages.
     */
    String openId="";
    String accessToken;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Folders and the thumbnail watch are only set up when storage_dir0 is known. Otherwise
        // mRecObserver stays null and onCreateView does not restart a watch.
        if (GlobalData.storage_dir0 != null) {
            boolean ret;
            // createOrExistsDir also returns true when the folder already exists, so only a real
            // failure is logged, and setup continues either way.
            ret = FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_DIR);
            if (!ret) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_DIR);
            }

            ret = FileUtils.createOrExistsDir(ExtraFunc.DCIM_THUMB_TMP);
            if (!ret) {
                Log.e(TAG, "Create dir fail " + ExtraFunc.DCIM_THUMB_TMP);
            }

            // Watches the folder where loadDeviceInfo expects each row's thumbnail, named as the
            // uid plus ".jpg", so a newly written picture can replace the cached one.
            mRecObserver = new MFileObserver(ExtraFunc.SAVE_PATH);
            mRecObserver.startWatching();
        }

        // onDestroyView drops this dialog, and onCreateView builds it again when a view is made
        // without a new onCreate.
        wait_dialog = new ProgressDialog(getActivity());
        wait_dialog.setMessage(getString(R.string.tip_waitting));

        ptzNewCtrlView = new PTZNewCtrlView(getActivity());
    }
    @BindView(R.id.main_toolbar_iv_left)
    ResizableImageView main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    ResizableImageView main_toolbar_iv_right;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout; // 刷新
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the unregister call in onDestroyView. Every handler in Event may therefore
        // assume the ButterKnife-bound views exist.
        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.fragment_device_list_fragment2, container, false);
        // Binds the @BindView fields to the new view. The Unbinder is released in onDestroyView,
        // after which those fields must not be touched.
        unbinder = ButterKnife.bind(this, mView);

        // onDestroyView stops the watch and drops the dialog; a view made again without onCreate
        // gets both back.
        if (mRecObserver != null) {
            mRecObserver.startWatching();
        }
        if (wait_dialog == null) {
            wait_dialog = new ProgressDialog(getActivity());
            wait_dialog.setMessage(getString(R.string.tip_waitting));
        }

        // Asks for devices shared with this account to be added. This runs on every view creation
        // and again on every pull-to-refresh.
        CwUserClient.getInstance().AutoAddSharingDevices((AppCompatActivity) ActivityUtils.getTopActivity());
        // Starts filling iotsList, which buyCloudService needs before a device can be offered
        // cloud purchase. Until the reply arrives, every device counts as unable to buy.
        getAllProduct();
        PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // The adapter gets the saved icon mode (0 large, 1 little, as the toolbar menu sets them)
        // and the shared row list, which loadDeviceInfo fills later.
        mAdapter = new HomeDeviceListAdapter2(getActivity(), app_cfg.homePageIconMode, mDeviceInfoList, this, null);
        lv_deviceList.setAdapter(mAdapter);
        lv_deviceList.setLayoutManager(new LinearLayoutManager(getContext()));//布局管理器

        //当前知道内容高度不变，为recyclerView添加此属性可以提高些效率
        lv_deviceList.setHasFixedSize(true);
        lv_deviceList.setNestedScrollingEnabled(false);
        // Keeps up to 200 off-screen rows bound, so scrolling back over a list of that size does
        // not rebind them.
        lv_deviceList.setItemViewCacheSize(200);
        //RecyclerView的内存复用
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        lv_deviceList.setRecycledViewPool(recycledViewPool);

        //扫码
        if (options == null)
        {
            options = new QrConfig.Builder()
                    .create();
        }

        btn_in_empty_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getActivity(), ChooseProductTypeActivity.class));
            }
        });
        // Makes the next onResume show the spinner and request the list, so a newly made view
        // always loads once.
        GlobalData.refresh_device_list_mark = true;

        //下拉刷新
        accessToken = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getAccessToken;
        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CwUserClient.getInstance().AutoAddSharingDevices((AppCompatActivity) ActivityUtils.getTopActivity());

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Log.d(TAG, "Refresh in main thread");
                }
                else {
                    Log.d(TAG, "Refresh not in main thread");
                }

                // For login type 0 the spinner keeps turning until the list-finished message
                // (66048) reaches Event. Other login types fetch nothing and simply stop the
                // spinner after 3000 ms.
                if (GlobalData.last_login_type == 0) /* CW平台 */
                {
                    CwUserClient.getInstance().GetDevicesList();
                }
                else /* LT平台 */
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptr_frame_layout.setRefreshing(false);
                        }
                    }, 3000);
                }
            }
        });
        // 列表显示方式设置
        main_toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved config again on every tap, so the checked item reflects the mode
                // saved last time, not the one that was current at view creation.
                PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                final PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.getMenuInflater().inflate(R.menu.home_pop_type_select_menu, popup.getMenu());
                // Mode 1 checks the little-icon item; any other value checks the large-icon item.
                if(app_cfg.homePageIconMode == 1){
                    popup.getMenu().findItem(R.id.menu_little_icon_show).setChecked(true);
                }else{
                    popup.getMenu().findItem(R.id.menu_large_icon_show).setChecked(true);
                }
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            case R.id.menu_large_icon_show: {
                                // Each branch rebuilds the rows, switches the adapter's item
                                // layout, then saves the mode, so the next view creation and the
                                // next menu open both use it.
                                PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                app_cfg.homePageIconMode = 0;
                                loadDeviceInfo();
                                mAdapter.setItemType(0);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), app_cfg);
                            }
                            break;

                            case R.id.menu_little_icon_show: {
                                PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                app_cfg.homePageIconMode = 1;
                                loadDeviceInfo();
                                mAdapter.setItemType(1);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), app_cfg);
                            }
                            break;

                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        });
        // 添加设备
        main_toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays a 300 ms scale to 1.14 times and opens the product-type chooser only when
                // the animation ends.
                LittleScaleAnimation.animate(v, 300, 1.14f, new LittleScaleAnimation.LittleScaleInterface() {
                    @Override
                    public void onAnimationEnd(View view) {
                        ActivityUtils.startActivity(new Intent(getActivity(), ChooseProductTypeActivity.class));

                    }
                });
            }
        });
        // Login openId kept for buyCloudService, which copies it into the purchase address.
        openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;
        return mView;
    }

    /*
     * param:当前设备的iotid
     */
    private void IntentP2pIPCRealplayActivity(String deviceId) {
        // Finds the row through iotIdAllList, which only works because loadDeviceInfo keeps it in
        // the same order as mDeviceInfoList. For rows [A, B, C], uid B gives position 1. A uid not
        // in the list returns without opening anything.
        List<HomeDeviceListAdapter2.DeviceInfo> deviceList = mDeviceInfoList;
        HomeDeviceListAdapter2.DeviceInfo deviceInfo;
        int positon;
        if(iotIdAllList.contains(deviceId)){
            positon = iotIdAllList.indexOf(deviceId);
            deviceInfo = deviceList.get(positon);
        }else{
            return;
        }
        // Sets mMainDevice, and its capability list chooses the page below.
        mMainDevice = DeviceManager.getInstance().findDeviceFromUid(deviceInfo.uid);
        // Devices with the two-lens stitching capability open the stitched live-view page and the
        // rest open the standard page; both get the same extras, including the whole list and the
        // position so the page can move between devices.
        if (mMainDevice.capFuncs.contains(NetSDK_SysControlString.FUNCTION_TWOLENS_STICH)) {
            Intent intent = new Intent(getActivity(), P2pIPCRealplayDfourZeroActivity.class);
            intent.putExtra("ARG_PLAY_USERNAME", deviceInfo.username);
            intent.putExtra("ARG_PLAY_PASSWORD", deviceInfo.password);
            intent.putExtra("ARG_POSITION", positon);
            intent.putExtra("ARG_DEVICE_LIST", (Serializable) deviceList);
            intent.putExtra("ARG_ECHO_CANCELLATION", deviceInfo.echoCancellation);
            intent.putExtra("ARG_DEVICE_MSG", "1");
            ActivityUtils.startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), P2pIPCRealplayActivity.class);
            intent.putExtra("ARG_PLAY_USERNAME", deviceInfo.username);
            intent.putExtra("ARG_PLAY_PASSWORD", deviceInfo.password);
            intent.putExtra("ARG_POSITION", positon);
            intent.putExtra("ARG_DEVICE_LIST", (Serializable) deviceList);
            intent.putExtra("ARG_ECHO_CANCELLATION", deviceInfo.echoCancellation);
            intent.putExtra("ARG_DEVICE_MSG", "1");
            ActivityUtils.startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sets the toolbar title and clears the first-use flag on the first display, saving the
        // config only when the flag actually changes.
        toolbar_title.setText(getString(R.string.main_page));
        PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        if (app_cfg.isFirstUsage) {
            app_cfg.isFirstUsage = false;
            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), app_cfg);
        }
    }

    /**
     * Only sends the request. The reply arrives as the list-finished message handled in Event,
     * which stops the spinner and rebuilds the rows.
     */
    void refreshDeviceList() {
        CwUserClient.getInstance().GetDevicesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the fragment as visible until onStop.
        inFront = true;
        if (GlobalData.reload_device_list_mark) {
            GlobalData.reload_device_list_mark = false;
        }
        // onCreateView sets this flag, so the first resume after a view is made always starts a
        // refresh. Clearing it keeps later resumes from refreshing again.
        if (GlobalData.refresh_device_list_mark) {
            ptr_frame_layout.setRefreshing(true);
            refreshDeviceList();
            GlobalData.refresh_device_list_mark = false;
        }
        //发现设备返回刷新
        bind_str = PreferencesStoreCw.GetBindDevSucRefresh(getContext());
        if(!TextUtils.isEmpty(bind_str)){
            if(bind_str.equals("1")){
                ptr_frame_layout.setRefreshing(true);
                refreshDeviceList();
                PreferencesStoreCw.SaveBindDevSucRefresh(getContext(),"0");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        inFront = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The try also covers a null mRecObserver when no storage folder was known in onCreate.
        try {
            mRecObserver.stopWatching();
        } catch (Exception e) {
        }

        // After this the @BindView fields point to released views. Event is unregistered further
        // down, in the same method, and no earlier.
        unbinder.unbind();
        unbinder = null;

        // Drops the wait dialog, which onCreateView builds again. Runnables still queued on
        // mHandle are removed so that none of them updates the adapter or views after the view is
        // gone.
        try {
            wait_dialog.dismiss();
            wait_dialog = null;
            if(mHandle != null){
                mHandle.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops Event deliveries until the next onCreateView registers again.
        EventBus.getDefault().unregister(this);
        // Emptied here so that the next view's getAllProduct fills it again instead of appending
        // to the old keys.
        iotsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach:DeviceListFragment2");
    }
    /**
     * Holds the bind-success marker read in onResume.
     */
    private String bind_str;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg _msg){
        int msg_type = _msg._msg_type;

        switch (msg_type){
            case 8195:
                try {
                    // Rebuilds every row from DeviceManager and redraws. Any exception is only
                    // logged.
                    loadDeviceInfo();
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 8194: // 单个设备状态修改
                try {
                    // The body is the uid of the device whose channels changed.
                    String uid = (String) _msg._msg_body;
                    // The update is posted to mHandle, so it runs after the current event
                    // finishes. Only the row with the given uid gets its channel count, channel
                    // status and, when a cloud record is cached, the bought flag; without a cached
                    // record the flag keeps its old value.
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            for (HomeDeviceListAdapter2.DeviceInfo deviceInfo : mDeviceInfoList) {
                                if (deviceInfo.uid.equals(uid)) {
                                    // 更新设备状态
                                    DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(uid);
                                    deviceInfo.channelNum = device.channel_num;
                                    deviceInfo.ch_status = device.channel_status;
                                    CwCloudClient.DeviceCloudInfo thisInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(uid);
                                    if(thisInfo != null){
                                        if (thisInfo.getCloudStatus() == 1) {
                                            deviceInfo.isBuyCloudStorage = true;
                                        } else {
                                            deviceInfo.isBuyCloudStorage = false;
                                        }
                                    }
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "LT_SINGLE_NVR_CHN_CHANGE");
                break;

            case 66048: { // 设备列表刷新完毕
                // Stops the spinner whatever the result.
                ptr_frame_layout.setRefreshing(false);
                // One observer per adapter; later refreshes keep it.
                if (mObservedAdapter != mAdapter) {
                    mObservedAdapter = mAdapter;
                    // Only onChanged is overridden, so the empty view follows
                    // notifyDataSetChanged, which is how this class redraws the list.
                    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            if (mAdapter.getItemCount() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                            } else {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // The body reports success, or failure with a reason code.
                EventMsg.SuccessOrNot resp = (EventMsg.SuccessOrNot)_msg._msg_body;
                try {
                    // Reason -1 shows a load-failure dialog. Reason 401 clears the saved owner
                    // token, closes every activity and opens the login page, returning before any
                    // rows are rebuilt. Any other failure falls through and rebuilds rows from
                    // whatever DeviceManager holds.
                    if (!resp.result && resp.reason == -1) {
                        TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.tip),
                                getString(R.string.tip_get_device_list_fail));
                    } else if (!resp.result && resp.reason == 401) {
                        try {
                            PreferencesStoreCw.SaveOwnerLoginToken(getActivity(), "");
                            ActivityUtils.finishAllActivities();
                            ExtraFunction.StartDefaultLoginActivity(getContext()); //跳到登陆页面
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Rows are rebuilt after every non-401 reply, so a failed fetch still shows the
                // devices already known.
                loadDeviceInfo();
                mAdapter.notifyDataSetChanged();

                // Cloud info and the product-key list are refreshed on a new thread, off the main
                // thread, after the rows are already drawn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager.getInstance().refreshCloudInfo();
                        getAllProduct();
                    }
                }).start();
                break;
            }

            case 8243: // 布撤防状态变化
                try {
                    // arg0 is the device uid and arg1 the new mode.
                    EventMsg.MultiArgument multiArgument = (EventMsg.MultiArgument)_msg._msg_body;
                    String uid = (String) multiArgument.arg0;
                    int mode = (Integer) multiArgument.arg1;
                    for (HomeDeviceListAdapter2.DeviceInfo tmpDev : mDeviceInfoList) {
                        if (tmpDev.uid.equals(uid)) {
                            // Rows shared by another account keep their mode, which loadDeviceInfo
                            // sets to -1 when the share has no settings permission.
                            if (!tmpDev.sharedByOther) {
                                tmpDev.monitorMode = mode;
                            }
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 8241: { // 云存储信息更新
                try {
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body is a cloud iotId. For an NVR that is the uid of its first
                            // sub-device, so the loop below first maps it back to the top-level
                            // uid that rows use. Example: NVR N with sub-devices S1 and S2; an
                            // update for S1 finds N, and row N gets the bought flag.
                            String iotid = (String) _msg._msg_body;
                            String devUid = "";

                            CwCloudClient.DeviceCloudInfo cloud_info = CwCloudClient.getInstance().GetCloudInfoFromHistory(iotid);

                            for (DeviceManager.Device tmpDevice : DeviceManager.getInstance().devicesList) {
                                // Sub-devices are skipped because they never have rows of their
                                // own.
                                if (tmpDevice.isNVRSub) {
                                    continue;
                                }
                                String tmpDeviceUid = "";
                                if (tmpDevice.isNVR) {
                                    try {
                                        // An NVR with no sub-devices throws here and keeps the
                                        // empty uid, so it never matches.
                                        tmpDeviceUid = tmpDevice.subDevicesList.get(0).uid;
                                    } catch (Exception e) {
                                        // NVR但没有IPC
                                    }
                                } else {
                                    tmpDeviceUid = tmpDevice.uid;
                                }

                                // If nothing matches, devUid stays empty, no row changes, and the
                                // list is still redrawn.
                                if (tmpDeviceUid.equals(iotid)) {
                                    devUid = tmpDevice.uid;
                                    break;
                                }
                            }

                            for (HomeDeviceListAdapter2.DeviceInfo deviceInfo : mDeviceInfoList) {
                                if (deviceInfo.uid.equals(devUid)) {
                                    // 更新设备状态
                                    if (cloud_info.getCloudStatus() == 1) {
                                        deviceInfo.isBuyCloudStorage = true;
                                    } else {
                                        deviceInfo.isBuyCloudStorage = false;
                                    }
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case 4104: { // 删除设备
                // Posted by the row menu's delete item; the body is the row position at the time
                // of the tap.
                int position = (Integer) _msg._msg_body;
                showDeleteDeviceDialog(position);
                break;
            }

            case 4103: { // 修改设备名称
                // Posted by the row menu's rename item; the body is the row position.
                int dev_pos = (Integer) _msg._msg_body;
                showChangeDevNameDialogDeviceList(dev_pos);
                break;
            }

            case 66309:
                // For this message type the spinner starts and the list is requested, as in
                // onResume.
                ptr_frame_layout.setRefreshing(true);
                refreshDeviceList();
                break;

            case 66337: { // 打开指定设备的预览
                String deviceId = (String) _msg._msg_body;
                // An empty uid returns here. An unknown uid is dropped inside
                // IntentP2pIPCRealplayActivity.
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                IntentP2pIPCRealplayActivity(deviceId);
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach:DeviceListFragment2");
    }
    /**
     * Time in milliseconds of the last row tap that was accepted.
     */
    long lastItemClickTime = 0;//上次触发的时间
    @Override
    public void onItemClick(View view, int position, int action) {
        // 1秒内重复点击不处理
        long thisItemClickTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted tap are dropped, whatever the row or action.
        // Taps at 0 ms and 600 ms open once; a third at 1100 ms opens again, because only accepted
        // taps move lastItemClickTime.
        if(thisItemClickTime  - lastItemClickTime < 1000){
            return;
        }
        lastItemClickTime = thisItemClickTime;

        // Here the action is the channel index. It is passed as ARG_PLAY_CHANNEL together with the
        // channel count and the channel-status string.
        if (action >= 0 && action < 64) // play
        {
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            DeviceManager.Device dev0 = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);

            Intent intent = new Intent(getActivity(), P2pRealplayActivity.class);
            intent.putExtra("ARG_PLAY_TITLE", dev_info.title);
            intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
            intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
            intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
            intent.putExtra("ARG_PLAY_CHANNEL", action);
            intent.putExtra("ARG_TOTAL_CHANNEL", dev_info.channelNum);
            intent.putExtra("ARG_IS_NVR", dev_info.isNVR);
            intent.putExtra("ARG_NVR_STATUS", dev_info.ch_status);
            intent.putExtra("ARG_GUN_BALL", dev0.isGunBall);
            ActivityUtils.startActivity(intent);
        }
        else if (action == -1) /* click device image, play channel 0 */
        {
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            DeviceManager.Device dev0 = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);
            // getIccid returns null for devices without the SIM-card flag. The value is only
            // attached for non-NVR SIM devices, under ARG_SUP4G.
            String iccid = getIccid(dev0);

            // NVRs open the multi-channel player on channel 0 without the cloud extras.
            if (dev_info.isNVR) { //NVR,播放通道0
                Intent intent = new Intent(getActivity(), P2pRealplayActivity.class);
                intent.putExtra("ARG_PLAY_TITLE", dev_info.title);
                intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
                intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                intent.putExtra("ARG_PLAY_CHANNEL", 0);
                intent.putExtra("ARG_TOTAL_CHANNEL", dev_info.channelNum);
                intent.putExtra("ARG_IS_NVR", dev_info.isNVR);
                ActivityUtils.startActivity(intent);
            } else { /* 单个个设备 */
                mMainDevice = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);
                try
                {
                    // Cached cloud record for the camera. When none is cached, the calls on it
                    // fail, and the catch below opens the same page with cloud state -1 and no
                    // cloud record.
                    CwCloudClient.DeviceCloudInfo cloud_info = CwCloudClient.getInstance().GetCloudInfoFromHistory(dev_info.uid);

                    // Two-lens stitching devices open the stitched page and others the standard
                    // page. Both get the whole row list and the position, so the page can move
                    // between devices.
                    if (mMainDevice.capFuncs.contains(NetSDK_SysControlString.FUNCTION_TWOLENS_STICH)) {
                        Intent intent = new Intent(getActivity(), P2pIPCRealplayDfourZeroActivity.class);
                        intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                        intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                        intent.putExtra("ARG_POSITION", position);
                        intent.putExtra("ARG_DEVICE_LIST", mDeviceInfoList);
                        intent.putExtra("ARG_ECHO_CANCELLATION", dev_info.echoCancellation);
                        intent.putExtra("ARG_DEVICE_MSG", "1");
                        intent.putExtra("ARG_DEVICE_CLOUD_STATE", cloud_info.getCloudStatus());
                        intent.putExtra("ARG_DEVICE_CLOUD_INFO", cloud_info);
                        if (!dev_info.isNVR && dev0.isQuectelSimCardSupport) {
                            intent.putExtra("ARG_SUP4G", iccid);
                        }
                        ActivityUtils.startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), P2pIPCRealplayActivity.class);
                        intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                        intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                        intent.putExtra("ARG_POSITION", position);
                        intent.putExtra("ARG_DEVICE_LIST", mDeviceInfoList);
                        intent.putExtra("ARG_DEVICE_CLOUD_STATE", cloud_info.getCloudStatus());
                        intent.putExtra("ARG_DEVICE_CLOUD_INFO", cloud_info);
                        intent.putExtra("ARG_ECHO_CANCELLATION", dev_info.echoCancellation);
                        intent.putExtra("ARG_DEVICE_MSG", "1");
                        if (!dev_info.isNVR && dev0.isQuectelSimCardSupport) {
                            intent.putExtra("ARG_SUP4G", iccid);
                        }
                        ActivityUtils.startActivity(intent);
                    }
                }
                catch (Exception ex)
                {
                    // Fallback when the cloud record is missing: the same choice of page, with
                    // ARG_DEVICE_CLOUD_STATE set to -1.
                    ex.printStackTrace();

                    if (mMainDevice.capFuncs.contains(NetSDK_SysControlString.FUNCTION_TWOLENS_STICH)) {
                        Intent intent = new Intent(getActivity(), P2pIPCRealplayDfourZeroActivity.class);
                        intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                        intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                        intent.putExtra("ARG_POSITION", position);
                        intent.putExtra("ARG_DEVICE_LIST", mDeviceInfoList);
                        intent.putExtra("ARG_ECHO_CANCELLATION", dev_info.echoCancellation);
                        intent.putExtra("ARG_DEVICE_MSG", "1");
                        intent.putExtra("ARG_DEVICE_CLOUD_STATE", -1);
                        if (!dev_info.isNVR && dev0.isQuectelSimCardSupport) {
                            intent.putExtra("ARG_SUP4G", iccid);
                        }
                        ActivityUtils.startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), P2pIPCRealplayActivity.class);
                        intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                        intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                        intent.putExtra("ARG_POSITION", position);
                        intent.putExtra("ARG_DEVICE_LIST", mDeviceInfoList);
                        intent.putExtra("ARG_DEVICE_CLOUD_STATE", -1);
                        intent.putExtra("ARG_ECHO_CANCELLATION", dev_info.echoCancellation);
                        intent.putExtra("ARG_DEVICE_MSG", "1");
                        if (!dev_info.isNVR && dev0.isQuectelSimCardSupport) {
                            intent.putExtra("ARG_SUP4G", iccid);
                        }
                        ActivityUtils.startActivity(intent);
                    }
                }
            }
        }
        else if (action == 100)  { // Alarm list
            // Opens the alarm list with replay speed from DeviceManager and the row's cloud and
            // sharing flags.
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            DeviceManager.Device dev0 = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);

            Intent i = new Intent(getContext(), AlarmListActivity.class);
            i.putExtra("ARG_GID", dev_info.uid);
            i.putExtra("ARG_REPLAY_SPEED", dev0.replaySpeedSupport);
            i.putExtra("ARG_USERNAME", dev_info.username);
            i.putExtra("ARG_PWD", dev_info.password);
            i.putExtra("ARG_TITLE", dev_info.title);
            i.putExtra("ARG_IS_BUY_CLOUD", dev_info.isBuyCloudStorage);
            i.putExtra("ARG_IS_SHARED_BY_OTHER", dev_info.sharedByOther);
            ActivityUtils.startActivity(i);

            // Clears the row's alarm flag after the page opens and redraws, so the tapped row
            // stops showing its alarm notice.
            dev_info.alarmNotifyShow = false;
            mAdapter.notifyDataSetChanged();
        }
        else if (action == 101) { // Share
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            // Sharing is keyed only by the device uid.
            Intent intent = new Intent(getContext(), DeviceSharingManageActivity.class);
            intent.putExtra("ARG_GID", dev_info.uid);
            ActivityUtils.startActivity(intent);
        }
        else if (action == 102) { // more
            // The menu is themed through a ContextThemeWrapper with popupMenuStyle. Items are
            // matched later by their title text only.
            Context wrapper = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);
            final PopupMenu popup = new PopupMenu(wrapper, view);
            Menu menu = popup.getMenu();
            final HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            // Rename is always first and delete always last. The try between them still lets a
            // device missing from DeviceManager show both.
            menu.add(getString(R.string.rename));
            try
            {
                DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);

                //编辑移除设备
                boolean isNVR = dev_info.isNVR;
                // Arm and disarm appear for online NVRs that are owned, or shared with settings
                // permission, and that are not dual-view devices.
                if (isNVR && dev_info.isOnline && ((!dev.sharedByOther || dev.isSettingsSupport) && !dev.isGunBall)) {
                        menu.add(getString(R.string.deploy_removal));
                    }

                // SIM data management appears only for owned cameras with the SIM-card flag.
                if (!dev_info.isNVR) {
                    if (!dev_info.sharedByOther) {
                        if (dev.isQuectelSimCardSupport) { //半云设备显示流量管理
                            menu.add(getString(R.string.flow_recharge));
                        }
                    }
                }

                // Settings needs the device online and settings support. Cameras always get it;
                // NVRs only when they support IPC online update or are dual-view devices.
                if (dev_info.isOnline) { /* 在线的设备可以添加 */
                    if (dev.isSettingsSupport) {
                        if (!dev_info.isNVR) {
                            menu.add(getString(R.string.setting));
                        } else {
                            if (dev.ipcOnlineUpdateSupport) { // NVR不支持升级，但要支持IPC升级，也要显示设置
                                menu.add(getString(R.string.setting));
                            } else if (dev.isGunBall) {  // ball nvr setting
                                menu.add(getString(R.string.setting));
                            }
                        }
                    }
                }

                // Owned, non-dual-view devices get renew when cloud storage is bought and open
                // when it is not. SIM devices also need GlobalData.CLOUD_SWITCH_G4, other devices
                // must not report support4G, and unbought models whose name contains E11 get
                // neither item.
                if ((!dev_info.sharedByOther) && !dev.isGunBall) {
                    if (dev_info.isBuyCloudStorage) {
                        if (dev_info.isQuectelSimCardSupport) {
                            if (GlobalData.CLOUD_SWITCH_G4) {
                                menu.add(R.string.renew_cloud);
                            }
                        } else if (!dev.support4G) {
                            menu.add(R.string.renew_cloud);
                        }
                    } else { // 未购买
                        if (!dev_info.devModel.contains("E11")) {
                            if (dev_info.isQuectelSimCardSupport) {
                                if (GlobalData.CLOUD_SWITCH_G4) {
                                    menu.add(R.string.open_cloud);
                                }
                            } else if (!dev.support4G) {
                                menu.add(R.string.open_cloud);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            menu.add(getString(R.string.delete));

            // Titles are compared with getString results, so each item added above and the check
            // for it must use the same string resource.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String item_title = item.getTitle().toString();

                    if (item_title.equals(getString(R.string.rename))) // 改名
                    {
                        // Rename and delete are posted as messages from a new thread. Event
                        // receives them on the main thread and opens the dialogs there, with the
                        // position captured when the menu was built.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Object _msg_to_handle = EventMsg.NewMsg(4103, position);
                                EventBus.getDefault().post(_msg_to_handle);
                            }
                        }).start();
                    }
                    else if (item_title.equals(getString(R.string.move_to_top))) { // 置顶

                    }
                    else if (item_title.equals(getString(R.string.delete))) { // 删除
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Object _msg_to_handle = EventMsg.NewMsg(4104, position);
                                    EventBus.getDefault().post(_msg_to_handle);
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (item_title.equals(getString(R.string.setting))) { // 设置
                        // The row is fetched again by position when the item is chosen.
                        HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
                        // Non-dual-view NVRs open the NVR info page with their channel count.
                        // Everything else opens the device settings page on channel 0, with a flag
                        // when the device has SIM support.
                        if (dev_info.isNVR && !dev_info.isGunBall) { // NVR ball设备有其他页面
                            Intent setting = new Intent(getActivity(), NvrInfoActivity.class);
                            setting.putExtra("ARG_SERIAL_ID", dev_info.uid);
                            setting.putExtra("ARG_CHANNEL_NUM", dev_info.channelNum);
                            ActivityUtils.startActivity(setting);
                        } else {
                            Intent setting = new Intent(getActivity(), DeviceSettingsActivity.class);
                            setting.putExtra("ARG_LAN_OR_P2P", 0);
                            setting.putExtra("ARG_PLAY_TITLE", dev_info.title);
                            setting.putExtra("ARG_SERIAL_ID", dev_info.uid);
                            setting.putExtra("ARG_PLAY_USERNAME", dev_info.username);
                            setting.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
                            setting.putExtra("ARG_PLAY_CHANNEL", 0);
                            DeviceManager.Device tmp_dev = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);
                            if (tmp_dev.isQuectelSimCardSupport) {
                                setting.putExtra("ARG_IS_QUECTELSIMCARD",true);
                            }
                            ActivityUtils.startActivity(setting);
                        }
                    }
                    else if (item_title.equals(getString(R.string.flow_recharge)))  /* 4G流量充值 */
                    {
                        // Same steps as action 105: trim the ICCID, then open the data page in
                        // FlowManageMentActivity. A build-type constant check chooses between a
                        // page keyed only by the ICCID and one that also carries openId, the token
                        // and the password@username device id.
                        HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
                        String iccid=null;
                        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);
                        String deviceId=dev.password+"@"+dev.username;

                        try
                        {
                            if (dev.isQuectelSimCardSupport) {
                                iccid = dev.iccid;
                                // ICCIDs matching the pattern keep their first 19 characters and
                                // all others their first 20. A shorter or null value throws, and
                                // the empty catch then leaves the page unopened.
                                if(RegexUtils.isMatch("^(8986)(03|11).*$",iccid)){
                                    iccid = iccid.substring(0, 19);
                                }else{
                                    iccid = iccid.substring(0, 20);
                                }

                                String openId=PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;
                                if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW){
                                    String url = "http://simflow.example/great/index.html?iccid="+iccid;
                                    Intent setting_intent = new Intent(getContext(), FlowManageMentActivity.class);
                                    setting_intent.putExtra("ARG_URL", url);
                                    setting_intent.putExtra("ARG_TITLE", "");
                                    ActivityUtils.startActivity(setting_intent);
                                }else{
                                    String url = "https://mall.example/h5mall/traffic4g/info?openId="+openId
                                            +"&iccid="+iccid
                                            +"&Authorization=YOUR_CLIENT_ID"
                                            +"&AnjToken="+accessToken
                                            +"&deviceId="+deviceId
                                            +"&clientId=YOUR_CLIENT_ID";
                                    Intent setting_intent = new Intent(getContext(), FlowManageMentActivity.class);
                                    setting_intent.putExtra("ARG_URL", url);
                                    setting_intent.putExtra("ARG_TITLE", "");
                                    ActivityUtils.startActivity(setting_intent);
                                }
                            }else{
                                Log.e(TAG, "dev no sim type support?");
                            }
                        } catch (Exception e2) {
                        }
                    }
                    else if (item_title.equals(getString(R.string.deploy_removal))) { // 布撤防
                        HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
                        // Opens the per-channel arm and disarm page, only for NVR rows.
                        if (dev_info.isNVR) {
                            Intent setting_intent = new Intent(getActivity(), NvrSubIpcAlarmSetActivity.class);
                            setting_intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
                            ActivityUtils.startActivity(setting_intent);
                        }
                    }
                    else if (item_title.equals(getString(R.string.modify_device_pwd))) {
                        last_action_name = getString(R.string.modify_device_pwd);
                        last_action_param = position;
                        try
                        {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Object _msg_to_handle = EventMsg.NewMsg(4119, position);
                                    EventBus.getDefault().post(_msg_to_handle);
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (item_title.equals(getString(R.string.open_cloud))) { // 开通云存储服务
                        // SIM devices first see a warning dialog and buy only after OK; other
                        // devices go straight to buyCloudService. Both paths pass false, which
                        // always asks the server before deciding.
                        if (dev_info.isQuectelSimCardSupport) {
                            TipDialogs.showQuestionDialog((AppCompatActivity) getActivity(),
                                    getString(R.string.warn), getString(R.string.g4_device_cloud_tip_content),
                                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                buyCloudService(position, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, getString(R.string.cancel));
                        } else {
                            try {
                                buyCloudService(position, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (item_title.equals(getString(R.string.renew_cloud))) { // 续费云存储服务
                        // Renew follows exactly the same steps as open, including the warning for
                        // SIM devices.
                        if (dev_info.isQuectelSimCardSupport) {
                            TipDialogs.showQuestionDialog((AppCompatActivity) getActivity(),
                                    getString(R.string.warn), getString(R.string.g4_device_cloud_tip_content),
                                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                buyCloudService(position, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, getString(R.string.cancel));
                        } else {
                            try {
                                 buyCloudService(position, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
            });

            // Shown only after every item and the listener are in place.
            popup.show();
        }
        else if (action == 103) { //查看云存储
            // true selects the viewing route of buyCloudService, which can use the cached cloud
            // record.
            buyCloudService(position, true);
        }
        else if (action == 104) { //布/撤防
            HomeDeviceListAdapter2.DeviceInfo info = mDeviceInfoList.get(position);
            // A new helper for each tap, bound to this row's uid.
            final CwPanelDeviceHelper panelDeviceHelper = new CwPanelDeviceHelper(getContext(), info.uid);
            // Flips the row between 0 and 1 and writes the new mode into DeviceManager before the
            // request, so the switch shows at once. Example: mode 1 becomes 0; success toasts
            // deploy_success, failure puts both back to 1.
            info.monitorMode = info.monitorMode == 0 ? 1 : 0;
            try{
                DeviceManager.getInstance().findDeviceFromUid(info.uid).monitoringMode = info.monitorMode;
            }catch (Exception e){
                e.printStackTrace();
            }
            // The new mode is copied so the callback can toast the right message and undo against
            // it.
            int monitorMode = info.monitorMode;
            panelDeviceHelper.setMonitoringMode(monitorMode, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object o) {
                    Log.d(TAG, "setMonitoringMode finished.");
                    if(isSuccess){
                        // All result handling goes through mHandle, so the adapter and toasts are
                        // touched on the handler's thread whatever thread reports the result.
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                if(monitorMode == 0){
                                    Toast.makeText(getContext(), R.string.deploy_success, Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getContext(), R.string.removal_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }else{
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // The device keeps its mode, so the row and the cache go back to it.
                                info.monitorMode = monitorMode == 0 ? 1 : 0;
                                try{
                                    DeviceManager.getInstance().findDeviceFromUid(info.uid).monitoringMode = info.monitorMode;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        else if (action == 105) { // 流量卡管理
            // Same ICCID trimming and page choice as the flow_recharge menu item. A device without
            // the SIM-card flag only logs an error.
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            String iccid=null;
            DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(dev_info.uid);
            // Device id sent to the page, built as the password, then "@", then the username.
            String deviceId=dev.password+"@"+dev.username;
            try
            {
                if (dev.isQuectelSimCardSupport) {
                    iccid = dev.iccid;
                    if(RegexUtils.isMatch("^(8986)(03|11).*$",iccid)){
                        iccid = iccid.substring(0, 19);
                    }else{
                        iccid = iccid.substring(0, 20);
                    }

                    String openId=PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;
                    if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW){
                        String url = "http://simflow.example/great/index.html?iccid="+iccid;
                        Intent setting_intent = new Intent(getContext(), FlowManageMentActivity.class);
                        setting_intent.putExtra("ARG_URL", url);
                        setting_intent.putExtra("ARG_TITLE", "");
                        ActivityUtils.startActivity(setting_intent);
                    }else{
                        String url = "https://mall.example/h5mall/traffic4g/info?openId="+openId
                                +"&iccid="+iccid
                                +"&Authorization=YOUR_CLIENT_ID"
                                +"&AnjToken="+accessToken
                                +"&deviceId="+deviceId
                                +"&clientId=YOUR_CLIENT_ID";
                        Intent setting_intent = new Intent(getContext(), FlowManageMentActivity.class);
                        setting_intent.putExtra("ARG_URL", url);
                        setting_intent.putExtra("ARG_TITLE", "");
                        ActivityUtils.startActivity(setting_intent);
                    }
                }else{
                    Log.e(TAG, "dev no sim type support?");
                }
            } catch (Exception e2) {
            }
        }
        else if (action == 106) { // 同步播放
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            // Sync mode: ARG_SYNC true on channel 0. Unlike the other modes this one also passes
            // the online state, and it starts through the fragment's own startActivity.
            Intent intent = new Intent(getActivity(), P2pRealplayGunBallActivity.class);
            intent.putExtra("ARG_PLAY_TITLE", dev_info.title);
            intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
            intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
            intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
            intent.putExtra("ARG_PLAY_CHANNEL", 0);
            intent.putExtra("ARG_TOTAL_CHANNEL", dev_info.channelNum);
            intent.putExtra("ARG_DEVICE_ISONLINE", dev_info.isOnline);
            intent.putExtra("ARG_IS_NVR", dev_info.isNVR);
            intent.putExtra("ARG_SYNC", true);
            startActivity(intent);
        }
        else if (action == 107) { // 子码流
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            // Sub-stream mode: channel 0 with ARG_SYNC false.
            Intent intent = new Intent(getActivity(), P2pRealplayGunBallActivity.class);
            intent.putExtra("ARG_PLAY_TITLE", dev_info.title);
            intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
            intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
            intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
            intent.putExtra("ARG_PLAY_CHANNEL", 0);
            intent.putExtra("ARG_TOTAL_CHANNEL", dev_info.channelNum);
            intent.putExtra("ARG_IS_NVR", dev_info.isNVR);
            intent.putExtra("ARG_SYNC", false);
            ActivityUtils.startActivity(intent);
        }
        else if (action == 108) { // 主码流
            // Main-stream mode: channel 1 with ARG_SYNC false.
            HomeDeviceListAdapter2.DeviceInfo dev_info = mDeviceInfoList.get(position);
            /**
             * ARG_SYNC  true -> 清晰度显示:同步  false -> 清晰度显示:主码流
             */
            Intent intent = new Intent(getActivity(), P2pRealplayGunBallActivity.class);
            intent.putExtra("ARG_PLAY_TITLE", dev_info.title);
            intent.putExtra("ARG_SERIAL_ID", dev_info.uid);
            intent.putExtra("ARG_PLAY_USERNAME", dev_info.username);
            intent.putExtra("ARG_PLAY_PASSWORD", dev_info.password);
            intent.putExtra("ARG_PLAY_CHANNEL", 1);
            intent.putExtra("ARG_TOTAL_CHANNEL", dev_info.channelNum);
            intent.putExtra("ARG_IS_NVR", dev_info.isNVR);
            intent.putExtra("ARG_SYNC", false);
            ActivityUtils.startActivity(intent);
        }
    }

    /**
     * With isBuyCloudService true (action 103) a cached record is used when present: status 1
     * opens playback, otherwise the product-key check chooses the purchase page or a can't-buy
     * dialog. Without a cache the server is asked, and status 1 opens playback while anything else
     * opens purchase. With false (menu open or renew) the server is always asked and then the
     * product-key check decides.
     */
    public void buyCloudService(final int position,final boolean isBuyCloudService) {
        HomeDeviceListAdapter2.DeviceInfo buy_dev_info = mDeviceInfoList.get(position);
        String title = buy_dev_info.title;
        DeviceManager.Device dev11 = DeviceManager.getInstance().findDeviceFromUid(buy_dev_info.uid);

        // An NVR takes the time zone of its first sub-device.
        if (buy_dev_info.isNVR) {
            mTimeZone = dev11.subDevicesList.get(0).timeZone;
        } else {
            mTimeZone = dev11.timeZone;
        }

        final String iotId0;
        // For an NVR the cloud lookups use the first sub-device uid, and the title gets a CH1
        // suffix for the playback page.
        if (buy_dev_info.isNVR) {
            String iot_id = "123";
            if (dev11 != null && dev11.subDevicesList.size() > 0)
                iot_id = dev11.subDevicesList.get(0).uid;
            iotId0 = iot_id;
            title = title + " CH1";
        } else {
            iotId0 = buy_dev_info.uid;
            if(dev11!=null && dev11.isQuectelSimCardSupport)
            {  }
        }

        // Final copies let the listener classes below capture these values.
        final String finalTitle = title;
        final String iotId = iotId0;
        // Device id sent to the purchase page, built as password@username.
        final String deviceId = dev11.password+"@"+dev11.username;
        final String deviceName = dev11.titleName;
        final String openId = this.openId;

        // Purchase page address built from the openId, cloud uid, token, device id and device
        // name. Both routes below send the user there.
        final String url = "https://mall.example/h5mall/cloudStorage/product?openId="+openId
                +"&iotId="+iotId
                +"&Authorization=YOUR_CLIENT_ID"
                +"&AnjToken="+accessToken
                +"&deviceId="+deviceId
                +"&deviceName="+deviceName
                +"&clientId=YOUR_CLIENT_ID";

     CwCloudClient.DeviceCloudInfo cloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(iotId);
     if (isBuyCloudService) { /* Fragment界面的云存储点击 */
         try{
             // A cached record avoids a request and the wait dialog.
             if (cloudInfo != null) /* 如果有数据缓存 */
             {
                 int cloud_status = cloudInfo.getCloudStatus();
                 if (cloud_status == 1)
                 {
                     Intent intent = new Intent(getContext(), VideoPlayBackActivity.class);
                     intent.putExtra("ARG_PLAY_TITLE", finalTitle);
                     intent.putExtra("ARG_SERIAL_ID", iotId);
                     intent.putExtra("ARG_BUY_CLOUD", true); //已购买云存储
                     intent.putExtra("ARG_PLAY_CHANNEL", 0);
                     intent.putExtra("ARG_TIME_ZONE", mTimeZone);
                     intent.putExtra("ARG_D_FOUR_ZERO", dev11.supportTwolens_stitch);
                     intent.putExtra("ARG_REPLAY_SPEED", dev11.replaySpeedSupport);
                     ActivityUtils.startActivity(intent);
                 } else { // 未购买
                     // iotsList中有此包装密码说明设备可购买云
                     if (iotsList.contains(dev11.password)) {
                         Intent setting_intent = new Intent(getContext(), CloudStorageActivity.class);
                         setting_intent.putExtra("ARG_URL", url);
                         setting_intent.putExtra("ARG_TITLE", "");
                         ActivityUtils.startActivity(setting_intent);
                         return;
                     }
                     // A build-type constant check picks which of two can't-buy messages is shown.
                     if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
                         TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                 getString(R.string.tip_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {

                                     }
                                 });
                     }else{
                         TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                 getString(R.string.tip_dev_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {

                                     }
                                 });
                     }
                     wait_dialog.dismiss();
                 }
             } else { // 从服务器获取一次是否可以购买云存储
                 // 等待加载框
                 wait_dialog.show();
                 final  String iotId1 = iotId;
                 CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
                     @Override
                     public void onSuccess(CwUserClient.CwResponse response) {
                         CwCloudClient.DeviceCloudInfo cloudInfo = (CwCloudClient.DeviceCloudInfo) response;
                         // Replies whose iotId differs are ignored, so a late answer for another
                         // device opens nothing.
                         if (!cloudInfo.getIotId().equals(iotId1)) {
                             return;
                         }
                         wait_dialog.hide();
                         int cloud_status = cloudInfo.getCloudStatus();
                         // Here every status other than 1 goes straight to purchase, without the
                         // product-key check used for cached records.
                         if (cloud_status == 1) {
                             Intent intent = new Intent(getContext(), VideoPlayBackActivity.class);
                             intent.putExtra("ARG_PLAY_TITLE", finalTitle);
                             intent.putExtra("ARG_SERIAL_ID", iotId1);
                             intent.putExtra("ARG_PLAY_CHANNEL", 0);
                             intent.putExtra("ARG_TIME_ZONE", mTimeZone);
                             intent.putExtra("ARG_D_FOUR_ZERO", dev11.supportTwolens_stitch);
                             intent.putExtra("ARG_REPLAY_SPEED", dev11.replaySpeedSupport);
                             intent.putExtra("ARG_BUY_CLOUD", true); //已购买云存储
                             ActivityUtils.startActivity(intent);
                         } else { // 未购买, 跳转购买
                             Intent setting_intent = new Intent(getContext(), CloudStorageActivity.class);
                             setting_intent.putExtra("ARG_URL", url);
                             setting_intent.putExtra("ARG_TITLE", "");
                             ActivityUtils.startActivity(setting_intent);
                         }
                     }

                     @Override
                     public void onFail(int error_code, String err_msg) {
                         wait_dialog.hide();
                         if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
                             TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                     getString(R.string.tip_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                         }
                                     });
                         }else{
                             TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                     getString(R.string.tip_dev_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {

                                         }
                                     });

                         }
                     }
                 });
             }
         }catch(Exception e){
             ToastUtils.showShort(getString(R.string.operation_fail));
             e.printStackTrace();
         }
     } else {
         // The purchase route always asks the server first, whatever is cached.
         wait_dialog.show();
         final  String iotId1 = iotId;
         CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
             @Override
             public void onSuccess(CwUserClient.CwResponse response) {
                 CwCloudClient.DeviceCloudInfo cloudInfo = (CwCloudClient.DeviceCloudInfo) response;
                 // Replies for another device are ignored, as in the viewing route.
                 if (!cloudInfo.getIotId().equals(iotId1)) {
                     return;
                 }
                 wait_dialog.hide();
                 if(isBuyCloudService){
                     //查看云录像
                     Intent intent = new Intent(getContext(), VideoPlayBackActivity.class);
                     intent.putExtra("ARG_PLAY_TITLE", finalTitle);
                     intent.putExtra("ARG_SERIAL_ID", iotId1);
                     intent.putExtra("ARG_BUY_CLOUD", true); //已购买云存储
                     intent.putExtra("ARG_PLAY_CHANNEL", 0);
                     intent.putExtra("ARG_TIME_ZONE", mTimeZone);
                     intent.putExtra("ARG_D_FOUR_ZERO", dev11.supportTwolens_stitch);
                     intent.putExtra("ARG_REPLAY_SPEED", dev11.replaySpeedSupport);
                     intent.putExtra("ARG_BUY_CLOUD", true);
                     ActivityUtils.startActivity(intent);

                 }else{
                     //跳转购买云存储
                     if(iotsList.contains(dev11.password)){
                         Intent setting_intent = new Intent(getContext(), CloudStorageActivity.class);
                         setting_intent.putExtra("ARG_URL", url);
                         setting_intent.putExtra("ARG_TITLE", "");
                         ActivityUtils.startActivity(setting_intent);
                     }else {
                         if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
                             TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                     getString(R.string.tip_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {

                                         }
                                     });
                         }else {
                             TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                     getString(R.string.tip_dev_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {

                                         }
                                     });
                         }
                     }
                 }
             }

             @Override
             public void onFail(int error_code, String err_msg) {
                 // A failed lookup is treated like a device that cannot buy cloud storage.
                 wait_dialog.hide();

                 if(P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
                     TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                             getString(R.string.tip_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                 }
                             });
                 }else{
                     TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                             getString(R.string.tip_dev_can_not_buy_cloud), new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {

                                 }
                             });

                 }
             }
         });
     }
    }
    //查询可购买设备
    void getAllProduct()
    {
        // Appends every product key in the reply to iotsList, and a failure leaves the list as it
        // was. It is called from onCreateView and on a worker thread after each list refresh; the
        // copy-on-write list allows these appends while buyCloudService reads it.
        CwUserClient.getInstance().getIotProduct(new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                CwUserClient.OwnerAllProductResponse res0 = (CwUserClient.OwnerAllProductResponse) response;
                for(int i = 0; i < res0.data.size(); i++){
                    iotsList.add(res0.data.get(i).getProductKey());
                }

            }

            @Override
            public void onFail(int error_code, String err_msg) {

            }
        });
    }
    /**
     * Clears the row lists and rebuilds them from DeviceManager.devicesList while holding its
     * lt_locker, skipping NVR sub-devices. Each Device becomes a DeviceInfo with state, names,
     * credentials, cloud flag and arm mode. Callers call notifyDataSetChanged afterwards; this
     * method does not.
     */
    public void loadDeviceInfo()
    {
        mDeviceInfoList.clear();
        mDeviceG4List.clear();
        iotIdAllList.clear();
        // Holding lt_locker keeps other code that locks it from changing the device list during
        // the loop.
        synchronized (DeviceManager.getInstance().lt_locker)
        {
            for (int i = 0; i < 1; i++)
            {
                List<DeviceManager.Device> listDev = DeviceManager.getInstance().devicesList;
                for (DeviceManager.Device dev: listDev)
                {
                    // Sub-devices appear only through their NVR's row.
                    if (dev.isNVRSub) { // skip nvr sub devices
                        continue;
                    }

                    HomeDeviceListAdapter2.DeviceInfo bean = new HomeDeviceListAdapter2.DeviceInfo();
                    bean.uid = dev.uid;

                    bean.isGunBall = dev.isGunBall; // 是否是NVRBall

                    // Overridden just below, where the rule depends on the device kind.
                    bean.isOnline = (dev.loginState == DeviceManager.LOGIN_STATE_ONLINE);
                    bean.netWorkType = dev.netWorkType;
                    bean.wifiQuality = dev.wifiQuality;
                    bean.serialNum = dev.serialNum;
                    bean.devModel = dev.devModel;
                    bean.echoCancellation = dev.voiceIntercomType;
                    bean.tfStatus = dev.tfStatus;//TF卡状态
                    bean.ledSwitch = dev.pilotPowerLight;//LED灯开关
                    bean.tempHumidity = dev.tempHumidity;//温湿度
                    bean.voc = dev.voc;
                    bean.cruisesSwitch = dev.cruisesSwitch;//左右巡航
                    bean.pdTracking = dev.pdTracking;//人型自动跟踪
                    bean.areaScanning = dev.areaScanning;//区域扫描
                    bean.guardPosition = dev.guardPosition;//守望位置
                    bean.wiper = dev.wiper;//雨刷开关
                    bean.dfog = dev.dfog;

                    String iotID = "";
                    // NVRs with more than two channels are online when logged in, and their cloud
                    // key is the first sub-device uid. Every other device counts as online only
                    // when loginState is -1000 and mobleLicense is set, and its cloud key is its
                    // own uid.
                    if (dev.isNVR && dev.channel_num > 2) {
                        bean.isOnline = (dev.loginState == DeviceManager.LOGIN_STATE_ONLINE);
                        iotID = dev.subDevicesList.get(0).uid;
                    } else {
                        bean.isOnline = (dev.loginState == -1000 && dev.mobleLicense);
                        iotID = dev.uid;
                    }

                    bean.loginState = dev.loginState;

                    // Thumbnail path is the save folder plus the uid and ".jpg", the same files
                    // MFileObserver refreshes in Fresco.
                    bean.thumbnailPath = ExtraFunc.SAVE_PATH + dev.uid + ".jpg";

                    bean.title = dev.titleName;
                    // A missing name gets a default label: dual-view NVRs get the camera label,
                    // other NVRs the NVR label, cameras the camera label. The label is also stored
                    // on the device and its server info and sent to the server, and a failed
                    // request is only logged.
                    if (TextUtils.isEmpty(bean.title)) /* Not set title */
                    {
                        if (dev.isNVR) {
                            if(dev.isGunBall){
                                bean.title = getString(R.string.unnamed_camera);
                            }else{
                                bean.title = getString(R.string.unnamed_nvr);
                            }
                        } else {
                            bean.title = getString(R.string.unnamed_camera);
                        }

                        try {
                            dev.titleName = bean.title;
                            dev.thisDevServerInfo.setNickName(bean.title);
                            CwUserClient.getInstance().ChangeDeviceNickName(dev.thisDevServerInfo.getIotId(), bean.title, new CwUserClient.SubscriberListener() {
                                @Override
                                public void onSuccess(CwUserClient.CwResponse response) {

                                }

                                @Override
                                public void onFail(int error_code, String err_msg) {
                                    Log.e(TAG, "ChangeDeviceNickName onFail:" + error_code);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    bean.username = dev.username;
                    bean.password = dev.password;

                    // Alarm entry only for cameras; sharing follows a global switch.
                    bean.alarm_support = !dev.isNVR;
                    bean.share_support = P2PDefines.isShareDeviceEnable;
                    bean.sharedByOther = dev.sharedByOther;

                    // Looked up with iotID from above. With no cached record, or any status other
                    // than 1, the row shows cloud storage as not bought.
                    CwCloudClient.DeviceCloudInfo thisInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(iotID);
                    if (thisInfo != null && thisInfo.getCloudStatus() == 1) {
                        bean.isBuyCloudStorage = true;
                    } else {
                        bean.isBuyCloudStorage = false;
                    }
                    // -1 marks a row with no arm or disarm control: either the device lacks
                    // support, or it is shared without settings permission. Otherwise the row
                    // shows the device's current mode.
                    if (dev.monitorModeSupport) {
                        if (dev.sharedByOther && !dev.isSettingsSupport) {
                            /* 共享且未设置任何权限 */
                            bean.monitorMode = -1;
                        } else {
                            bean.monitorMode = dev.monitoringMode;
                        }
                    } else {
                        bean.monitorMode = -1; // 不支持布撤防功能
                    }

                    bean.isNVR = dev.isNVR;
                    bean.channelNum = dev.channel_num;
                    bean.ch_status = dev.channel_status;
                    bean.isQuectelSimCardSupport = dev.isQuectelSimCardSupport;

                    // After the loop this holds the channel status of the last device processed.
                    chn_nvr_status = bean.ch_status;

                    // Channel status is saved per uid only when both strings are non-empty.
                    if (!TextUtils.isEmpty(bean.ch_status) && !TextUtils.isEmpty(bean.uid)) {
                        PreferencesStore.setNvrStatus(getContext(), bean.uid, bean.ch_status);
                    }
                    // iotIdAllList与mDeviceInfoList保持相同顺序
                    if(GlobalData.lastBindDevice.equals(bean.uid)){
                        mDeviceInfoList.add(0, bean);
                        iotIdAllList.add(0,bean.uid);
                    }else{ mDeviceInfoList.add(bean);
                        iotIdAllList.add(dev.uid);
                    }

                    // For each camera row the whole list built so far is saved as JSON under
                    // listStr in preferences named after openId, so the saved list holds every row
                    // up to the last camera.
                    if(!bean.isNVR){
                        String openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(openId, Context.MODE_PRIVATE).edit();

                        Gson gson = new Gson();
                        editor.putString("listStr",gson.toJson(mDeviceInfoList));
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Digits typed into the delete dialog, from 0 to 4.
     */
    int inputCount = 0;
    /**
     * Name entered in the rename dialog, after any build prefix is added; the success callback
     * copies it to the device.
     */
    private String newDevName = "";
    /**
     * Builds four decimal digits with Math.random. Each digit is 0 to 9 because the product stays
     * below 10, and leading zeros are kept: digits 0, 7, 3, 1 give "0731".
     */
    private String randomCode(){
        String code = "";
        for (int i = 0; i < 4; i++) {
            int num = (int) (Math.random()*10);
            code = code+String.valueOf(num);
        }
        return code;
    }
    /**
     * Inflates a new dialog view on every call and repoints the fields to it, so the listeners set
     * in showDeleteDeviceDialog attach to the dialog about to be shown. The transparent window
     * background lets only the layout's own background show.
     */
    private void initMyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_del_dev_custom, null);
        numberKeyboardView = view.findViewById(R.id.view_keyboard);
        tvDelVerification = view.findViewById(R.id.tv_del_verification);

        llVerificationCodeError = view.findViewById(R.id.ll_verification_code_error);
        tvNumber1 = view.findViewById(R.id.tvNumber1);
        tvNumber2 = view.findViewById(R.id.tvNumber2);
        tvNumber3 = view.findViewById(R.id.tvNumber3);
        tvNumber4 = view.findViewById(R.id.tvNumber4);
        tvCancel = view.findViewById(R.id.tv_cancel_dev);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor( android.R.color.transparent)));
    }
    // 弹出删除验证
    void showDeleteDeviceDialog(int dev_pos)
    {
        initMyView();// 初始化自定义控件
        String random = randomCode();
        tvDelVerification.setText(random);
        if (!alertDialog.isShowing()){
            inputCount = 0;
            tvNumber1.setText("");
            tvNumber2.setText("");
            tvNumber3.setText("");
            tvNumber4.setText("");
            alertDialog.show();
        }

        // The row is read now, at dialog time, and later keypad callbacks act on this captured row
        // and device.
        HomeDeviceListAdapter2.DeviceInfo del_dev_info = mDeviceInfoList.get(dev_pos);
        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(del_dev_info.uid);

        /*
         * inputCount 记录已输入的数字位数, 输入满4位后校验验证码
         */
        numberKeyboardView.setOnNumberKeyboardListener(new OnNumberKeyboardListener() {
            @Override
            //48-57: 数字键
            //-12: 删除
            public void onNumberKey (int keyCode, String keyText){
                // Delete clears the last filled box and steps the count back; at 0 nothing
                // changes. It also hides the wrong-code notice.
                if(keyCode==XNumberKeyboardView.KEYCODE_DELETE) {
                    llVerificationCodeError.setVisibility(View.INVISIBLE);
                    if(inputCount==4){
                        tvNumber4.setText("");
                        inputCount--;
                    }else if(inputCount==3){
                        tvNumber3.setText("");
                        inputCount--;
                    }else if(inputCount==2){
                        tvNumber2.setText("");
                        inputCount--;
                    }else if(inputCount==1){
                        tvNumber1.setText("");
                        inputCount--;
                    }else{
                        inputCount = 0;
                    }
                }else if( keyCode>=48 && keyCode<=57){
                    inputCount++;
                    if(inputCount==1){
                        tvNumber1.setText(keyText);
                    }else if(inputCount==2){
                        tvNumber2.setText(keyText);
                    }else if(inputCount==3){
                        tvNumber3.setText(keyText);
                    }else if(inputCount==4){
                        tvNumber4.setText(keyText);
                        String verification = tvDelVerification.getText().toString();
                            // Compares each typed box with the matching character of the shown
                            // code; any mismatch shows the error notice and leaves the dialog
                            // open.
                            if(((""+verification.charAt(0)).equals(tvNumber1.getText().toString()))
                            &&((""+verification.charAt(1)).equals(tvNumber2.getText().toString()))
                            &&((""+verification.charAt(2)).equals(tvNumber3.getText().toString()))
                            &&((""+verification.charAt(3)).equals(tvNumber4.getText().toString()))){
                            //调用删除接口
                                if (GlobalData.last_login_type != -1)
                                {
                                    last_action_name = getString(R.string.unbind_dev_check_cloud);
                                    last_action_param = dev_pos;

                                    final String iotId = dev.uid;
                                    try
                                    {
                                        // On success the dialog closes, the device leaves
                                        // DeviceManager and the list, and the rows are rebuilt and
                                        // redrawn. For cameras the preset thumbnails numbered 1 to
                                        // 5 are then cleared on a new thread.
                                        CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener() {
                                            @Override
                                            public void onSuccess(CwUserClient.CwResponse response) {
                                                alertDialog.dismiss();

                                                wait_dialog.hide();
                                                DeviceManager.getInstance().removeDevice(del_dev_info.uid);
                                                mDeviceInfoList.remove(del_dev_info);
                                                loadDeviceInfo();
                                                mAdapter.notifyDataSetChanged();

                                                Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();

                                                if(!dev.isNVR){
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for(int i=1; i<6; i++)
                                                            {
                                                                String path = ExtraFunc.DCIM_THUMB_TMP+"/"+iotId+"_preset"+i+".jpg";
                                                                if(!TextUtils.isEmpty(path)){
                                                                    // remove cache data
                                                                    ptzNewCtrlView.clearPreset(path);
                                                                }
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }

                                            @Override
                                            public void onFail(int error_code, String err_msg) {
                                                wait_dialog.hide();
                                                Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        // Sends the same request again if the first call threw.
                                        // This retry removes the device but clears no preset
                                        // thumbnails.
                                        CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener() {
                                            @Override
                                            public void onSuccess(CwUserClient.CwResponse response) {
                                                alertDialog.dismiss();

                                                wait_dialog.hide();
                                                DeviceManager.getInstance().removeDevice(del_dev_info.uid);
                                                mDeviceInfoList.remove(del_dev_info);
                                                loadDeviceInfo();
                                                mAdapter.notifyDataSetChanged();
                                                Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFail(int error_code, String err_msg) {
                                                wait_dialog.hide();
                                                Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                        }else{
                            llVerificationCodeError.setVisibility(View.VISIBLE);
                        }
                    }else{
                        inputCount = 4;
                    }
                }
                Log.d("xtm", "keycode:" + keyCode + ",insert:" + keyText);
            }
        });
        // Closes the dialog without unbinding; the typed digits are dropped because the next
        // delete builds a new dialog.
        tvCancel.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
    }
    void showChangeDevNameDialogDeviceList(int dev_pos) {
        // The listener returns true on each check that fails and false once a request is sent.
        // Names must be non-empty, contain no space and be at most 40 characters, counting the
        // prefix the PN build type adds. The row and device are looked up again by position here.
        TipDialogs.InputDialog.show((AppCompatActivity) getActivity(), getString(R.string.tip), getString(R.string.tip_input_device_name), getString(R.string.ok), new TipDialogs.InputDialog.InputDialogOkButtonClickListener() {
            @Override
            public boolean onClick(String text)
            {
                if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_PN)
                    newDevName = getString(R.string.dev_name_pn) + text;
                else
                    newDevName = text;
                if (newDevName.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.tip_input_name_first), Toast.LENGTH_SHORT).show();
                    return true;
                }
                else if(newDevName.contains(" ")){
                    Toast.makeText(getActivity(), getString(R.string.tip_empty_space), Toast.LENGTH_SHORT).show();
                    return true;
                }
                else if (newDevName.length() > 40) {
                    Toast.makeText(getActivity(), getString(R.string.tip_device_name_too_long), Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    try
                    {
                        HomeDeviceListAdapter2.DeviceInfo mdev = mDeviceInfoList.get(dev_pos);
                        final DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(mdev.uid);

                        last_action_name = getString(R.string.rename);
                        last_action_param = dev_pos;
                        wait_dialog.show();

                        // The new name is sent under the device's server iotId; local titles
                        // change only after success.
                        CwUserClient.getInstance().ChangeDeviceNickNameDeviceList(dev.thisDevServerInfo.getIotId(), newDevName, new CwUserClient.SubscriberListener() {
                            @Override
                            public void onSuccess(CwUserClient.CwResponse response) {
                                wait_dialog.hide();

                                // After success an NVR's sub-devices are renamed locally as
                                // name[CHn], numbered from 1 in list order: "Home" gives
                                // Home[CH1], Home[CH2]. Sub-devices missing from DeviceManager are
                                // logged and skipped but still take their channel number.
                                dev.titleName = newDevName;

                                Toast.makeText(getActivity(), getString(R.string.operation_success), Toast.LENGTH_SHORT).show();

                                try {
                                    if (dev.isNVR) {
                                        int ch  = 0;
                                        for (DeviceManager.Device.SubDevice subDevice : dev.subDevicesList) {
                                            ch++;
                                            DeviceManager.Device tmpSubDev = DeviceManager.getInstance().findDeviceFromUid(subDevice.uid);
                                            if (tmpSubDev == null) {
                                                Log.e(TAG, "Not find sub device uid:" + subDevice.uid);
                                                continue;
                                            }
                                            try {
                                                String newTitle = String.format("%s[CH%s]", newDevName, ch);
                                                if (!newTitle.equals(tmpSubDev.titleName)) {
                                                    tmpSubDev.titleName = newTitle;
                                                    tmpSubDev.thisDevServerInfo.setNickName(newTitle);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rows are rebuilt so the new title appears.
                                loadDeviceInfo();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(int error_code, String err_msg) {
                                wait_dialog.hide();
                                // Any server failure shows the ask-for-another-name message.
                                Toast.makeText(getActivity(), getString(R.string.tip_another_name), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                }

                return false;
            }

            }, getString(R.string.cancel)
        );
    }

    /**
     * Channel status of the last device processed by loadDeviceInfo.
     */
    private String chn_nvr_status;
    /**
     * Returns the ICCID cut to 19 characters when it matches the pattern and to 20 otherwise.
     * Devices without the SIM-card flag, or an ICCID too short or missing, give null.
     */
    private String getIccid(DeviceManager.Device dev)
    {
        String iccid = null;
        try
        {
            if (dev.isQuectelSimCardSupport) {
                iccid = dev.iccid;
                if(RegexUtils.isMatch("^(8986)(03|11).*$",iccid)){
                    return iccid.substring(0, 19);
                }else{
                    return iccid.substring(0, 20);
                }

            }else{
                Log.e(TAG, "dev no sim type support?");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return null;
    }

    /**
     * Reacts only to CLOSE_WRITE, so a file is handled after its writer has closed it. The path
     * handed to onEvent is relative to the watched folder.
     */
    private class MFileObserver extends FileObserver {
        String mWatchDir;

        public MFileObserver(String path) {
            super(path, FileObserver.CLOSE_WRITE);
            mWatchDir = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // A null path can come with some events and is ignored.
            if (path == null) {
                return;
            }

            try
            {
                // Removes the old picture for that file from Fresco's caches, then loads it back
                // into the disk and memory caches, so rows showing the thumbnail get the new
                // image.
                if (path.endsWith("jpg")) {
                    Uri uri = Uri.parse("file://" + ExtraFunc.SAVE_PATH + path);
                    Fresco.getImagePipeline().evictFromCache(uri);

                    Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
                    Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
                }

                // Every finished file, jpg or not, is posted as message 4120 with its name.
                // FileObserver calls onEvent on its own thread, and EventBus passes the message to
                // main-thread subscribers on the main thread.
                Object _msg_to_handle = EventMsg.NewMsg(4120, path);
                EventBus.getDefault().post(_msg_to_handle);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
