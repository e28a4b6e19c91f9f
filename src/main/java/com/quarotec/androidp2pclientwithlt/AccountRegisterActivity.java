/*
 * A PlainScreenActivity whose default title is R.string.shell_title_register.
 */
package com.quarotec.androidp2pclientwithlt;

public class AccountRegisterActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_register;
    }
}
