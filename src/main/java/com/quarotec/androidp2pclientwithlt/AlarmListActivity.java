/*
 * Lists one device's cloud alarms in a RecyclerView. onCreate reads the gid and an optional title
 * from the intent, gives the adapter the mAlarms list, and calls loadAlarms. The listener is
 * answered on the main thread through CwUserClient. It refills mAlarms in place and notifies the
 * adapter, so the adapter always reads the same list object.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.adapters.AlarmListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of one device (ARG_GID), newest first, as the cloud keeps them. A tapped snapshot opens
 * ShowPicActivity (the adapter does it).
 */
public class AlarmListActivity extends BaseActivity {
    private static final String TAG = "AlarmListActivity";
    public static final String ARG_GID = "ARG_GID";
    public static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Handed by reference to the adapter. It is only cleared and refilled, never replaced, so the
     * adapter keeps seeing the current alarms.
     */
    private final List<AlarmListAdapter.DeviceAlarm> mAlarms = new ArrayList<>();
    private AlarmListAdapter mAdapter;
    private String mGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        mGid = getIntent().getStringExtra(ARG_GID);
        String title = getIntent().getStringExtra(ARG_TITLE);
        // A missing or empty ARG_TITLE falls back to R.string.alarm_list_title.
        PlainScreenActivity.setupToolbar(this, TextUtils.isEmpty(title) ? getString(R.string.alarm_list_title) : title);

        RecyclerView list = findViewById(R.id.rv_alarm_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlarmListAdapter(this, mAlarms);
        list.setAdapter(mAdapter);
        loadAlarms();
    }

    private void loadAlarms() {
        CwUserClient.getInstance().GetDeviceAlarmList(mGid, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The activity may have closed while the request was in flight; in that case the
                // list and adapter are left untouched.
                if (isFinishing()) {
                    return;
                }
                // Cleared before the null check, so a successful answer with no data shows an
                // empty list.
                mAlarms.clear();
                List<AlarmListAdapter.DeviceAlarm> data = ((CwUserClient.AlarmListResponse) response).data;
                if (data != null) {
                    for (AlarmListAdapter.DeviceAlarm alarm : data) {
                        // the adapter reads the alarm's device from DeviceManager, filled by the device list
                        if (DeviceManager.getInstance().findDeviceFromUid(alarm.iotId) == null) {
                            Log.e(TAG, "alarm of an unknown device: " + alarm.iotId);
                            continue;
                        }
                        // A null title becomes an empty string before the alarm reaches the
                        // adapter.
                        if (alarm.title == null) {
                            alarm.title = "";
                        }
                        mAlarms.add(alarm);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                Log.e(TAG, "alarm list failed: " + code + " " + msg);
                // On failure the previous list stays on screen, and only a toast reports the
                // problem.
                Toast.makeText(AlarmListActivity.this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
