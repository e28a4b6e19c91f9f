/*
 * A PlainScreenActivity whose default title is R.string.shell_title_cloud_storage.
 */
package com.quarotec.androidp2pclientwithlt;

public class CloudStorageActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_cloud_storage;
    }
}
