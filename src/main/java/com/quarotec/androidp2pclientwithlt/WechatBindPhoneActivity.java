/*
 * A toolbar-only screen titled by default with the WeChat bind-phone string.
 */
package com.quarotec.androidp2pclientwithlt;

public class WechatBindPhoneActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_wechat_bind_phone;
    }
}
