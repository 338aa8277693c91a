package com.pv.playready;

/**
 * Holder for an int out-parameter of the native calls. The native side writes Value.
 */
public class IntHolder
{
    public int Value;
}
