/*
 * Holds the ContextWrapper that bound the service; unbindFromService uses it as the connectionMap
 * key.
 */
package com.lenovo.homecloud;

import android.content.ContextWrapper;

public class ServiceToken {
    ContextWrapper context;

    ServiceToken(ContextWrapper context) {
        this.context = context;
    }
}
