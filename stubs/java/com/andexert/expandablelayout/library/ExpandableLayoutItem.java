// Stand-in for the ExpandableLayout library's item (the served 1.3 lacks hideByUser()): a vertical
// layout whose children are the expandable content, hidden until show().
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * show() and hideNow() switch every child's visibility at once, with no expand animation, unlike
 * the library item, which animates its content open.
 */
public class ExpandableLayoutItem extends LinearLayout {
    private boolean opened;

    public ExpandableLayoutItem(Context context) {
        this(context, null);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hideNow();
    }

    public boolean isOpened() {
        return opened;
    }

    public void show() {
        setContentVisibility(VISIBLE);
        opened = true;
    }

    public void hideNow() {
        setContentVisibility(GONE);
        opened = false;
    }

    /** The user closed it (the expand button). */
    public void hideByUser() {
        hideNow();
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
