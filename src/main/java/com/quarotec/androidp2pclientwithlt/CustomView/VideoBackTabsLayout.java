/*
 * Builds a two-tab horizontal bar in code. The constructor creates one equally weighted TextView
 * per title, and refresh repaints every tab from currentIndex. A user tap goes through that tab's
 * click listener, which updates the index and then notifies the ITabSelect. setCurrentIndex and
 * cancelSelect change the index silently. A currentIndex of -1 means no tab is highlighted.
 */
package com.quarotec.androidp2pclientwithlt.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarotec.androidp2pclientwithlt.R;

/** The two playback tabs: cloud (0) and SD card (1). A tap on a tab that is not current selects it. */
public class VideoBackTabsLayout extends LinearLayout {

    public interface ITabSelect {
        void onTabSelect(int pos);
    }

    private final TextView[] tabs = new TextView[2];
    /**
     * Starts at -1 (nothing selected), so the first tap on either tab is reported to the listener.
     */
    private int currentIndex = -1;
    private ITabSelect tabSelect;

    public VideoBackTabsLayout(Context context) {
        this(context, null);
    }

    public VideoBackTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] titles = {R.string.view_tab_cloud, R.string.view_tab_sdcard};
        // 10 dp converted to pixels; for example, at density 2.0 this is 20 px on every side.
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own tab index instead
            // of the changing loop variable.
            final int pos = i;
            TextView tv = new TextView(context);
            tv.setText(titles[i]);
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already highlighted does nothing and does not notify the
                    // listener again.
                    if (pos == currentIndex) {
                        return;
                    }
                    // The highlight changes before the listener runs, so the listener already sees
                    // the new index.
                    setCurrentIndex(pos);
                    if (tabSelect != null) {
                        tabSelect.onTabSelect(pos);
                    }
                }
            });
            tabs[i] = tv;
            // Width 0 with weight 1 splits the bar's width equally between the two tabs.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Paints the initial state with no tab highlighted, because currentIndex starts at -1.
        refresh();
    }

    /** Highlights tab i without calling the listener. */
    public void setCurrentIndex(int i) {
        // Any value is stored; one outside 0 and 1 leaves both tabs unhighlighted.
        currentIndex = i;
        refresh();
    }

    public void setTabSelect(ITabSelect tabSelect) {
        this.tabSelect = tabSelect;
    }

    /** Clears the highlight; a tap on either tab then selects it. */
    public void cancelSelect() {
        currentIndex = -1;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < tabs.length; i++) {
            boolean sel = i == currentIndex;
            tabs[i].setSelected(sel);
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), sel ? R.color.white : R.color.view_text_dark));
            tabs[i].setBackgroundResource(sel ? R.color.view_accent : R.color.white);
        }
    }
}
