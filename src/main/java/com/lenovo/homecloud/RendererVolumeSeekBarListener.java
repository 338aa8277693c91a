/*
 * Sends the volume seek bar's position to the renderer once the user lets go of the bar.
 */
package com.lenovo.homecloud;

import android.widget.SeekBar;

class RendererVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private int progress;
    final PlayControlDetailActivity activity;

    RendererVolumeSeekBarListener(PlayControlDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is stored, including ones set from code, but nothing is sent until a drag
        // ends.
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a renderer context, the release is ignored.
        if (activity.rendererContext != null) {
            activity.rendererContext.setVolumePercent(progress);
        }
    }
}
