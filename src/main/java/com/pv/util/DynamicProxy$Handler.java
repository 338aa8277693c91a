package com.pv.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that answers getDynamicProxy() with the owning DynamicProxy, passes mapped methods to the
 * DynamicProxy's invoke and delegates all other methods to its doInvoke.
 */
class DynamicProxy$Handler implements InvocationHandler {

    // Fields
    final DynamicProxy owner;

    /**
     * Create a new invocation handler.
     */
    DynamicProxy$Handler(DynamicProxy owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException,
            InvocationTargetException {

        // First check if the method is found as mapped
        Object handled = owner.methods.get(method);
        // Mapped methods are checked first, and a null mapping counts as unmapped.
        if (handled != null) {
            return owner.invoke(method, handled, args);
        }

        // If the method is declared by DynamicProxyAccess, return the owning DynamicProxy
        if (method.getDeclaringClass() == DynamicProxy$DynamicProxyAccess.class) {
            // Returns this layer, not the innermost one, so a further DynamicProxy chains onto the
            // outermost layer.
            return owner;
        }

        // Delegate to the DynamicProxy's default implementation
        else {
            // This path includes equals, hashCode and toString, which reach the source or the next
            // layer.
            return owner.doInvoke(method, args);
        }
    }
}
