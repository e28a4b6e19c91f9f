/*
 * A toolbar-only screen titled by default with the local connection string.
 */
package com.quarotec.androidp2pclientwithlt;

public class LocalCamConnectionTipActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_local_connection;
    }
}
