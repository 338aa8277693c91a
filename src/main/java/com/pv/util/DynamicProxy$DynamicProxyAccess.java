package com.pv.util;

public interface DynamicProxy$DynamicProxyAccess {
    /**
     * Answered by DynamicProxy$Handler with the owning DynamicProxy, which lets a new DynamicProxy
     * chain onto an existing proxy.
     */
    DynamicProxy getDynamicProxy();
}
