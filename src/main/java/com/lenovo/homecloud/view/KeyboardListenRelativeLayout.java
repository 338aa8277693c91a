package com.lenovo.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that watches its own height to tell when the soft keyboard opens or closes.
 * The window resizes for the keyboard, so a shorter layout of the same width means the keyboard
 * is shown (-3) and a taller one that it is hidden (-2).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    private OnKeyboardStateChangedListener keyboardListener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and a rotation (width changes) are not keyboard changes.
        if (keyboardListener == null || oldh == 0 || w != oldw || h == oldh) {
            return;
        }
        keyboardListener.onInputModeChanged(h < oldh ? -3 : -2);
    }
}
