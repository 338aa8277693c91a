/*
 * Maps integer error codes to named constants, indexing every constant by its code in a static map
 * built when the class loads.
 */
package com.pv.twonky.localrenderer.android;

import java.util.HashMap;
import java.util.Map;

public enum PCSErrorMap {


    PCS_ERROR_Failure(-1),
    PCS_ERROR_MIRRORING_DETECTED(-65),
    PCS_ERROR_CONTEXT_ACTIVITY_REQUIRED(-66),
    ;


    private static Map sMap = new HashMap();
    static {
        for( PCSErrorMap e : values() )
        {
            sMap.put(e.getCode(), e);
        }
    }
    /**
     * Any code without a constant, such as 0, yields PCS_ERROR_Failure.
     */
    static PCSErrorMap getPCSErrorMap(int code)
    {
        PCSErrorMap result =  (PCSErrorMap) sMap.get(code);
        if(result == null)
        {
            return PCS_ERROR_Failure;
        }
        return result;
    }

    private final int mCode;

    private PCSErrorMap(int code)
    {
        mCode = code;
    }


    public int getCode()
    {
        return mCode;
    }

}
