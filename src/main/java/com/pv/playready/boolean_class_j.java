package com.pv.playready;

/**
 * BooleanHolder with a starting value.
 */
public class boolean_class_j extends BooleanHolder
{
    public boolean_class_j(boolean aValue)
    {
        Value = aValue;
    }
}
