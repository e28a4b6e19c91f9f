/*
 * A PlainScreenActivity whose default title is R.string.shell_title_show_pic; AlarmListAdapter
 * opens it for a tapped snapshot.
 */
package com.quarotec.androidp2pclientwithlt.DevList;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

public class ShowPicActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_show_pic;
    }
}
