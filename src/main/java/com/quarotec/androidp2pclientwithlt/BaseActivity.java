/*
 * Base activity whose subclasses can opt in to keeping the screen on while their window is shown.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /** The screen stays on while this activity's window shows. */
    protected void setKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
