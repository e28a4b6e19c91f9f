package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class NvrSubIpcAlarmSetActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_nvr_channel_alarm;
    }
}
