/*
 * Animation listener that, once its animation ends, posts a FlipRunnable for the given view and
 * direction to that view's message queue.
 */
package com.lenovo.homecloud.view;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

    final EmailUploadView animatedView;
    private final int direction;

    AnimationEndListener(EmailUploadView emailUpview, int direction) {
        animatedView = emailUpview;
        this.direction = direction;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting defers the flip until after the animation callback returns.
        animatedView.post(new FlipRunnable(animatedView, direction));
    }
}
