/*
 * Turns a list of DeviceInfo records into camera cards in a RecyclerView. It picks a
 * single-camera, dual-camera (isGunBall) or multi-channel NVR layout, and single and dual cameras
 * each come in a large or little size chosen by mItemType. getItemViewType maps each record to a
 * view type and onCreateViewHolder inflates the matching layout. onBindViewHolder then looks up
 * the card's child views and sets thumbnails, labels, network icons, button visibility and offline
 * overlays from the record. Children whose clicks go to the adapter carry a PositionTag with the
 * adapter position and an index code, and onClick forwards both to the caller's OnClickListener.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class HomeDeviceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, Serializable {
    private static final String TAG = "HomeDeviceListAdapter2";

    /**
     * Holds the child views of a single-camera card. The constructor only stores the root;
     * onBindViewHolder fills the other fields with findViewById on every bind, and itemType
     * records the mItemType in force at that bind.
     */
    static class IPCViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btn_deploy_alarm;
        ResizableImageView btn_deploy_alarm_img;
        SimpleDraweeView imgv_shotScreenShow;
        RelativeLayout offline_cover;
        TextView tv_offline;
        TextView tv_check_power_tip;
        TextView tv_devicePosition;
        LinearLayout btn_share;
        LinearLayout btn_more;
        LinearLayout btn_cloud;
        LinearLayout btn_flow;
        LinearLayout from_shared_layout;
        int itemType;
        ImageView iv_dev_status;
        LinearLayout item_root;
        View root_view;
        ExpandableLayoutItem expandableLayoutItem;
        ImageButton mExpand;
        ResizableImageView btn_cloud_img;
        ResizableImageView btn_flow_img;
        ResizableImageView btn_share_img;

        public IPCViewHolder(View root) {
            super(root);
            root_view = root;
        }
    }

    /**
     * Same shape as IPCViewHolder plus imgv_shotScreenShow1, the second thumbnail of a dual-camera
     * card. The bind fills the two thumbnails from the first two sub-devices of the DeviceManager
     * device whose uid matches the record.
     */
    static class GunBallViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btn_deploy_alarm;
        ResizableImageView btn_deploy_alarm_img;
        SimpleDraweeView imgv_shotScreenShow;
        SimpleDraweeView imgv_shotScreenShow1;
        RelativeLayout offline_cover;
        TextView tv_offline;
        TextView tv_check_power_tip;
        TextView tv_devicePosition;
        LinearLayout btn_share;
        LinearLayout btn_more;
        LinearLayout btn_cloud;
        LinearLayout btn_flow;
        LinearLayout from_shared_layout;
        int itemType;
        ImageView iv_dev_status;
        LinearLayout item_root;
        View root_view;
        ExpandableLayoutItem expandableLayoutItem;
        ImageButton mExpand;
        ResizableImageView btn_cloud_img;
        ResizableImageView btn_flow_img;
        ResizableImageView btn_share_img;

        public GunBallViewHolder(View root) {
            super(root);
            root_view = root;
        }
    }

    /**
     * Holds an NVR card's views. Channel tiles are not fixed children of the layout: each bind
     * inflates one tile per channel, rounded up to an even count. It adds the tiles to four row
     * containers and records them in shotScreenViewList so the later overlay pass can reach each
     * tile in channel order. ch_num records deviceInfo.channelNum at that bind.
     */
    static class NVRViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout offline_cover;
        TextView tv_offline;
        TextView tv_check_power_tip;

        TextView tv_devicePosition;
        LinearLayout btn_share;
        LinearLayout btn_more;
        LinearLayout from_shared_layout;
        int itemType;
        ImageView iv_dev_status;
        LinearLayout item_root;
        View root_view;

        ExpandableLayoutItem expandableLayoutItem;
        ImageButton mExpand;

        LinearLayout mNvrShare;

        ImageView mBtnCloudNvr;
        ImageView mBtnMoreNvr;

        LinearLayout mBtnCloudLl;
        LinearLayout mBtnMoreLl;
        int ch_num;

        /**
         * Cleared at the start of every bind. A recycled holder would otherwise keep the tiles of
         * the device it showed before, and the overlay loop would walk stale views.
         */
        LinkedList<View> shotScreenViewList = new LinkedList<View>();

        public NVRViewHolder(View root) {
            super(root);
            root_view = root;
        }
    }

    /**
     * Receives every click the adapter handles, with the position and index code from the clicked
     * view's PositionTag. onClick calls it directly, so it must be non-null whenever a tagged view
     * can be clicked.
     */
    OnClickListener mListener;
    /**
     * Used to read the from_shared string and to inflate NVR channel tiles; the card layouts
     * themselves are inflated from the parent's context.
     */
    private Context mContext;

    /**
     * Overwritten by every dual-camera bind with the device found for that record's uid, so it
     * only reflects the most recent such bind.
     */
    private DeviceManager.Device mMainDevice;

    /**
     * Held by reference, not copied. getItemCount and every bind read it directly, so changes to
     * the list must be followed by the matching notify call on this adapter.
     */
    private List<DeviceInfo> mItemList;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. They only
     * need to differ from each other; RecyclerView keeps a separate recycling pool per code.
     */
    private static final int VIEW_TYPE_IPC = 0;
    private static final int VIEW_TYPE_IPC_LITTLE = 1;
    private static final int VIEW_TYPE_GUNBALL_LITTLE = 4;
    private static final int VIEW_TYPE_NVR = 2;
    private static final int VIEW_TYPE_GUNBALL = 3;

    /**
     * Static, so it is shared by all instances and can be read from outside. This class only ever
     * sets it to true, from the IPC or NVR cloud block when a bound record has isBuyCloudStorage.
     */
    public static boolean isBuyCloud;

    private List<String> mIotList;
    private String[] strPk;

    /**
     * Card sizes for mItemType. LARGE picks the full single and dual-camera layouts and shows the
     * power tip on offline cards; LITTLE picks the _little layouts. NVRs use one layout in both
     * sizes.
     */
    public static final int ITEM_TYPE_LARGE = 0;
    public static final int ITEM_TYPE_LITTLE = 1;
    private int mItemType = ITEM_TYPE_LARGE;

    /**
     * While true, NVR channel tiles are bound without loading a thumbnail, so each freshly
     * inflated tile keeps its default image.
     */
    private boolean isScroll = false;

    /**
     * Calls no notify method, so cards that are already bound keep the thumbnails they got.
     * Visible cards only load thumbnails again when they are bound again.
     */
    public void setScrolling(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * Triggers a full rebind because getItemViewType depends on mItemType. After the change
     * RecyclerView asks for view types again and creates holders from the other layout set.
     */
    public void setItemType(int itemType) {
        this.mItemType = itemType;
        notifyDataSetChanged();
    }

    /**
     * itemType is expected to be ITEM_TYPE_LARGE or ITEM_TYPE_LITTLE. Any other value makes
     * getItemViewType fall back to VIEW_TYPE_IPC for records that are not plain NVRs.
     */
    public HomeDeviceListAdapter2(Context context, int itemType, List<DeviceInfo> itemList, OnClickListener listener, List<String> iotList) {
        this.mContext = context;
        this.mItemList = itemList;
        this.mListener = listener;
        this.mItemType = itemType;
        this.mIotList = iotList;
    }

    /**
     * Reads the live list size, so an empty list shows no cards and a null list throws here.
     */
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Maps the list layout and device kind to a view type. With ITEM_TYPE_LITTLE an isGunBall
     * device gets VIEW_TYPE_GUNBALL_LITTLE and others VIEW_TYPE_IPC_LITTLE. With ITEM_TYPE_LARGE an
     * isGunBall device gets VIEW_TYPE_GUNBALL and others VIEW_TYPE_IPC. Any other item type yields
     * VIEW_TYPE_IPC. An NVR that is also isGunBall keeps its isGunBall type.
     */
    @Override
    public int getItemViewType(int position) {
        DeviceInfo deviceInfo = mItemList.get(position);
        int viewtype = VIEW_TYPE_IPC;
        if (mItemType == ITEM_TYPE_LITTLE) {
            if (deviceInfo.isGunBall) {
                viewtype = VIEW_TYPE_GUNBALL_LITTLE;
            } else {
                viewtype = VIEW_TYPE_IPC_LITTLE;
            }
        } else {
            if (mItemType == ITEM_TYPE_LARGE && deviceInfo.isGunBall) {
                viewtype = VIEW_TYPE_GUNBALL;
            } else {
                viewtype = VIEW_TYPE_IPC;
            }
        }
        // Applied after the size choice, so a non-gunball NVR gets VIEW_TYPE_NVR in both LARGE and
        // LITTLE mode.
        if (deviceInfo.isNVR && !deviceInfo.isGunBall) {
            viewtype = VIEW_TYPE_NVR;
        }
        if (deviceInfo.isNVR) {
            if (deviceInfo.isGunBall) {
            }
        }
        return viewtype;
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the card itself. Each view type
     * has its own layout, and an unknown code falls back to the large single-camera layout with an
     * IPCViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_IPC:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_list2, parent, false);
                vh = new IPCViewHolder(view);
                break;
            case VIEW_TYPE_IPC_LITTLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_list2_little, parent, false);
                vh = new IPCViewHolder(view);
                break;
            case VIEW_TYPE_NVR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_nvr_list2, parent, false);
                vh = new NVRViewHolder(view);
                break;
            case VIEW_TYPE_GUNBALL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_gunball, parent, false);
                vh = new GunBallViewHolder(view);
                break;
            case VIEW_TYPE_GUNBALL_LITTLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_gunball_little, parent, false);
                vh = new GunBallViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_list2, parent, false);
                vh = new IPCViewHolder(view);
                break;
        }

        return vh;
    }

    /**
     * Dispatches on the holder class created by onCreateViewHolder, not on the view type, so the
     * large and little sizes of each camera kind share one branch. The record at this position is
     * read once from mItemList and used by whichever branch matches.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceInfo deviceInfo = mItemList.get(position);

        if (holder instanceof IPCViewHolder) {
            IPCViewHolder ipcHolder = (IPCViewHolder) holder;

            View itemView = ipcHolder.root_view;
            ipcHolder.itemType = mItemType;
            // These lookups run on every bind, not once in the constructor. Both size variants of
            // the single-camera layout must contain all of these ids; a missing id leaves the
            // field null and the first call on it throws.
            ipcHolder.item_root = itemView.findViewById(R.id.item_root);
            ipcHolder.imgv_shotScreenShow = itemView.findViewById(R.id.draweeView_shotScreenShow);
            ipcHolder.offline_cover = itemView.findViewById(R.id.offline_layout);
            ipcHolder.tv_offline = itemView.findViewById(R.id.tv_offline);
            ipcHolder.tv_check_power_tip = itemView.findViewById(R.id.tv_check_power_tip);
            ipcHolder.tv_devicePosition = itemView.findViewById(R.id.tv_devicePosition);

            ipcHolder.iv_dev_status = ipcHolder.root_view.findViewById(R.id.iv_dev_status);

            ipcHolder.btn_deploy_alarm = ipcHolder.root_view.findViewById(R.id.btn_deploy_alarm);
            ipcHolder.btn_deploy_alarm_img = ipcHolder.root_view.findViewById(R.id.btn_deploy_alarm_img);

            ipcHolder.btn_share = ipcHolder.root_view.findViewById(R.id.btn_share);
            ipcHolder.btn_share_img = ipcHolder.root_view.findViewById(R.id.btn_share_img);

            ipcHolder.btn_flow = ipcHolder.root_view.findViewById(R.id.btn_flow);
            ipcHolder.btn_flow_img = ipcHolder.root_view.findViewById(R.id.btn_flow_img);

            ipcHolder.btn_cloud = ipcHolder.root_view.findViewById(R.id.btn_cloud);
            ipcHolder.btn_cloud_img = ipcHolder.root_view.findViewById(R.id.btn_cloud_img);

            ipcHolder.btn_more = ipcHolder.root_view.findViewById(R.id.btn_more);
            ipcHolder.from_shared_layout = ipcHolder.root_view.findViewById(R.id.from_shared_layout);

            // Index -1 marks a click on the body of a single-camera or NVR card. The listener
            // tells it apart from the button codes 101 to 105 set at the end of this branch.
            ipcHolder.item_root.setTag(PositionTag.getNew(position, -1));
            ipcHolder.item_root.setOnClickListener(this);

            SimpleDraweeView shotScreenShow_drawView = ipcHolder.imgv_shotScreenShow;

            try {
                File file = new File(ExtraFunc.SAVE_PATH);
                if (file.exists()) {
                    shotScreenShow_drawView.setImageURI(Uri.parse("file://" + deviceInfo.thumbnailPath));
                } else {
                    shotScreenShow_drawView.setImageURI(Uri.parse("res:///2131231071"));
                }
            } catch (Exception e) {
                shotScreenShow_drawView.setImageURI(Uri.parse("res:///2131231071"));
            }


            if (GlobalData.developMode) {
                ipcHolder.tv_devicePosition.setMaxLines(2);
                ipcHolder.tv_devicePosition.setText(deviceInfo.password + "@" + deviceInfo.username);
            } else {
                // Outside develop mode, only a record with more than one channel that is
                // sharedByOther gets the bracketed from_shared prefix. For example, channelNum 4,
                // sharedByOther true and title Door give "[" + from_shared text + "]Door", while
                // channelNum 1 gives just Door.
                ipcHolder.tv_devicePosition.setText(deviceInfo.title);
                if (deviceInfo.channelNum <= 1) {
                    ipcHolder.tv_devicePosition.setText(deviceInfo.title);
                } else if (deviceInfo.sharedByOther) {
                    String strFromShared = mContext.getResources().getString(R.string.from_shared);
                    ipcHolder.tv_devicePosition.setText("[" + strFromShared + "]" + deviceInfo.title);
                } else {
                    ipcHolder.tv_devicePosition.setText(deviceInfo.title);
                }
            }



            // Picks the status icon from netWorkType: 0 uses the ipc icons, 1 the wifi bar icons,
            // 2 the 4G bar icons, and any other value, including the DeviceInfo default -99, the
            // generic dev icons. An offline device gets its type's offline icon, and wifiQuality
            // is not read.
            if (deviceInfo.netWorkType == 0) {
                if (deviceInfo.isOnline) {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_online);
                } else {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_offline);
                }
            } else if (deviceInfo.netWorkType == 1) {
                if (deviceInfo.isOnline) {
                    //wifiQuality 可能是正值，也可能是负值的信号强度
                    if (deviceInfo.wifiQuality > 0) {
                        // A positive value is bucketed at 10, 30 and 50, so 25 gives two bars.
                        // Zero or below is read as a signal strength with cut-offs -88, -77 and
                        // -55, so -80 gives two bars and -60 three. Exactly 0 takes this negative
                        // branch and, being above -55, shows four bars.
                        if (deviceInfo.wifiQuality <= 10) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (deviceInfo.wifiQuality <= 30) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (deviceInfo.wifiQuality <= 50) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    } else {
                        if (deviceInfo.wifiQuality <= -88) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (deviceInfo.wifiQuality <= -77) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (deviceInfo.wifiQuality <= -55) {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {
                            ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    }
                } else {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_offline);
                }
            } else if (deviceInfo.netWorkType == 2) {
                if (deviceInfo.isOnline) {
                    // 4G buckets: below 50 gives one bar, 50 to 64 two, 65 to 77 three, 78 to 88
                    // four, and 89 or more five. For example, 70 fails the first two tests and
                    // gives three bars, and the DeviceInfo default -99 gives one.
                    if (deviceInfo.wifiQuality < 50) {
                        ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_one);
                    } else if (deviceInfo.wifiQuality >= 50 && deviceInfo.wifiQuality < 65) {
                        ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_two);
                    } else if (deviceInfo.wifiQuality >= 65 && deviceInfo.wifiQuality < 78) {
                        ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_three);
                    } else if (deviceInfo.wifiQuality >= 78 && deviceInfo.wifiQuality < 89) {
                        ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_four);
                    } else {
                        ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_five);
                    }
                } else {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_offline);
                }
            } else {
                if (deviceInfo.isOnline) {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_online);
                } else {
                    ipcHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_offline);
                }
            }

            // The share icon appears only when the device supports sharing and is not
            // sharedByOther; otherwise it is removed from the row.
            if (deviceInfo.share_support && (!deviceInfo.sharedByOther)) {
                ipcHolder.btn_share_img.setVisibility(View.VISIBLE);
                ipcHolder.btn_share_img.setOnClickListener(this);
            } else {
                ipcHolder.btn_share_img.setVisibility(View.GONE);
            }

            // monitorMode 0 shows the alarm button with the enable icon and 1 with the disable
            // icon. The default -1, any other value, or an offline device removes the button. An
            // exception here is printed and the rest of the bind continues.
            try {
                if (deviceInfo.isOnline) {
                    if (deviceInfo.monitorMode == 0) {
                        ipcHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        ipcHolder.btn_deploy_alarm.setOnClickListener(this);
                        ipcHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_enable);
                    } else if (deviceInfo.monitorMode == 1) {
                        ipcHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        ipcHolder.btn_deploy_alarm.setOnClickListener(this);
                        ipcHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_disable);
                    } else {
                        ipcHolder.btn_deploy_alarm.setVisibility(View.GONE);
                    }
                } else {
                    ipcHolder.btn_deploy_alarm.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cloud button is shown only when cloud storage is enabled app-wide and the device
            // is not sharedByOther. A bought plan sets the static isBuyCloud and the ok icon.
            // Otherwise a device with isQuectelSimCardSupport shows the plain icon only when
            // GlobalData.CLOUD_SWITCH_G4 is on, and any other device shows it. The model and login
            // checks below run afterwards and can still hide it.
            if (P2PDefines.CloudStorageEnable && (!deviceInfo.sharedByOther)) {
                ipcHolder.btn_cloud.setVisibility(View.VISIBLE);
                ipcHolder.btn_cloud.setOnClickListener(this);
                if (deviceInfo.isBuyCloudStorage && (!deviceInfo.sharedByOther)) {
                    isBuyCloud = true;
                    ipcHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud_ok);
                } else {
                    if (deviceInfo.isQuectelSimCardSupport && (!deviceInfo.sharedByOther)) {
                        if (!GlobalData.CLOUD_SWITCH_G4) {
                            ipcHolder.btn_cloud.setVisibility(View.GONE);
                        } else {
                            ipcHolder.btn_cloud.setVisibility(View.VISIBLE);
                            ipcHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud);
                        }
                    } else {
                        ipcHolder.btn_cloud.setVisibility(View.VISIBLE);
                        ipcHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud);
                    }
                }
            } else {
                ipcHolder.btn_cloud.setVisibility(View.GONE);
            }

            //该定制版本隐藏流量按钮
            if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY) {
                // Neither side of this test depends on the record, so every card in a given build
                // gets the same result.
                ipcHolder.btn_flow.setVisibility(View.GONE);
            }

            //E11隐藏云存储按钮
            if (deviceInfo.devModel.contains("E11")) {
                ipcHolder.btn_cloud.setVisibility(View.GONE);
            }

            //该登录账号隐藏云存储按钮
            if (PreferencesStoreCw.GetOwnerLoginPhoneNumber(P2PApplication.getInstance().getApplicationContext()).equals("130222")) {
                ipcHolder.btn_cloud.setVisibility(View.GONE);
            }

            // btn_more and btn_flow get the adapter as their listener on every bind. Their
            // PositionTags are set at the end of this branch, during the same bind and so before
            // any click can arrive.
            ipcHolder.btn_more.setOnClickListener(this);
            ipcHolder.btn_flow.setOnClickListener(this);

            // The offline overlay covers the thumbnail. loginState -999, the DeviceInfo default,
            // shows init_tip with no power hint. Any other state shows offline_tip, with the power
            // hint only when mItemType is LARGE.
            if (deviceInfo.isOnline) {
                ipcHolder.offline_cover.setVisibility(View.GONE);
            } else {
                if (deviceInfo.loginState == -999) {
                    ipcHolder.tv_offline.setText(R.string.init_tip);
                    ipcHolder.tv_check_power_tip.setVisibility(View.GONE);
                } else {
                    ipcHolder.tv_offline.setText(R.string.offline_tip);
                    if (mItemType == ITEM_TYPE_LARGE) {
                        ipcHolder.tv_check_power_tip.setVisibility(View.VISIBLE);
                    } else {
                        ipcHolder.tv_check_power_tip.setVisibility(View.GONE);
                    }
                }
                ipcHolder.offline_cover.setVisibility(View.VISIBLE);
            }

            if (deviceInfo.sharedByOther) {
                ipcHolder.from_shared_layout.setVisibility(View.VISIBLE);
            } else {
                ipcHolder.from_shared_layout.setVisibility(View.GONE);
            }

            // Button index codes: 101 share, 102 more, 103 cloud, 104 alarm and 105 flow. The
            // listener receives these together with the position, so changing a code changes what
            // every OnClickListener implementation sees.
            ipcHolder.btn_share_img.setTag(PositionTag.getNew(position, 100 + 1));
            ipcHolder.btn_more.setTag(PositionTag.getNew(position, 100 + 2));
            ipcHolder.btn_cloud.setTag(PositionTag.getNew(position, 100 + 3));
            ipcHolder.btn_deploy_alarm.setTag(PositionTag.getNew(position, 100 + 4));
            ipcHolder.btn_flow.setTag(PositionTag.getNew(position, 100 + 5));
        } else if (holder instanceof GunBallViewHolder) {
            GunBallViewHolder gunBallViewHolder = (GunBallViewHolder) holder;

            View gunBallViewHolderView = gunBallViewHolder.root_view;
            gunBallViewHolder.itemType = mItemType;
            // The dual-camera layouts use the same ids as the single-camera ones plus
            // draweeView_shotScreenShow1 for the second camera, and both size variants need all of
            // them.
            gunBallViewHolder.item_root = gunBallViewHolderView.findViewById(R.id.item_root);
            gunBallViewHolder.imgv_shotScreenShow = gunBallViewHolderView.findViewById(R.id.draweeView_shotScreenShow);
            gunBallViewHolder.imgv_shotScreenShow1 = gunBallViewHolderView.findViewById(R.id.draweeView_shotScreenShow1);
            gunBallViewHolder.offline_cover = gunBallViewHolderView.findViewById(R.id.offline_layout);
            gunBallViewHolder.tv_offline = gunBallViewHolderView.findViewById(R.id.tv_offline);
            gunBallViewHolder.tv_check_power_tip = gunBallViewHolderView.findViewById(R.id.tv_check_power_tip);
            gunBallViewHolder.tv_devicePosition = gunBallViewHolderView.findViewById(R.id.tv_devicePosition);

            gunBallViewHolder.iv_dev_status = gunBallViewHolder.root_view.findViewById(R.id.iv_dev_status);

            gunBallViewHolder.btn_deploy_alarm = gunBallViewHolder.root_view.findViewById(R.id.btn_deploy_alarm);
            gunBallViewHolder.btn_deploy_alarm_img = gunBallViewHolder.root_view.findViewById(R.id.btn_deploy_alarm_img);

            gunBallViewHolder.btn_share = gunBallViewHolder.root_view.findViewById(R.id.btn_share);
            gunBallViewHolder.btn_share_img = gunBallViewHolder.root_view.findViewById(R.id.btn_share_img);

            gunBallViewHolder.btn_flow = gunBallViewHolder.root_view.findViewById(R.id.btn_flow);
            gunBallViewHolder.btn_flow_img = gunBallViewHolder.root_view.findViewById(R.id.btn_flow_img);

            gunBallViewHolder.btn_cloud = gunBallViewHolder.root_view.findViewById(R.id.btn_cloud);
            gunBallViewHolder.btn_cloud_img = gunBallViewHolder.root_view.findViewById(R.id.btn_cloud_img);

            gunBallViewHolder.btn_more = gunBallViewHolder.root_view.findViewById(R.id.btn_more);
            gunBallViewHolder.from_shared_layout = gunBallViewHolder.root_view.findViewById(R.id.from_shared_layout);

            // The dual-camera card body uses index 106 instead of -1, so the listener can tell
            // these body clicks from single-camera and NVR ones. The button codes 101 to 105 match
            // the single-camera branch.
            gunBallViewHolder.item_root.setTag(PositionTag.getNew(position, 100 + 6));
            gunBallViewHolder.item_root.setOnClickListener(this);

            if (GlobalData.developMode) {
                gunBallViewHolder.tv_devicePosition.setMaxLines(2);
                gunBallViewHolder.tv_devicePosition.setText(deviceInfo.password + "@" + deviceInfo.username);
            } else {
                gunBallViewHolder.tv_devicePosition.setText(deviceInfo.title);
                // Here the bracketed from_shared prefix needs more than one channel, sharedByOther
                // and isGunBall false. A sharedByOther dual-camera record with four channels just
                // shows its title.
                if (deviceInfo.channelNum <= 1) {
                    gunBallViewHolder.tv_devicePosition.setText(deviceInfo.title);
                } else if (deviceInfo.sharedByOther) {
                    //如果是双摄像头 就不显示 （已分享）
                    if (deviceInfo.isGunBall) {
                        gunBallViewHolder.tv_devicePosition.setText(deviceInfo.title);
                    } else {
                        String strFromShared = mContext.getResources().getString(R.string.from_shared);
                        gunBallViewHolder.tv_devicePosition.setText("[" + strFromShared + "]" + deviceInfo.title);
                    }
                } else {
                    gunBallViewHolder.tv_devicePosition.setText(deviceInfo.title);
                }
            }

            // Same status icon mapping as the single-camera branch; changing one without the other
            // makes the two card kinds disagree for the same signal value.
            if (deviceInfo.netWorkType == 0) {
                if (deviceInfo.isOnline) {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_online);
                } else {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_offline);
                }
            } else if (deviceInfo.netWorkType == 1) {
                if (deviceInfo.isOnline) {
                    //wifiQuality 可能是正值，也可能是负值的信号强度
                    if (deviceInfo.wifiQuality > 0) {
                        if (deviceInfo.wifiQuality <= 10) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (deviceInfo.wifiQuality <= 30) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (deviceInfo.wifiQuality <= 50) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    } else {
                        if (deviceInfo.wifiQuality <= -88) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (deviceInfo.wifiQuality <= -77) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (deviceInfo.wifiQuality <= -55) {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {
                            gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    }
                } else {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_offline);
                }
            } else if (deviceInfo.netWorkType == 2) {
                if (deviceInfo.isOnline) {
                    if (deviceInfo.wifiQuality < 50) {
                        gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_one);
                    } else if (deviceInfo.wifiQuality >= 50 && deviceInfo.wifiQuality < 65) {
                        gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_two);
                    } else if (deviceInfo.wifiQuality >= 65 && deviceInfo.wifiQuality < 78) {
                        gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_three);
                    } else if (deviceInfo.wifiQuality >= 78 && deviceInfo.wifiQuality < 89) {
                        gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_four);
                    } else {
                        gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_five);
                    }
                } else {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_offline);
                }
            } else {
                if (deviceInfo.isOnline) {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_online);
                } else {
                    gunBallViewHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_offline);
                }
            }

            // The share, alarm, flow, model, login and offline rules below follow the
            // single-camera branch. This branch has no cloud storage block, so btn_cloud keeps the
            // layout's visibility unless the model or login check hides it.
            if (deviceInfo.share_support && (!deviceInfo.sharedByOther)) {
                gunBallViewHolder.btn_share_img.setVisibility(View.VISIBLE);
                gunBallViewHolder.btn_share_img.setOnClickListener(this);
            } else {
                gunBallViewHolder.btn_share_img.setVisibility(View.GONE);
            }

            try {
                if (deviceInfo.isOnline) {
                    if (deviceInfo.monitorMode == 0) {
                        gunBallViewHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        gunBallViewHolder.btn_deploy_alarm.setOnClickListener(this);
                        gunBallViewHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_enable);
                    } else if (deviceInfo.monitorMode == 1) {
                        gunBallViewHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        gunBallViewHolder.btn_deploy_alarm.setOnClickListener(this);
                        gunBallViewHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_disable);
                    } else {
                        gunBallViewHolder.btn_deploy_alarm.setVisibility(View.GONE);
                    }
                } else {
                    gunBallViewHolder.btn_deploy_alarm.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //该定制版本隐藏流量按钮
            if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY) {
                gunBallViewHolder.btn_flow.setVisibility(View.GONE);
            }

            //E11隐藏云存储按钮
            if (deviceInfo.devModel.contains("E11")) {
                gunBallViewHolder.btn_cloud.setVisibility(View.GONE);
            }

            //该登录账号隐藏云存储按钮
            if (PreferencesStoreCw.GetOwnerLoginPhoneNumber(P2PApplication.getInstance().getApplicationContext()).equals("130222")) {
                gunBallViewHolder.btn_cloud.setVisibility(View.GONE);
            }

            gunBallViewHolder.btn_more.setOnClickListener(this);
            gunBallViewHolder.btn_flow.setOnClickListener(this);

            if (deviceInfo.isOnline) {
                gunBallViewHolder.offline_cover.setVisibility(View.GONE);
            } else {
                if (deviceInfo.loginState == -999) {
                    gunBallViewHolder.tv_offline.setText(R.string.init_tip);
                    gunBallViewHolder.tv_check_power_tip.setVisibility(View.GONE);
                } else {
                    gunBallViewHolder.tv_offline.setText(R.string.offline_tip);
                    if (mItemType == ITEM_TYPE_LARGE) {
                        gunBallViewHolder.tv_check_power_tip.setVisibility(View.VISIBLE);
                    } else {
                        gunBallViewHolder.tv_check_power_tip.setVisibility(View.GONE);
                    }
                }
                gunBallViewHolder.offline_cover.setVisibility(View.VISIBLE);
            }

            if (deviceInfo.sharedByOther) {
                gunBallViewHolder.from_shared_layout.setVisibility(View.VISIBLE);
            } else {
                gunBallViewHolder.from_shared_layout.setVisibility(View.GONE);
            }

            gunBallViewHolder.btn_share_img.setTag(PositionTag.getNew(position, 100 + 1));
            gunBallViewHolder.btn_more.setTag(PositionTag.getNew(position, 100 + 2));
            gunBallViewHolder.btn_cloud.setTag(PositionTag.getNew(position, 100 + 3));
            gunBallViewHolder.btn_deploy_alarm.setTag(PositionTag.getNew(position, 100 + 4));
            gunBallViewHolder.btn_flow.setTag(PositionTag.getNew(position, 100 + 5));

            SimpleDraweeView imgv_shotScreenShow = gunBallViewHolder.imgv_shotScreenShow;
            SimpleDraweeView imgv_shotScreenShow1 = gunBallViewHolder.imgv_shotScreenShow1;
            // Each of the main device's first two sub-device uids is a key into the
            // CacheDiskStaticUtils string cache, whose value is a thumbnail file path. If the
            // device is not found, has fewer than two sub-devices, or has no cache entry (new
            // File(null) throws NullPointerException), control lands in the catch. Both views then
            // get the placeholder, even if the first one was already set.
            try {
                mMainDevice = DeviceManager.getInstance().findDeviceFromUid(deviceInfo.uid);
                String thumbPath0 = CacheDiskStaticUtils.getString(mMainDevice.subDevicesList.get(0).uid);
                String thumbPath1 = CacheDiskStaticUtils.getString(mMainDevice.subDevicesList.get(1).uid);
                // Logs the resolved device and both paths at debug level on every dual-camera
                // bind.
                Log.d(TAG, "onBindViewHolder:对象：" + mMainDevice + ";string:" + thumbPath0 + ";string1:" + thumbPath1);
                File file = new File(thumbPath0);
                if (file.exists()) {
                    imgv_shotScreenShow.setImageURI(Uri.parse("file://" + thumbPath0));
                } else {
                    imgv_shotScreenShow.setImageURI(Uri.parse("res:///2131231071"));
                }
                File file1 = new File(thumbPath1);
                if (file1.exists()) {
                    imgv_shotScreenShow1.setImageURI(Uri.parse("file://" + thumbPath1));
                } else {
                    imgv_shotScreenShow1.setImageURI(Uri.parse("res:///2131231071"));
                }
            } catch (Exception e) {
                imgv_shotScreenShow.setImageURI(Uri.parse("res:///2131231071"));
                imgv_shotScreenShow1.setImageURI(Uri.parse("res:///2131231071"));
            }
        } else if (holder instanceof NVRViewHolder) {

            NVRViewHolder nvrViewHolder = (NVRViewHolder) holder;

            View nvrViewHolderView = nvrViewHolder.root_view;
            nvrViewHolder.itemType = mItemType;
            // Stored per bind because the same holder may show NVRs with different channel counts.
            nvrViewHolder.ch_num = deviceInfo.channelNum;

            nvrViewHolder.item_root = nvrViewHolderView.findViewById(R.id.item_root);
            nvrViewHolder.offline_cover = nvrViewHolderView.findViewById(R.id.offline_layout);
            nvrViewHolder.tv_offline = nvrViewHolderView.findViewById(R.id.tv_offline);
            nvrViewHolder.tv_check_power_tip = nvrViewHolderView.findViewById(R.id.tv_check_power_tip);
            nvrViewHolder.tv_devicePosition = nvrViewHolderView.findViewById(R.id.tv_devicePosition);
            nvrViewHolder.btn_share = nvrViewHolderView.findViewById(R.id.btn_share);
            nvrViewHolder.from_shared_layout = nvrViewHolderView.findViewById(R.id.from_shared_layout);
            nvrViewHolder.iv_dev_status = nvrViewHolderView.findViewById(R.id.iv_dev_status);

            // mNvrShare resolves the same from_shared_layout id as from_shared_layout, so both
            // fields point at one view; only mNvrShare's visibility is set below.
            nvrViewHolder.mNvrShare = nvrViewHolderView.findViewById(R.id.from_shared_layout);

            // Channel tiles use indices 0 and up, so -1 keeps a tap on the card body distinct from
            // a tap on channel 0.
            nvrViewHolder.item_root.setTag(PositionTag.getNew(position, -1));
            nvrViewHolder.item_root.setOnClickListener(this);

            nvrViewHolder.mExpand = nvrViewHolderView.findViewById(R.id.btn_expand);
            nvrViewHolder.mBtnMoreNvr = nvrViewHolderView.findViewById(R.id.btn_more_nvr);
            nvrViewHolder.mBtnCloudNvr = nvrViewHolderView.findViewById(R.id.btn_cloud_nvr);
            nvrViewHolder.mBtnCloudLl = nvrViewHolderView.findViewById(R.id.btn_cloud_ll);
            nvrViewHolder.mBtnMoreLl = nvrViewHolderView.findViewById(R.id.btn_more_ll);

            nvrViewHolder.expandableLayoutItem = nvrViewHolderView.findViewById(R.id.expand_item);

            // The tile list and the four row containers are emptied before tiles are rebuilt, so a
            // recycled card does not keep tiles from its previous device.
            nvrViewHolder.shotScreenViewList.clear();

            // The NVR layout must provide these four row containers. The first two are always
            // visible; the hide_items rows sit inside expand_item and show only when it is opened.
            LinearLayout llayoutFixLine1 = nvrViewHolderView.findViewById(R.id.fix_channel_line1);
            LinearLayout llayoutFixLine2 = nvrViewHolderView.findViewById(R.id.fix_channel_line2);
            LinearLayout llayoutHideLine1 = nvrViewHolderView.findViewById(R.id.hide_items_line1);
            LinearLayout llayoutHideLine2 = nvrViewHolderView.findViewById(R.id.hide_items_line2);

            llayoutFixLine1.removeAllViews();
            llayoutFixLine2.removeAllViews();
            llayoutHideLine1.removeAllViews();
            llayoutHideLine2.removeAllViews();

            nvrViewHolder.mBtnMoreNvr.setOnClickListener(this);
            nvrViewHolder.mBtnCloudNvr.setOnClickListener(this);

            // The expand button's tag is the holder itself, not a PositionTag. It gets its own
            // listener below, so the adapter's onClick, which casts to PositionTag, never sees it.
            // Each bind collapses the hidden rows at once and resets the arrow to down_icon.
            if (nvrViewHolder.mExpand != null) {
                nvrViewHolder.mExpand.setTag(nvrViewHolder);
                nvrViewHolder.expandableLayoutItem.hideNow();
                nvrViewHolder.mExpand.setImageResource(R.drawable.down_icon);
            }

            // Rounds the tile count up to an even number so the two rows of a pair stay the same
            // length. For example, 5 channels give 6 tiles, the sixth an empty, unclickable
            // filler, and 0 channels run the loop zero times.
            int tileCount = deviceInfo.channelNum;
            if (tileCount % 2 != 0) {
                tileCount += 1;
            }
            for (int i = 0; i < tileCount; i++) {
                // Inflated with a null parent, so the tile gets the row's default layout params
                // when addView places it below.
                View shotScreenView = LayoutInflater.from(mContext).inflate(R.layout.item_nvr_channel, null, false);
                SimpleDraweeView channel_shotScreenShow_drawView = shotScreenView.findViewById(R.id.channel_shotScreenShow);
                channel_shotScreenShow_drawView.getTag();
                // The tile's index is its zero-based channel number i, so the listener receives
                // the channel that was tapped.
                channel_shotScreenShow_drawView.setTag(PositionTag.getNew(position, i));
                try {
                    // Real channels get the adapter as their listener. ch_status holds one
                    // character per channel: '0' shows the placeholder, and anything else looks
                    // for thumbnailPath + "_ch" + i + ".jpg", so channel 2 of a path P reads
                    // P_ch2.jpg. If ch_status is shorter than channelNum, charAt throws and the
                    // catch sets the placeholder.
                    if (i < deviceInfo.channelNum) {
                        channel_shotScreenShow_drawView.setOnClickListener(this);
                        if (!isScroll) {
                            String status = deviceInfo.ch_status;
                            if (status.charAt(i) == '0') {
                                channel_shotScreenShow_drawView.setImageURI(Uri.parse("res:///2131231071"));
                            } else {
                                String thumbnailPath = deviceInfo.thumbnailPath + "_ch" + i + ".jpg";
                                File file = new File(thumbnailPath);
                                if (file.exists()) {
                                    channel_shotScreenShow_drawView.setImageURI(Uri.parse("file://" + thumbnailPath));
                                } else {
                                    channel_shotScreenShow_drawView.setImageURI(Uri.parse("res:///2131231071"));
                                }
                            }
                        }
                    } else {
                        // Filler tiles get no listener and an empty URI string, so tapping them
                        // does nothing.
                        channel_shotScreenShow_drawView.setOnClickListener(null);
                        channel_shotScreenShow_drawView.setImageURI("");
                    }
                } catch (Exception e) {
                    channel_shotScreenShow_drawView.setImageURI(Uri.parse("res:///2131231071"));
                }

                TextView tv_show_ch_num = shotScreenView.findViewById(R.id.tv_show_ch_num);
                // Channel labels are one-based: tile i shows i + 1.
                tv_show_ch_num.setText(String.valueOf(i + 1));

                //前6路放在固定行，其余放在可展开行；偶数路放第一行，奇数路放第二行
                int subLine = 0;
                if (i < 6) {
                    subLine = 2;
                    if (i % 2 == 0) {
                        subLine = 1;
                    }
                } else {
                    subLine = 4;
                    if (i % 2 == 0) {
                        subLine = 3;
                    }
                }

                switch (subLine) {
                    case 1:
                        llayoutFixLine1.addView(shotScreenView);
                        break;
                    case 2:
                        llayoutFixLine2.addView(shotScreenView);
                        break;
                    case 3:
                        llayoutHideLine1.addView(shotScreenView);
                        break;
                    case 4:
                        llayoutHideLine2.addView(shotScreenView);
                        break;
                }

                // Tiles are recorded in channel order, so the overlay loop below can index
                // ch_status with its own counter.
                nvrViewHolder.shotScreenViewList.add(shotScreenView);
            }

            // Toggles the hidden rows with hideByUser and show on the ExpandableLayoutItem and
            // sets the arrow to match. The listener reads the holder from the tag set above rather
            // than holding a reference of its own.
            nvrViewHolder.mExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NVRViewHolder tag = (NVRViewHolder) v.getTag();
                    if (tag.expandableLayoutItem != null) {
                        if (tag.expandableLayoutItem.isOpened()) {
                            tag.expandableLayoutItem.hideByUser();
                            tag.mExpand.setImageResource(R.drawable.down_icon);
                        } else {
                            tag.expandableLayoutItem.show();
                            tag.mExpand.setImageResource(R.drawable.up_icon);
                        }
                    }
                }
            });

            // The expand button appears only above 6 channels, because the first six always fit in
            // the two fixed rows. For example, 8 channels put channels 7 and 8 in the hidden rows.
            if (deviceInfo.channelNum > 6) {
                nvrViewHolder.mExpand.setVisibility(View.VISIBLE);
            } else {
                nvrViewHolder.mExpand.setVisibility(View.GONE);
            }

            if (GlobalData.developMode) {
                nvrViewHolder.tv_devicePosition.setMaxLines(2);
                nvrViewHolder.tv_devicePosition.setText(deviceInfo.password + "@" + deviceInfo.username);
            } else {
                // NVR cards mark sharing with the mNvrShare view rather than a title prefix, shown
                // only for a sharedByOther record with more than one channel. In every other case
                // the title set just above stays and the marker is hidden.
                nvrViewHolder.tv_devicePosition.setText(deviceInfo.title);
                if (deviceInfo.channelNum <= 1) {
                    nvrViewHolder.mNvrShare.setVisibility(View.GONE);
                    nvrViewHolder.tv_devicePosition.setText(deviceInfo.title);
                } else if (deviceInfo.sharedByOther) {
                    nvrViewHolder.mNvrShare.setVisibility(View.VISIBLE);
                    nvrViewHolder.tv_devicePosition.setText(deviceInfo.title);
                } else {
                    nvrViewHolder.mNvrShare.setVisibility(View.GONE);
                }
            }

            // NVR cards use one online/offline icon pair with no signal bars, whatever netWorkType
            // holds.
            if (deviceInfo.isOnline) {
                nvrViewHolder.iv_dev_status.setBackgroundResource(R.drawable.nvr_online);
            } else {
                nvrViewHolder.iv_dev_status.setBackgroundResource(R.drawable.nvr_offline);
            }

            //如果支持4g就隐藏
            if (deviceInfo.isQuectelSimCardSupport) {
                // Runs before the cloud block below, which may turn this GONE or VISIBLE into
                // INVISIBLE.
                nvrViewHolder.mBtnCloudLl.setVisibility(View.GONE);
            } else {
                nvrViewHolder.mBtnCloudLl.setVisibility(View.VISIBLE);
            }

            if (deviceInfo.share_support && (!deviceInfo.sharedByOther)) {
                nvrViewHolder.btn_share.setVisibility(View.VISIBLE);
                nvrViewHolder.btn_share.setOnClickListener(this);
            } else {
                nvrViewHolder.btn_share.setVisibility(View.GONE);
            }

            // When cloud storage is enabled and the device is not sharedByOther, only the icon
            // changes and the visibility from the SIM check stays. Otherwise the cloud group
            // becomes INVISIBLE, so it keeps its space in the row, unlike the GONE used for
            // single-camera cards.
            if (P2PDefines.CloudStorageEnable && (!deviceInfo.sharedByOther)) {
                if (deviceInfo.isBuyCloudStorage) {
                    isBuyCloud = true;
                    nvrViewHolder.mBtnCloudNvr.setImageResource(R.drawable.btn_cloud_ok);
                } else {
                    nvrViewHolder.mBtnCloudNvr.setImageResource(R.drawable.btn_cloud);
                }
            } else {
                nvrViewHolder.mBtnCloudLl.setVisibility(View.INVISIBLE);
            }

            // Sets the overlay on each tile of an online NVR from ch_status, read in tile order:
            // '0' gives no_device, '1' no overlay, '2' offline_tip and any other character
            // init_tip. Tiles beyond ch_status's length, filler included, get no overlay. For
            // example, ch_status "120" on 4 tiles leaves tile 0 clear, marks tile 1 offline and
            // tile 2 no device, and leaves tile 3 clear.
            if (deviceInfo.isOnline) {
                int i = 0;
                for (View shotScreenView : nvrViewHolder.shotScreenViewList) {
                    RelativeLayout ch_offline_cover = shotScreenView.findViewById(R.id.ch_offline_layout);
                    TextView ch_tv_offline = shotScreenView.findViewById(R.id.ch_tv_offline);
                    if (i < deviceInfo.ch_status.length()) {
                        char ch = deviceInfo.ch_status.charAt(i);
                        if (ch == '0') {
                            ch_offline_cover.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.no_device);
                        } else if (ch == '1') {
                            ch_offline_cover.setVisibility(View.GONE);
                        } else if (ch == '2') {
                            ch_offline_cover.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.offline_tip);
                        } else {
                            ch_offline_cover.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.init_tip);
                        }
                    } else {
                        ch_offline_cover.setVisibility(View.GONE);
                    }

                    i++;
                }
            } else {
                // When the NVR itself is offline, every tile, filler included, gets the overlay:
                // init_tip for loginState -999 and offline_tip otherwise.
                for (View shotScreenView : nvrViewHolder.shotScreenViewList) {
                    RelativeLayout ch_offline_cover = shotScreenView.findViewById(R.id.ch_offline_layout);
                    TextView ch_tv_offline = shotScreenView.findViewById(R.id.ch_tv_offline);
                    ch_offline_cover.setVisibility(View.VISIBLE);
                    if (deviceInfo.loginState == -999) {
                        ch_tv_offline.setText(R.string.init_tip);
                    } else {
                        ch_tv_offline.setText(R.string.offline_tip);
                    }
                }
            }

            // NVR buttons reuse the single-camera codes, so one onItemClick handler can serve both
            // card kinds.
            nvrViewHolder.btn_share.setTag(PositionTag.getNew(position, 100 + 1));
            nvrViewHolder.mBtnMoreNvr.setTag(PositionTag.getNew(position, 100 + 2));
            nvrViewHolder.mBtnCloudNvr.setTag(PositionTag.getNew(position, 100 + 3));
        }
    }

    /**
     * Every view that reaches here carries a PositionTag set in onBindViewHolder, because the
     * adapter is registered only on such views. A view added later with this listener and no tag
     * would make tag.pos throw.
     */
    @Override
    public void onClick(View v) {
        PositionTag tag = (PositionTag) v.getTag();
        mListener.onItemClick(v, tag.pos, tag.index);
    }

    /**
     * Click payload. pos is the adapter position at the last bind. index is -1 or 106 for a card
     * body, 101 to 105 for a button, or a zero-based channel number for an NVR tile. A list change
     * therefore needs a notify that rebinds the affected cards before pos is reliable again.
     */
    private static class PositionTag {
        int pos;
        int index;

        PositionTag(int pos, int index) {
            this.pos = pos;
            this.index = index;
        }

        /**
         * Returns a new object on each call; nothing is pooled or shared between views.
         */
        static PositionTag getNew(int pos, int index) {
            return new PositionTag(pos, index);
        }
    }

    /**
     * Plain record the caller fills for each device; the adapter only reads it. Numeric fields
     * default to -99 and loginState to -999 as unset markers. The bind treats loginState -999 as
     * still initializing and a netWorkType of -99 as the generic dev icon case.
     */
    public static class DeviceInfo implements Serializable {
        public String uid = "";
        public boolean isOnline = false;
        public int loginState = -999;
        /**
         * Single-camera cards load this path directly, and NVR tiles append "_ch" + channel +
         * ".jpg" to it.
         */
        public String thumbnailPath = "";
        public String title = "";
        public String username = "";
        public String password = "";
        public boolean alarm_support = false;
        public boolean share_support = false;
        public boolean sharedByOther = false;
        public boolean isBuyCloudStorage = false;
        /**
         * 0 and 1 select the enabled and disabled alarm icons; the default -1 hides the alarm
         * button.
         */
        public int monitorMode = -1;
        public boolean alarmNotifyShow = false;
        public boolean isNVR = false;
        public boolean isGunBall = false;
        /**
         * Number of NVR channels, default 1. The from_shared prefix or marker only appears when it
         * is above 1.
         */
        public int channelNum = 1;
        /**
         * One status character per channel, read by index in both NVR tile passes.
         */
        public String ch_status = "";
        public String iccid = "";
        public String iotId = "";
        public boolean isQuectelSimCardSupport = false;
        /**
         * Read according to netWorkType: wifi takes either a positive quality or a non-positive
         * strength, and 4G uses the 50/65/78/89 buckets.
         */
        public int wifiQuality = -99;
        public int netWorkType = -99;
        public String serialNum = "";
        public String devModel = "";
        //回声消除
        public int echoCancellation = -99;
        //TF卡状态
        public int tfStatus = -99;
        public int ledSwitch = -99;
        public int tempHumidity = -99;
        public int voc = -99;
        public int cruisesSwitch = -99;

        public int pdTracking = -99;
        public int areaScanning = -99;
        public int guardPosition = -99;

        public boolean wiper = false;
        public boolean dfog = false;
        public boolean isExpand = false;

        /**
         * Builds a one-line text form of the record for logging.
         */
        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "uid='" + uid + '\'' +
                    ", isOnline=" + isOnline +
                    ", loginState=" + loginState +
                    ", thumbnailPath='" + thumbnailPath + '\'' +
                    ", title='" + title + '\'' +
                    ", username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    ", alarm_support=" + alarm_support +
                    ", share_support=" + share_support +
                    ", sharedByOther=" + sharedByOther +
                    ", isBuyCloudStorage=" + isBuyCloudStorage +
                    ", monitorMode=" + monitorMode +
                    ", alarmNotifyShow=" + alarmNotifyShow +
                    ", isNVR=" + isNVR +
                    ", isGunBall=" + isGunBall +
                    ", channelNum=" + channelNum +
                    ", ch_status='" + ch_status + '\'' +
                    ", iccid='" + iccid + '\'' +
                    ", iotId='" + iotId + '\'' +
                    ", isQuectelSimCardSupport=" + isQuectelSimCardSupport +
                    ", wifiQuality=" + wifiQuality +
                    ", netWorkType=" + netWorkType +
                    ", serialNum='" + serialNum + '\'' +
                    ", devModel='" + devModel + '\'' +
                    ", echoCancellation=" + echoCancellation +
                    ", tfStatus=" + tfStatus +
                    ", ledSwitch=" + ledSwitch +
                    ", tempHumidity=" + tempHumidity +
                    ", voc=" + voc +
                    ", cruisesSwitch=" + cruisesSwitch +
                    ", pdTracking=" + pdTracking +
                    ", areaScanning=" + areaScanning +
                    ", guardPosition=" + guardPosition +
                    ", isExpand=" + isExpand +
                    '}';
        }
    }

    /**
     * Implemented by the caller and held in mListener. index is one of the PositionTag codes, and
     * pos is the position stored at bind time.
     */
    public interface OnClickListener {
        void onItemClick(View v, int pos, int index);
    }
}
