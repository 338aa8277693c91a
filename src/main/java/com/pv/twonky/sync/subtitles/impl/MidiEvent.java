package com.pv.twonky.sync.subtitles.impl;

/**
 * Utility class: represents a single midi event.
 */
public class MidiEvent {

    private long mDelta = 0;
    private String mText = "";

    /**
     * Create a new midi event with specified delta
     * @param delta
     * @param text
     */
    public MidiEvent(long delta, String text) {
        mDelta = delta;
        // A null text is stored as an empty string, so the getters return non-null text for events
        // built through this constructor.
        mText = (text == null) ? "" : text;
    }

    /**
     * Get the delta for this event
     */
    public long getDelta() {
        return mDelta;
    }

    /**
     * Get the text for this event
     */
    public String getText() {
        return mText;
    }

    /**
     * Get the text for this event as a line of text event with '/' and '\' handled
     */
    public String getTextEscaped() {
        String text = mText;
        // Only the first character is escaped. A leading backslash is dropped, and a leading slash
        // becomes a line break.
        if (text.startsWith("\\")) {
            text = text.substring(1);
        } else if (text.startsWith("/")) {
            // Should be a new line
            text = text.replaceFirst("/", "<br />");
        }
        return text;
    }

    public void setText(String text) {
        mText = text;
    }

}
