/*
 * Finishes a card flip on an EmailUploadView by choosing which pane to show from the sign of side
 * and then starting a FlipAnimation centered on the view. When the layout's flipped flag is set
 * and the back pane is about to show, the back pane is first given the layout's current email, and
 * the flag is cleared. The animation is built with the view's size at the moment run executes, so
 * it should run after layout has measured the view.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lenovo.homecloud.display.FlipAnimation;

final class FlipRunnable implements Runnable {
    final EmailUploadView layout;
    private final int side;

    public FlipRunnable(EmailUploadView layout, int side) {
        this.layout = layout;
        this.side = side;
    }

    @Override
    public void run() {
        // Get the center for the rotation
        float centerX = layout.getWidth() / 2.0f;
        float centerY = layout.getHeight() / 2.0f;

        FlipAnimation flipAnimation = null;
        // Any side of zero or more shows the back pane. A negative side, for example -1, shows the
        // front pane and passes the same angles negated.
        if (side > -1) {
            if (layout.flipped) {
                layout.backPane.setEmail(layout.email);
                layout.flipped = false;
            }

            layout.backPane.setVisibility(View.VISIBLE);
            layout.frontPane.setVisibility(View.GONE);
            flipAnimation = new FlipAnimation(270, 360,
                    centerX, centerY, 310.0f, false);
        } else {
            layout.frontPane.setVisibility(View.VISIBLE);
            layout.backPane.setVisibility(View.GONE);
            flipAnimation = new FlipAnimation(-270, -360,
                    centerX, centerY, 310.0f, false);
        }
        flipAnimation.setDuration(500);
        // setFillAfter keeps the final transformation applied once the 500 ms animation ends,
        // instead of the view snapping back to its untransformed state.
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new DecelerateInterpolator());

        layout.startAnimation(flipAnimation);
    }
}
