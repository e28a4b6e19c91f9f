/*
 * A toolbar-only screen whose default title is the help string.
 */
package com.quarotec.androidp2pclientwithlt;

public class HelpPageWebViewActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_help;
    }
}
