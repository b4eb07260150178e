package com.gyf.barlibrary;

/**
 * Stand-in for ImmersionBar's keyboard listener (the library is not served here).
 */
public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
