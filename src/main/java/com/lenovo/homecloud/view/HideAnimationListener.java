/*
 * Animation callback that sets the PlayControl guide arrow to GONE when the attached animation
 * ends, so the arrow stops taking layout space; start and repeat events do nothing.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final PlayControl playControl;

    HideAnimationListener(PlayControl playControl) {
        this.playControl = playControl;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        this.playControl.guideArrow.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }
}
