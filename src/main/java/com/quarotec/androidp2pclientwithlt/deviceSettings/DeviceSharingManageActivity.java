package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class DeviceSharingManageActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_device_sharing;
    }
}
