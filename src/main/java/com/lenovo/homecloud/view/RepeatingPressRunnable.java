/*
 * Fires the button's repeat callback, then reposts itself every repeatIntervalMs while the button
 * stays pressed, so the repeats stop on release.
 */
package com.lenovo.homecloud.view;

class RepeatingPressRunnable implements Runnable
{

    final RepeatingImageButton button;

    RepeatingPressRunnable(RepeatingImageButton button)
    {
        super();
        this.button = button;
    }

    public void run()
    {
        button.notifyRepeat(false);
        if(button.isPressed())
            button.postDelayed(this, button.repeatIntervalMs);
    }
}
