package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A one-line form field: a label on the left and a text input. */
public class SjLineEdit extends LinearLayout {

    private final TextView leftText;
    private final EditText input;

    public SjLineEdit(Context context) {
        this(context, null);
    }

    public SjLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftText = new TextView(context);
        leftText.setTextSize(15);
        input = new EditText(context);
        input.setTextSize(15);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Sets the label and makes the input a multi-line text field. */
    public void initTextInput(int labelRes) {
        leftText.setText(labelRes);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setMaxInputLen(int len) {
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    public TextView getLeftTextView() {
        return leftText;
    }

    /** The entered text without leading and trailing blanks. */
    public String getInputString() {
        return input.getText().toString().trim();
    }
}
