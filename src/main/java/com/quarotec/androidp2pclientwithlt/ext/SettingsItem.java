package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarotec.androidp2pclientwithlt.R;
import com.suke.widget.SwitchButton;

/**
 * A settings row: left icon, text, right text, then a switch and/or a right icon (an arrow by
 * default), with optional dividers above and below. Every setter returns the row.
 */
public class SettingsItem extends LinearLayout {

    public interface OnRootClickListener {
        void onRootClick(View v);
    }

    public interface OnArrowClickListener {
        void onArrowClick(View v);
    }

    private final View dividerTop;
    private final View dividerBottom;
    private final View row;
    private final ImageView ivLeft;
    private final ImageView ivRight;
    private final TextView tvContent;
    private final TextView tvRight;
    private final SwitchButton switchButton;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);
        dividerTop = findViewById(R.id.si_divider_top);
        dividerBottom = findViewById(R.id.si_divider_bottom);
        row = findViewById(R.id.si_row);
        ivLeft = findViewById(R.id.si_left_icon);
        ivRight = findViewById(R.id.si_right_icon);
        tvContent = findViewById(R.id.si_text);
        tvRight = findViewById(R.id.si_right_text);
        switchButton = findViewById(R.id.si_switch);
    }

    public SettingsItem initMine(int iconRes, String text, String rightText, boolean showArrow) {
        return initMine(iconRes, text, rightText, showArrow, false);
    }

    public SettingsItem initMine(int iconRes, String text, String rightText, boolean showArrow, boolean showSwitch) {
        if (iconRes != 0) {
            ivLeft.setImageResource(iconRes);
            ivLeft.setVisibility(VISIBLE);
        } else {
            ivLeft.setVisibility(GONE);
        }
        tvContent.setText(text);
        tvRight.setText(rightText);
        tvRight.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        ivRight.setVisibility(showArrow ? VISIBLE : GONE);
        switchButton.setVisibility(showSwitch ? VISIBLE : GONE);
        return this;
    }

    /** Top and bottom padding of the row, in dp. */
    public SettingsItem setRootPaddingTopBottom(int top, int bottom) {
        row.setPadding(row.getPaddingLeft(), dp(top), row.getPaddingRight(), dp(bottom));
        return this;
    }

    /** Size of the left icon, in dp. */
    public SettingsItem setLeftIconSize(int width, int height) {
        setSize(ivLeft, dp(width), dp(height));
        return this;
    }

    /** Text size, in sp. */
    public SettingsItem setTextContentSize(int sp) {
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public SettingsItem setTextContentColor(int colorRes) {
        tvContent.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /** Height of the bottom divider, in dp (0 hides it). */
    public SettingsItem setDividerBottomHeight(float height) {
        setSize(dividerBottom, ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(height * getResources().getDisplayMetrics().density));
        return this;
    }

    public SettingsItem showDivider(boolean top, boolean bottom) {
        dividerTop.setVisibility(top ? VISIBLE : GONE);
        dividerBottom.setVisibility(bottom ? VISIBLE : GONE);
        return this;
    }

    /** Replaces the arrow with the given icon. */
    public SettingsItem setIvRightIcon(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
        return this;
    }

    /** Size of the right icon, in dp. */
    public SettingsItem setRightIconSize(int width, int height) {
        setSize(ivRight, dp(width), dp(height));
        return this;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    /** A tap on the row calls back with this row, whose tag is {@code tag}. */
    public SettingsItem setOnRootClickListener(final OnRootClickListener listener, Object tag) {
        setTag(tag);
        if (listener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRootClick(v);
                }
            });
        }
        return this;
    }

    /** A tap on the right icon calls back with the icon view, whose tag is {@code tag}. */
    public SettingsItem setOnArrowClickListener(final OnArrowClickListener listener, Object tag) {
        ivRight.setTag(tag);
        if (listener == null) {
            ivRight.setOnClickListener(null);
            ivRight.setClickable(false);
        } else {
            ivRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onArrowClick(v);
                }
            });
        }
        return this;
    }

    private static void setSize(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
