/*
 * BackPressDialog notifies this after its callback on a back press; every implementation here
 * dismisses the owning helper's dialog.
 */
package com.lenovo.homecloud.dialog;

public interface BackPressListener {
    void onDismissRequested();
}
