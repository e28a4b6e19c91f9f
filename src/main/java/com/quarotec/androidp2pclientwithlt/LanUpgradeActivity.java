/*
 * A toolbar-only screen titled by default with the LAN upgrade string.
 */
package com.quarotec.androidp2pclientwithlt;

public class LanUpgradeActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_lan_upgrade;
    }
}
