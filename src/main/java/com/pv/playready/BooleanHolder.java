package com.pv.playready;

/**
 * Holder for a boolean out-parameter of the native calls. The native side writes Value.
 */
public class BooleanHolder
{
    public boolean Value;
}
