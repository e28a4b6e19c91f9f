// Stand-in for the Agoo push SDK (com.taobao.agoo): an activity opened from a push notification;
// when its intent carries the push's "body", onMessage(intent) is called.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseNotifyClickActivity extends Activity {
    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlePush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handlePush(intent);
    }

    private void handlePush(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_BODY)) {
            onMessage(intent);
        }
    }

    /** Called with the notification's intent; the default does nothing. */
    public void onMessage(Intent intent) {
    }
}
