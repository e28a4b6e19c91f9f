package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.BaseActivity;

/** The base of the device settings screens. */
public class SettingBaseActivity extends BaseActivity {
}
