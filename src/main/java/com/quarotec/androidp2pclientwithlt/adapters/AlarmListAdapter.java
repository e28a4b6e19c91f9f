/*
 * Binds alarm records to RecyclerView rows. Each row gets a relative time label, an event-type
 * text with an optional channel prefix, thumbnail and snapshot images and, for NVR devices, a
 * channel label taken from the alarm body. Tapping the snapshot opens the picture in
 * ShowPicActivity when picUrl is set. Tapping the row passes its position to the listener given to
 * setOnItemClickListener. The constructor keeps a reference to the caller's list, so getItemCount
 * follows that list.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {

    /**
     * Used for string lookups and for building the ShowPicActivity intent.
     */
    Context mContext;
    private List<DeviceAlarm> mList;


    /**
     * dateTimeFormat is for alarms older than yesterday. timeFormat adds only the time after the
     * today and yesterday labels.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Read during binding, so a listener set after rows are bound reaches only rows bound
     * afterwards.
     */
    private ItemClickListener mItemClickListener;//声明自定义的接口

    public AlarmListAdapter(Context context,List<DeviceAlarm> alarmList) {
        mList = alarmList;
        mContext = context;
    }

    private String TAG = "AlarmListAdapter";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_alarmlist1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final DeviceAlarm item = mList.get(position);
        Log.d(TAG, "onBindViewHolder:item:" + item.alarmTime);
        String time;
        // An alarm after today's local midnight shows as today, one in the 24 h before it shows
        // as yesterday, and anything earlier gets a full date. For example, 08:00 today is
        // today, and 23:50 last night is yesterday.
        long todayMidnight = getTodayMidnight();
        if (item.alarmTime > todayMidnight) {
            time = mContext.getString(R.string.today)+" " + timeFormat.format(new Date(item.alarmTime));
        } else if (item.alarmTime > todayMidnight - DateUtils.DAY_IN_MILLIS) {
            time =  mContext.getString(R.string.yestoday)+" " + timeFormat.format(new Date(item.alarmTime));
        } else {
            time = dateTimeFormat.format(new Date(item.alarmTime));
        }

        // Channels count from 0 but are shown from 1, so ch 2 shows "[CH3]". A negative ch gives
        // no prefix.
        String ch = "";
        if (item.ch >= 0) {
            ch = "[CH" + (item.ch + 1) + "]";
        }
        // Setting a null URI clears any image a recycled holder still shows.
        if (!TextUtils.isEmpty(item.thumbUrl)) {
            holder.mAlarmIcon.setImageURI(item.thumbUrl);
        } else {
            holder.mAlarmIcon.setImageURI((Uri) null);
        }
        // The title is checked first, in the order motion, human, active call, then electric bike.
        // alarmType 150006 to 150008 is used only when the title matched none of these, so a known
        // title wins over any type. Anything unmatched gets the generic alarm text.
        String tip = "";
        int motion_type = -1;
        int human_type = -1;
        int active_call_type = -1;
        int electromobile_type = -1;
        if (item.title.equals("电瓶车")) {
            electromobile_type = 15000;
        } else {
            if (item.title.equals("人形侦测") || item.title.equals("人形检测")) {
                human_type = 3;
            } else if (item.title.equals("移动侦测")) {
                motion_type = 2;
            } else if (item.title.equals("主动呼叫")) {
                active_call_type = 61001;
            }
        }
        if (motion_type == 2) {
            tip = ch + mContext.getString(R.string.motion_detect);
        } else if (human_type == 3) {
            tip = ch + mContext.getString(R.string.human_dete);
        } else if (active_call_type==61001){
         tip = ch + mContext.getString(R.string.active_call);
        } else if (electromobile_type == 15000) {
            tip = ch + mContext.getString(R.string.electromobile_dete);
        } else if (item.alarmType == 150006) {
            tip = ch + mContext.getString(R.string.car_dete);
        } else if (item.alarmType == 150007) {
            tip = ch + mContext.getString(R.string.moto_dete);
        }else if (item.alarmType == 150008) {
            tip = ch + mContext.getString(R.string.bicycle_dete);
        } else {
            tip = ch + mContext.getString(R.string.tip_alarm_happen1);
        }

        String body = item.body;
        // The device is looked up by iotId. For an NVR, the label shows the first space-separated
        // word of body, so a body of "CH2 motion" shows "CH2".
        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(item.iotId);
        if (device.isNVR) {
            holder.mTvCh.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(body)) {
                String[] bodyParts = body.split(" ");
                if (!TextUtils.isEmpty(bodyParts[0])) {
                    holder.mTvCh.setText(bodyParts[0]);
                }
            }
        }

        holder.mAlarmTitle.setText(tip);
        holder.mAlarmTime.setText(time);

            try {
                if (TextUtils.isEmpty(item.picUrl)) {
                    // With no picUrl, a fixed bundled resource is shown in its place.
                    holder.mSnapShow.setImageURI(Uri.parse("res:///2131231071"));
                    holder.mSnapShow.setVisibility(View.VISIBLE);
                } else {
                    holder.mSnapShow.setImageURI(Uri.parse(item.picUrl));
                    holder.mSnapShow.setVisibility(View.VISIBLE);
                }
            } catch(Exception e)
        {

        }

        // Set on every bind so the click uses this row's item and not one from an earlier binding
        // of the holder.
        holder.mSnapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.picUrl)) {
                    return;
                }

                Intent intent = new Intent(mContext, ShowPicActivity.class);
                intent.putExtra("picUrl", item.picUrl);
                ActivityUtils.startActivity(intent);
            }
        });
        // position is captured when the row is bound.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position);//调用接口中方法
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mAlarmIcon;
        SimpleDraweeView mSnapShow;
        TextView mAlarmTitle, mTvCh;
        TextView mAlarmTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mAlarmIcon = itemView.findViewById(R.id.id_alarm_icon);
            mAlarmTitle = itemView.findViewById(R.id.title);
            mTvCh = itemView.findViewById(R.id.tv_ch);
            mAlarmTime = itemView.findViewById(R.id.motion_type);
            mSnapShow = itemView.findViewById(R.id.img_snap_show);
        }

    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns the start of the current day in the default time zone. For example, at 14:35:12.345
     * it returns today's 00:00:00.000 in milliseconds.
     */
    public static long getTodayMidnight() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 报警信息对象
     */
    public static class DeviceAlarm {
        public String eventId;
        /**
         * Zero-based channel. A negative value means no channel prefix.
         */
        public int ch;
        /**
         * Milliseconds since the epoch, compared against getTodayMidnight.
         */
        public long alarmTime;
        /**
         * Consulted only when title matched none of the known labels.
         */
        public int alarmType;
        public String picUrl;
        public String thumbUrl;
        public String title;
        public String body;
        public String iotId;

        @Override
        public String toString() {
            return "DeviceAlarm{" +
                    "ch=" + ch +
                    ", alarmTime=" + alarmTime +
                    ", alarmType=" + alarmType +
                    ", eventId='" + eventId + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", body='" + body + '\'' +
                    ", iotId='" + iotId + '\'' +
                    '}';
        }
    }

}
