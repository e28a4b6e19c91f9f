/*
 * A toolbar-only screen titled by default with the record-audio string.
 */
package com.quarotec.androidp2pclientwithlt;

public class RecordAudioActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_record_audio;
    }
}
