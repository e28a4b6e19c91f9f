package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class ShareDeviceNoticeManageActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_share_notices;
    }
}
