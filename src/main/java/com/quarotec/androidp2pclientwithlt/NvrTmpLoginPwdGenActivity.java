/*
 * A toolbar-only screen titled by default with the shell_title_nvr_tmp_pwd string.
 */
package com.quarotec.androidp2pclientwithlt;

public class NvrTmpLoginPwdGenActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_nvr_tmp_pwd;
    }
}
