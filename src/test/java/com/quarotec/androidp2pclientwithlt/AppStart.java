/*
 * Starts the app the way a launch does and prints the first screen's visible texts and hints, plus
 * any dialog still showing, to standard output; it asserts nothing. The launcher class is resolved
 * from the package manager's launch intent, so it follows whatever the manifest declares.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: P2PApplication, then the launcher activity of the manifest, as Android
 * starts them, beside the cloud stand-in server; prints what the first screen shows.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName fails if the manifest's launcher is not on the test classpath, and
        // asSubclass fails if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = login.findViewById(android.R.id.content);
        System.out.println("== " + login.getPackageName() + ": " + login.getClass().getSimpleName()
                + ", layout " + login.getResources().getResourceEntryName(R.layout.activity_username_login_haier));
        print(root, "   ");
        // Only the most recent dialog is printed; earlier ones are ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView(), "   ");
        }
    }

    private static void print(View v, String indent) {
        // An invisible or gone view prunes its whole subtree, since children are only walked
        // further down.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text takes precedence; a TextView with empty text prints only if it has a hint, and
        // other views print nothing but are still descended into.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : " (hint: " + t.getHint() + ")";
            System.out.println(indent + v.getClass().getSimpleName() + ": " + t.getText() + hint);
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            System.out.println(indent + v.getClass().getSimpleName() + ": (hint: " + ((TextView) v).getHint() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list in tree order.
                print(g.getChildAt(i), indent);
            }
        }
    }
}
