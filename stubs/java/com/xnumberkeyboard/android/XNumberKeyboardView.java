// Stand-in for the XNumberKeyboard library: a number pad of digit keys 0-9 and a delete key. Each
// key's tag is its label ("0".."9") or "delete".
package com.xnumberkeyboard.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class XNumberKeyboardView extends LinearLayout implements View.OnClickListener {
    public static final int KEYCODE_DELETE = -12;
    public static final String TAG_DELETE = "delete";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", TAG_DELETE};

    private OnNumberKeyboardListener listener;

    public XNumberKeyboardView(Context context) {
        this(context, null);
    }

    public XNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            String k = KEYS[i];
            if (k.isEmpty()) {
                key.setVisibility(INVISIBLE);
            } else {
                key.setText(TAG_DELETE.equals(k) ? "\u2190" : k);
                key.setTag(k);
                key.setOnClickListener(this);
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnNumberKeyboardListener(OnNumberKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        String k = (String) v.getTag();
        if (TAG_DELETE.equals(k)) {
            listener.onNumberKey(KEYCODE_DELETE, "");
        } else {
            listener.onNumberKey(k.charAt(0), k);
        }
    }
}
