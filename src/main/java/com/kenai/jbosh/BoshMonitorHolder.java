/*
 * Holds the single BoshMonitor, which is created when this class first loads.
 */
package com.kenai.jbosh;

class BoshMonitorHolder {
    private BoshMonitorHolder() {
    }

    static BoshMonitor boshMonitor = new BoshMonitor();
}
