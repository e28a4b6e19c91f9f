/*
 * A toolbar-only screen titled by default with the modify-password string.
 */
package com.quarotec.androidp2pclientwithlt;

public class ModifyPasswordActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_modify_password;
    }
}
