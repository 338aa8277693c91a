/*
 * Background thread that runs the activity's media load, then sends message 0 so the handler
 * finishes on its own thread.
 */
package com.lenovo.homecloud;

/**
 * A thread for load media data.
 */
class MediaLoadThread extends Thread {
    final UpLoadActivity activity;
    MediaLoadThread(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void run() {
        activity.loadMedia();
        activity.handler.sendEmptyMessage(0);
    }
}
