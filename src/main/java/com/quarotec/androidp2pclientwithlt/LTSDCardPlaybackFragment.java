package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The SD card playback page (index 1) of VideoPlayBackActivity. */
public class LTSDCardPlaybackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.shell_page_sdcard_playback);
        return label;
    }
}
