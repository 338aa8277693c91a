package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the engine's raw integer codes to constants and keeps one last result per thread. Each code
 * must stay unique, or toResult's map keeps only the constant declared last for it.
 */
public enum MediaControlResult {
    SUCCESS                       	(0),
    UNKNOWN_ERROR              	(-1),

    // Common
    INVALID_INDEX                 	(1),
    INVALID_PARAM                 	(2),
    DEVICE_GONE                   	(3),
    DEVICE_NOT_ACTIVATED          	(4),
    INVALID_DEVICE                	(5),
    NO_RESPONSE                   	(6),
    BAD_RESPONSE                  	(7),
    OUT_OF_MEMORY                 	(8),
    NOT_FOUND                     	(9),
    BUFFER_TOO_SMALL              	(10),
    POWER_DOWN                    	(11),
    DUPLICATE                     	(12),
    NOT_IMPLEMENTED               	(13),
    FAILED		                  	(14),

    USER_ABORTED                  	(20),
    REJECTED_BROKEN_ACTION        	(21),
    OUT_OF_RESOURCES              	(22),
    LOST_CONNECTION               	(23),
    UPLOAD_RESPONSE_CODE_UNKNOWN  	(24),
    NO_SUPPORTED_OBJECTS          	(25),
    CONTEXT_AMBIGUITY             	(26),
    TIMEOUT                       	(27),
    CANCELED                      	(28),
    NOT_AVAILABLE                 	(29),

    HTTP_OK                       	( 200 ),

    /* Control point errors */
    INVALID_ARGS_RESPONSE         	( 402 ),
    PRECONDITION_FAILED           	( 412 ),
    INTERNAL_ERROR                	( 500 ),
    ACTION_FAILED_RESPONSE        	( 501 ),
    ACTION_NOT_IMPLEMENTED        	( 602 ),
    TRANSITION_NOT_AVAILABLE      	( 701 ),
    INVALID_CURRENT_TAG_VALUE_RESPONSE  ( 702 ),
    INVALID_NEW_TAG_VALUE_RESPONSE      ( 703 ),
    REQUIRED_TAG_RESPONSE               ( 704 ),
    READ_ONLY_TAG_RESPONSE              ( 705 ),
    PARAMETER_MISMATCH_RESPONSE         ( 706 ),
    SEEK_MODE_NOT_SUPPORTED       	( 710 ),
    ILLEGAL_SEEK_TARGET           	( 711 ),
    BAD_METADATA_RESPONSE         	( 712 ),
    RESTRICTED_PARENT_RESPONSE    	( 713 ),
    ILLEGAL_MIME_TYPE             	( 714 ),
    UNSUPPORTED_PLAY_SPEED        	( 717 ),
    INVALID_INSTANCEID            	( 718 ),
    ACCESS_DENIED                 	( 801 ),
    CONTEXT_CLOSED	              	( 901 );

    /**
     * Each thread starts at SUCCESS, so a thread that never called check or setLastResult reports
     * no error.
     */
    private static final ThreadLocal<MediaControlResult>   sLastResult = new ThreadLocal<MediaControlResult>() {
        @Override
        protected MediaControlResult initialValue() {
            return MediaControlResult.SUCCESS;
        }
    };

    /**
     * Built on the first toResult call from values(). Every later lookup reuses it.
     */
    private static volatile Map<Integer, MediaControlResult>  sMap;

    final private int   mCode;

    private MediaControlResult(int code) {
        mCode = code;
    }

    /**
     * Stores the result for {@code code} as the last result of the current thread.
     *
     * @param code the raw code for the last operation
     * @return true on 0 success or false for all other codes.
     */
	public static boolean check(int code) {
		// The mapped result is stored even for 0, so a success clears an earlier error on this
		// thread.
		MediaControlResult result = toResult(code);

		setLastResult(result);

		// The return value tests the raw code, not the mapped constant. So 200 stores HTTP_OK yet
		// returns false, and an unmapped code stores UNKNOWN_ERROR and returns false.
		return code == 0;
	}

	/**
     * Resets the last result of the current thread. Calls {@code setLastResult(SUCCESS)}.
     *
     * @return the previous result code
     */
    public static MediaControlResult clearLastResult() {
        return setLastResult(SUCCESS);
    }

    /**
     * Calling this does NOT clear the result. <b>Do not ignore the return value.</b>
     *
     *
     * @return the last failed MediaControlResult for this thread or {@link #SUCCESS} for no failure on the last call.
     */
    public static MediaControlResult getLastResult() {
        return sLastResult.get();
    }

    /**
     * Calling this does NOT clear the error state. <b>Do not ignore the return value.</b>
     *
     *
     * @return true if the last result for this thread is not SUCCESS.
     */
    public static boolean hasErrorResult() {
        // Only SUCCESS counts as no error. A stored HTTP_OK also makes this true.
        return sLastResult.get() != SUCCESS;
    }

    /**
     * Sets and returns the last result to something explicit. Pass null to clear the last result to SUCCESS or pass a valid {@link MediaControlResult} to simply
     * set that as the new last error result.
     *
     * @param result the {@link MediaControlResult} to set or null to clear to the SUCCESS state.
     * @return the previous last result.
     */
    public static MediaControlResult setLastResult(MediaControlResult result) {
        MediaControlResult prev = sLastResult.get();

        // Null never reaches the ThreadLocal, so getLastResult never returns null.
        if (result == null) {
            result = SUCCESS;
        }

        sLastResult.set(result);

        return prev;
    }

	/**
	 * Any code without a constant gives UNKNOWN_ERROR, the same as -1. For example, 15 and 403
	 * both give UNKNOWN_ERROR.
	 */
	public static MediaControlResult toResult(int code) {
        MediaControlResult result;

        Map<Integer, MediaControlResult> map = sMap;

        if (map == null) {
            map = new HashMap<Integer, MediaControlResult>();

            for (MediaControlResult err : values()) {
                map.put(err.mCode, err);
            }
            sMap = map;
        }

        result = map.get(code);

        if (result == null) {
            result = UNKNOWN_ERROR;
        }
        tm_nmc_common_j.castBoolReturn(code);
        return result;
    }

	public int getResultCode() {
		return mCode;
	}
}
