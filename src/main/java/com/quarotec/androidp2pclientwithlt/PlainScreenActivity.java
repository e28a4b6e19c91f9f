/*
 * Base for the many screens that only show a toolbar. A subclass supplies just its default title,
 * and onCreate inflates the shared layout and fills the toolbar through setupToolbar. setupToolbar
 * is public so that other screens with the same toolbar ids can reuse it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A screen that shows only its toolbar: the back button closes it, the title is the ARG_TITLE
 * extra when given, else the screen's own title.
 */
public abstract class PlainScreenActivity extends BaseActivity {
    public static final String ARG_TITLE = "ARG_TITLE";

    /** The title shown when the intent brings none. */
    protected abstract int defaultTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupToolbar finds its views by id and would get
        // null before this.
        setContentView(R.layout.activity_plain_screen);
        // A null or empty ARG_TITLE falls back to the subclass's default. For example, an intent
        // with no extras shows the default title.
        String title = getIntent().getStringExtra(ARG_TITLE);
        setupToolbar(this, TextUtils.isEmpty(title) ? getString(defaultTitleRes()) : title);
    }

    /** Fills the toolbar (id_toolbar_normal) of a screen: its title and a back button that closes it. */
    public static void setupToolbar(final Activity activity, CharSequence title) {
        // The activity's layout must contain both toolbar ids, or the casts and calls below fail
        // on null.
        Button back = activity.findViewById(R.id.main_toolbar_iv_left);
        back.setTypeface(Typeface.createFromAsset(activity.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        back.setText(R.string.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
    }
}
