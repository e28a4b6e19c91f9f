/*
 * A toolbar-only screen titled by default with the disk calculator string.
 */
package com.quarotec.androidp2pclientwithlt;

public class ToolDiskCalculatorActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_disk_calculator;
    }
}
