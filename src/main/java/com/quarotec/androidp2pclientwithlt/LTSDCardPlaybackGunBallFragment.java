/*
 * A playback page that shows only the gun-ball SD card playback label, set through the parent
 * constructor.
 */
package com.quarotec.androidp2pclientwithlt;

/** The SD card playback page (index 1) of VideoPlayBackActivity for gun-ball devices. */
public class LTSDCardPlaybackGunBallFragment extends PlaybackPageFragment {
    public LTSDCardPlaybackGunBallFragment() {
        super(R.string.shell_page_sdcard_playback_gun_ball);
    }
}
