/*
 * Callback receiving one selected text string.
 */
package com.lenovo.homecloud.view;

public interface OnTextSelectedListener {
    public void onTextSelected(String text);
}
