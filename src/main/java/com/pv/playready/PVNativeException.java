package com.pv.playready;

/**
 * Thrown when the native PlayReady layer fails or lacks a function. Unchecked, as callers catch it
 * around calls that do not declare it.
 */
public class PVNativeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PVNativeException(String aMessage)
    {
        super(aMessage);
    }
}
