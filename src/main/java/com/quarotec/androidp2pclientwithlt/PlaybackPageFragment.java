/*
 * Base of the playback pages. Each subclass passes a string resource to the constructor, and
 * onCreateView builds a centred text view showing it instead of inflating a layout.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** A page of VideoPlayBackActivity: a label naming the page. */
public abstract class PlaybackPageFragment extends Fragment {
    private final int mLabelRes;

    /**
     * Subclasses keep a public no-argument constructor, which Android needs when it recreates a
     * fragment.
     */
    protected PlaybackPageFragment(int labelRes) {
        mLabelRes = labelRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(mLabelRes);
        return label;
    }
}
