/*
 * A playback page that shows only the cloud playback label, passed to its parent.
 */
package com.quarotec.androidp2pclientwithlt;

/** The cloud playback page (index 0) of VideoPlayBackActivity. */
public class LT_CloudPlaybackFragment extends PlaybackPageFragment {
    public LT_CloudPlaybackFragment() {
        super(R.string.shell_page_cloud_playback);
    }
}
