/*
 * Holds the single BoshWakeup, which is created when this class first loads.
 */
package com.kenai.jbosh;

class BoshWakeupHolder {
    private BoshWakeupHolder() {
    }

    static BoshWakeup boshWakeup = new BoshWakeup();
}
