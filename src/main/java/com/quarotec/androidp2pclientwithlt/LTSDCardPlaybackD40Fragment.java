/*
 * A playback page whose only behaviour is showing the two-lens SD card label.
 */
package com.quarotec.androidp2pclientwithlt;

/** The SD card playback page (index 1) of VideoPlayBackActivity for two-lens (D40) devices. */
public class LTSDCardPlaybackD40Fragment extends PlaybackPageFragment {
    public LTSDCardPlaybackD40Fragment() {
        super(R.string.shell_page_sdcard_playback_d40);
    }
}
