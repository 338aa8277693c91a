/*
 * Creates and caches one process-wide PlayReady utility driver through the synchronized
 * getInstance. It opens the driver with openJs and copies the Status, Description and Detailed
 * Description of that JSON reply into the caller's aReturnInfo. A driver is kept only when that
 * Status is 1, the value PVReturnCode names PVSuccess; otherwise it is closed and dropped, so the
 * next call starts over. isProvisioningRequired builds a driver of its own that it never stores,
 * then asks the driver class's static check.
 */
package com.pv.playready;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// The factory class to get the instance of PlayReady Utility Driver
public class PVPlayReadyUtilityDriverFactory
{
    /**
     * The one cached driver, shared by all callers; written only inside the synchronized
     * getInstance, and reset to null whenever opening fails.
     */
    static private PVPlayReadyUtilityDriverInterface mDriver = null;

    static private final String mDefaultUserAgentStr = "Unknown";

    private final static String TAG = "PVPlayReadyUtilityDriverFactory";

    /**
     * Returns the cached driver, or null when opening failed. aReturnInfo must be non-null,
     * because every path that returns writes the three status keys into it. The context and user
     * agent matter only on the call that creates the driver.
     */
    public static synchronized PVPlayReadyUtilityDriverInterface getInstance(
            Context aActivityContext,
            String aUserAgentStr,
            JSONObject aReturnInfo) throws PVNativeException, java.lang.InstantiationException
    {
        String jsInfoStr = null;
        // Starts at -1 so any path that never learns a status counts as a failure at the release
        // check below.
        int processStatus = -1;

        if (mDriver == null)
        {
            Log.v(TAG, "PRU Driver is not instantiated, instantiating now...");

            if (aUserAgentStr == null || aUserAgentStr.length() == 0)
            {
                aUserAgentStr = mDefaultUserAgentStr;
            }

            try
            {
                mDriver = new PVPlayReadyUtilityDriver(aActivityContext, aUserAgentStr);
            }
            catch(IllegalAccessException ex)
            {
                Log.e(TAG, "exception during PRU instantiation " + ex);
                throw new PVNativeException("Internal error happens");
            }

            try
            {
                jsInfoStr = mDriver.openJs();
            }
            catch (UnsatisfiedLinkError ex_ule)
            {
                Log.e(TAG, "error during PRU Driver openJs() " + ex_ule);
                // The native side cannot be reached, so the half-built driver is closed and
                // cleared before throwing; aReturnInfo is left untouched on this path.
                mDriver.close();
                mDriver = null;
                throw new PVNativeException("Not supported");
            }

            if (jsInfoStr != null)
            {
                try
                {
                    JSONObject jsonRet = new JSONObject(jsInfoStr);
                    // A missing key throws JSONException partway through; the catch then
                    // overwrites whatever was already copied, with status -1.
                    processStatus = jsonRet.getInt("Status");
                    aReturnInfo.put("Status", processStatus);
                    aReturnInfo.put("Description", jsonRet.getString("Description"));
                    aReturnInfo.put("Detailed Description", jsonRet.getString("Detailed Description"));
                    Log.v(TAG, "PRU getInstance: " + jsonRet.getString("Detailed Description"));
                    Log.v(TAG, "PRU getInstance return status: " + processStatus);
                }
                catch(JSONException ex_json)
                {
                    processStatus = -1;
                    Log.e(TAG, "exception when parsing the result of openJs() " + ex_json);
                    try
                    {
                        aReturnInfo.put("Status", processStatus);
                        aReturnInfo.put("Description", "PRU Driver openJs() failed");
                        aReturnInfo.put("Detailed Description", "PRU Driver openJs() failed, result could not be parsed");
                    }
                    catch(JSONException ex_put)
                    {
                        Log.e(TAG, "openJs() result not parsed: Exception when adding info to JSON object");
                    }
                }
            }
            else
            {
                Log.e(TAG, "PRU getInstance: PRU Driver openJs() returned NULL");

                try
                {
                    processStatus = -1;
                    aReturnInfo.put("Status", processStatus);
                    aReturnInfo.put("Description", "PRU Driver openJs() failed");
                    aReturnInfo.put("Detailed Description", "PRU Driver openJs() failed, returned NULL");
                 }
                catch(JSONException ex_json)
                {
                    processStatus = -1;
                    Log.e(TAG, "openJs() returned NULL: Exception when adding info to JSON object");
                }

            }

            // Release if failed
            if (processStatus != 1)
            {
                // Example: a reply with Status -52 is copied into aReturnInfo, then the driver is
                // closed and getInstance returns null.
                Log.e(TAG, "PRU getInstance: PRU Driver openJs() failed: " + processStatus);
                mDriver.close();
                mDriver = null;
            }

        }
        else
        {
            // An existing driver is not reopened; success is reported without calling openJs
            // again.
            Log.v(TAG, "PRU getInstance: PRU Driver instance already exists, return as it is");
            try
            {
                aReturnInfo.put("Status", 1);
                aReturnInfo.put("Description", "Success");
                aReturnInfo.put("Detailed Description", "Success");
             }
            catch(JSONException ex_json)
            {
                Log.e(TAG, "PRU Driver instance exists: Exception when adding info to JSON object");
            }

        }

        return mDriver;
    }

    // Check whether provisioning is required
    public static boolean isProvisioningRequired(Context aActivityContext)
              throws PVNativeException, java.lang.InstantiationException
    {
        try
        {
            // The new driver is discarded; a failure to construct it surfaces as PVNativeException
            // before the static check runs.
            new PVPlayReadyUtilityDriver(aActivityContext, mDefaultUserAgentStr);
        }
        catch(IllegalAccessException ex)
        {
            Log.e(TAG, "exception during PRU instantiation " + ex);
            throw new PVNativeException("Internal error happens");
        }

        return PVPlayReadyUtilityDriver.isActivationReportingRequired(aActivityContext);

    }

}
