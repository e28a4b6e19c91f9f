// Stand-in for the Kongzue DialogV3 library: a message dialog with OK and cancel buttons and an
// optional custom view, built on androidx AlertDialog.
package com.kongzue.dialog.v3;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    private FrameLayout customFrame;
    private OnDialogButtonClickListener okListener;

    public static MessageDialog show(AppCompatActivity activity, String title, String message,
                                     String okText, String cancelText) {
        final MessageDialog md = new MessageDialog();
        md.customFrame = new FrameLayout(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(md.customFrame)
                .setPositiveButton(okText, null);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        md.dialog = builder.create();
        md.dialog.show();
        // OK closes the dialog only when its listener does not return true.
        md.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (md.okListener == null || !md.okListener.onClick(md, v)) {
                    md.doDismiss();
                }
            }
        });
        return md;
    }

    public MessageDialog setCustomView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        customFrame.removeAllViews();
        customFrame.addView(view);
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }
}
