// Stand-in for the XNumberKeyboard library: told of each key press (48-57 a digit, -12 delete).
package com.xnumberkeyboard.android;

public interface OnNumberKeyboardListener {
    void onNumberKey(int keyCode, String keyText);
}
