/*
 * A toolbar-only screen titled by default with the LAN devices string.
 */
package com.quarotec.androidp2pclientwithlt;

public class LanDeviceListActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_lan_devices;
    }
}
