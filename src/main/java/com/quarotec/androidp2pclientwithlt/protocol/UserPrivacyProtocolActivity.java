package com.quarotec.androidp2pclientwithlt.protocol;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class UserPrivacyProtocolActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_privacy_protocol;
    }
}
