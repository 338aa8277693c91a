package com.pv.playready;

/**
 * Told when CreateAsync has finished, with its status (1 on success).
 */
public interface PVCreateAsyncCmdObserver
{
    public void CreateAsyncCommandCompleted(int aStatus);
}
