package com.quarotec.androidp2pclientwithlt.utils;

import android.view.View;

/** A short tap feedback: the view grows to scale and back, then the callback runs. */
public class LittleScaleAnimation {

    public interface LittleScaleInterface {
        void onAnimationEnd(View view);
    }

    /** ms is the whole time, half to grow and half to shrink back. */
    public static void animate(final View view, int ms, float scale, final LittleScaleInterface callback) {
        final long half = Math.max(ms / 2, 0);
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(half).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(half).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAnimationEnd(view);
                        }
                    }
                }).start();
            }
        }).start();
    }
}
