/*
 * Flags a leftward swipe on the description tab screen through activity.touched, without consuming
 * touch events.
 */
package com.lenovo.homecloud;

import android.view.MotionEvent;
import android.view.View;

class TouchSwipeListener implements View.OnTouchListener {
    final DescriptionTabActivity activity;

    TouchSwipeListener(DescriptionTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.scrollOffset = event.getX();
            activity.touched = false;
        } else {

            // The flag is set only after a leftward move of more than 40 pixels from the down
            // point: a down at 200 followed by a move to 150 sets it, while a move to 170 does
            // not, and moving back clears it again.
            if (event.getX() < activity.scrollOffset
                    && activity.scrollOffset - event.getX() > 40) {
                activity.touched = true;
            } else {
                activity.touched = false;
            }
        }

        return false;
    }
}
