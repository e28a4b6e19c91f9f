/*
 * Builds AndroidX alert dialogs. Every public method first asks isGone and bails out before
 * touching a builder. The input dialog swaps the OK button's handler after show, so that its
 * listener can keep the dialog open, for example to reject empty input.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/** Small alert dialogs shared by the screens. Each returns the shown dialog, or null when the activity is gone. */
public class TipDialogs {

    /**
     * Same as the four-argument form with no OK listener, so tapping OK only closes the dialog.
     */
    public static AlertDialog showNormalInfoDialog(AppCompatActivity activity, String title, String msg) {
        return showNormalInfoDialog(activity, title, msg, null);
    }

    /** A message with one OK button; okListener (may be null) runs when it is tapped. */
    public static AlertDialog showNormalInfoDialog(AppCompatActivity activity, String title, String msg,
                                                   DialogInterface.OnClickListener okListener) {
        if (isGone(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    /** A question with an OK button (runs okListener) and a cancel button that only closes it. */
    public static AlertDialog showQuestionDialog(AppCompatActivity activity, String title, String msg, String okText,
                                                 DialogInterface.OnClickListener okListener, String cancelText) {
        if (isGone(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, null)
                .show();
    }

    /**
     * A null activity and a finishing activity both count as gone, so no dialog is started for a
     * screen that is closing.
     */
    private static boolean isGone(AppCompatActivity activity) {
        return activity == null || activity.isFinishing();
    }

    /** A dialog with a text input. */
    public static class InputDialog {

        /**
         * Called on OK with the field's current text, which is an empty string rather than null
         * when nothing was typed.
         */
        public interface InputDialogOkButtonClickListener {
            /** @return true to keep the dialog open, false to close it */
            boolean onClick(String text);
        }

        public static AlertDialog show(AppCompatActivity activity, String title, String msg, String okText,
                                       final InputDialogOkButtonClickListener listener, String cancelText) {
            if (isGone(activity)) {
                return null;
            }
            final EditText input = new EditText(activity);
            input.setSingleLine(true);
            FrameLayout box = new FrameLayout(activity);
            // Converts 20dp to pixels for the field's side margins. At density 2.0 this gives 40
            // pixels, and at 1.5 it gives 30.
            int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
            box.setPadding(pad, 0, pad, 0);
            box.addView(input);
            // show() must come before getButton, which returns null until the dialog has been
            // shown.
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setView(box)
                    .setPositiveButton(okText, null)
                    .setNegativeButton(cancelText, null)
                    .show();
            // Replaces the default handler so that the listener decides whether the dialog closes.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or when the listener returns false, OK closes the dialog.
                    // A true result keeps it open with the text as typed.
                    if (listener == null || !listener.onClick(input.getText().toString())) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
