/*
 * Hosts the device list fragment and passes it the ARG_FROM extra of the launching intent.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;

import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;

/** The home screen after login: the device list. */
public class HomeActivity extends BaseActivity {
    public static final String ARG_FROM = "ARG_FROM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list. A missing extra becomes an empty string.
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra(ARG_FROM);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, DeviceListFragment2.newInstance(from == null ? "" : from, ""))
                    .commit();
        }
    }
}
