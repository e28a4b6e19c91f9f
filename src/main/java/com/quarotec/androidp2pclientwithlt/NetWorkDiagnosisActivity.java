/*
 * A toolbar-only screen titled by default with the network diagnosis string.
 */
package com.quarotec.androidp2pclientwithlt;

public class NetWorkDiagnosisActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_network_diagnosis;
    }
}
