/*
 * A toolbar-only screen titled by default with the live-view string.
 */
package com.quarotec.androidp2pclientwithlt;

public class P2pIPCRealplayActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_realplay;
    }
}
