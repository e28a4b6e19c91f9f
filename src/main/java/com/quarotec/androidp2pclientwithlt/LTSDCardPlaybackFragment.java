/*
 * A playback page that shows only the SD card playback label.
 */
package com.quarotec.androidp2pclientwithlt;

/** The SD card playback page (index 1) of VideoPlayBackActivity. */
public class LTSDCardPlaybackFragment extends PlaybackPageFragment {
    public LTSDCardPlaybackFragment() {
        super(R.string.shell_page_sdcard_playback);
    }
}
