/*
 * Receives changes to a renderer's play queue, each with its RendererContext: ranges of items
 * added or removed, a move from one position to another, clearing, shuffling, and playback that
 * plays, stops or falls out of step at a position.
 */
package com.pv.twonky.mediacontrol;

public interface QueueStatusListener {
	public void onQueueCleared(RendererContext renderer);
	public void onQueueItemAdded(RendererContext renderer, int startIndex, int numOfItems);
	public void onQueueItemMoved(RendererContext renderer, int oldPosition, int newPosition);
	public void onQueueItemRemoved(RendererContext renderer, int startIndex, int numOfItems);
	public void onQueueOutOfSync(RendererContext renderer, int playPosition);
	public void onQueuePlaying(RendererContext renderer, int playPosition, int elapsed);
	public void onQueueShuffled(RendererContext renderer, int startPosition);
	public void onQueueStopped(RendererContext renderer);
	public void onQueueThirdPartyStop(RendererContext renderer, int playPosition, int elapsed);
}
