package com.lenovo.homecloud.content;

/**
 * A menu entry: an icon drawable id and a text string id. Both start at 0, which means none.
 */
public class ProgressData {
    private int iconResId = 0;
    private int textResId = 0;
    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }
}
