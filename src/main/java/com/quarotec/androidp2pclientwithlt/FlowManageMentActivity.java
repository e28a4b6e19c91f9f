/*
 * A toolbar-only screen whose default title is the flow-management string.
 */
package com.quarotec.androidp2pclientwithlt;

public class FlowManageMentActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_flow_management;
    }
}
