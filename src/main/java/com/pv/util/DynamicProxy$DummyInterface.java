package com.pv.util;

/**
 * Placeholder interface substituted for null or Object.class entries in the interface arrays of proxies.
 * @see DynamicProxy
 */
interface DynamicProxy$DummyInterface {
}
