/*
 * Wraps a non-success MediaControlResult in a checked exception. The static checkResult methods
 * read the shared last-result state through MediaControlResult and throw when it holds an error.
 * The thrown exception carries the value returned by clearLastResult, so that state is cleared as
 * the exception is built.
 */
package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * An exception that wraps a non-SUCCESS MediaControlResult value.
 * @hide
 */
public class MediaControlException extends Exception {
    private static final long serialVersionUID = -689987092394588559L;
    private MediaControlResult mResult;
    
    public MediaControlException(MediaControlResult result) {
        super();
        mResult = result;
    }

    public MediaControlException(String message, MediaControlResult result) {
        super(message);
        mResult = result;
    }
    
    /**
     * hasErrorResult is checked before clearLastResult, so nothing is thrown or cleared when no
     * error is pending.
     */
    public static void checkResult() throws MediaControlException {
        if (MediaControlResult.hasErrorResult())
            throw new MediaControlException(MediaControlResult.clearLastResult());
    }
    
    public static void checkResult(String message) throws MediaControlException {
        if (MediaControlResult.hasErrorResult())
            throw new MediaControlException(message, MediaControlResult.clearLastResult());
    }

    @Override
    public String getMessage() {
        // Built through the result-only constructor this is null, so the text is then just
        // "MediaControlResult = " and the result.
        String message = super.getMessage();
        return message != null ?
               message + " MediaControlResult = " + mResult :
               "MediaControlResult = " + mResult;
    }

    public MediaControlResult getResult() {
        return mResult;
    }
    
}
