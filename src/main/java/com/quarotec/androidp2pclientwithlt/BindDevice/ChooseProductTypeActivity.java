/*
 * A PlainScreenActivity that supplies R.string.shell_title_choose_product as its default title;
 * everything else comes from the base class.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class ChooseProductTypeActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_choose_product;
    }
}
