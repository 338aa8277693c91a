package com.pv.twonky.mediacontrol;

/**
 * Simple adapter class with stubbed out functions. Subclass or anonymous; for classes needing only some of the functionality.
 *
 */
public abstract class QueueStatusAdapter implements QueueStatusListener {

    /**
     * Each stub is named after one QueueStatus value other than UNKNOWN. A subclass overrides only
     * the ones it handles.
     */
    @Override
    public void onQueueCleared(RendererContext renderer) {
        // noop
    }

    @Override
    public void onQueueItemAdded(RendererContext renderer, int startIndex, int numOfItems) {
        // noop
    }

    @Override
    public void onQueueItemMoved(RendererContext renderer, int oldPosition, int newPosition) {
        // noop
    }

    @Override
    public void onQueueItemRemoved(RendererContext renderer, int startIndex, int numOfItems) {
        // noop
    }

    @Override
    public void onQueueOutOfSync(RendererContext renderer, int playPosition) {
        // noop
    }

    /**
     * Playing and third-party stop carry both the play position and the elapsed value. Out-of-sync
     * carries the position only.
     */
    @Override
    public void onQueuePlaying(RendererContext renderer, int playPosition, int elapsed) {
        // noop
    }

    @Override
    public void onQueueShuffled(RendererContext renderer, int startPosition) {
        // noop
    }

    @Override
    public void onQueueStopped(RendererContext renderer) {
        // noop
    }

    @Override
    public void onQueueThirdPartyStop(RendererContext renderer, int playPosition, int elapsed) {
        // noop
    }

}
