/*
 * A toolbar-only screen titled by default with the gun-ball live-view string.
 */
package com.quarotec.androidp2pclientwithlt;

public class P2pRealplayGunBallActivity extends PlainScreenActivity {
    @Override
    protected int defaultTitleRes() {
        return R.string.shell_title_realplay_gun_ball;
    }
}
