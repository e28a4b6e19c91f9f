/*
 * Shows an agreement prompt whose text spans can be tapped and whose two buttons both close it
 * before handing the tapped view on. The constructor builds the whole view from the layout.
 * setBtName and setOnClickListener return the dialog, so they can be chained before show().
 * onClick serves both buttons; the caller tells them apart by the view's id.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The agreement prompt: a title, a text whose spans (links to the agreements) can be tapped, and
 * two buttons. A tap on either button closes the dialog and hands
 * the button view (R.id.tv_dialog_ok or R.id.tv_dialog_no) to the listener.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private final TextView tvOk;
    private final TextView tvNo;
    private View.OnClickListener listener;

    public AgreementDialog(Context context, SpannableString text, String subText, String title) {
        super(context);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        if (getWindow() != null) {
            // The transparent window background leaves only the layout's own drawing visible,
            // without the default dialog background behind it.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvTitle = findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        TextView tvContent = findViewById(R.id.tv_dialog_content);
        tvContent.setText(text);
        // LinkMovementMethod makes clickable spans in the text respond to taps; without it the
        // links would be inert.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the coloured box Android draws over a span while it is
        // pressed.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        tvOk = findViewById(R.id.tv_dialog_ok);
        tvNo = findViewById(R.id.tv_dialog_no);
        tvOk.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    public AgreementDialog setBtName(String ok, String no) {
        tvOk.setText(ok);
        tvNo.setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener sees it already closed
        // and may open another screen or dialog.
        dismiss();
        // With no listener set, a tap only closes the dialog.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
