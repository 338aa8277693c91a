/*
 * Wraps a native PlayReady utility behind a JSON-returning driver that a caller, including a
 * JavaScript bridge, uses to open a session, submit web initiator XML, cancel commands and close.
 * open() creates the native object, connects with this driver as the status observer, initialises
 * it and sets the user agent; only then is the state INITIALIZED. processInitiators, Cancel and
 * CancelAllCommands each return a command id at once and record it, and
 * PlayReadyUtilityCommandCompleted later matches the completion against those ids and fans the
 * result out to the registered observers. A pending cancel-all blocks new initiators and single
 * cancels until its completion arrives. close() disconnects, deletes the native object and drops
 * all observers and recorded ids.
 */
package com.pv.playready;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PVPlayReadyUtilityDriver implements PVPlayReadyUtilityCmdStatusObserver, PVPlayReadyUtilityDriverInterface {

	private static final String TAG = "PVPlayReadyUtilityDriver";
	private Context mContext = null;
	private String mUserAgentStr=null;
	/**
	 * CREATED after construction and after close(); set to INITIALIZED only at the very end of a
	 * fully successful open(), and close() deletes the native object only in that state.
	 */
	private PRUState mPRUState;
	private PVPlayReadyUtility mPRUtil;
	/**
	 * Session handle from Connect; -1 means no session is open, and every failure path in open()
	 * and close() resets it to -1 after Disconnect.
	 */
	private int mSessionId = -1;
	/**
	 * Maps each issued command id to its kind so a completion callback can tell a
	 * ProcessInitiators result, which carries a content URL in its parcel, from a single cancel.
	 * Entries are removed only by close().
	 */
	private HashMap<Integer, CommandType> mIdTypeMap = new HashMap<Integer, CommandType>();
	/**
	 * Id of the outstanding cancel-all command, or -1 when none is pending. While set,
	 * processInitiators and Cancel refuse new work and CancelAllCommands reports this id instead
	 * of issuing another.
	 */
	private int mCancelAllCmdId=-1;
	/**
	 * Observers in registration order; addObserver keeps the list free of duplicates, and
	 * notifyObservers calls each one in turn.
	 */
	private ArrayList<PVPlayReadyUtilityDriverObserver> mObserver = new ArrayList<PVPlayReadyUtilityDriverObserver>();
	
	/**
	 * Selects which observer callback notifyObservers invokes: initiator completion, cancel-all
	 * completion or single-cancel completion.
	 */
	enum DriverState {
		PROCESS_INITIATOR_COMPLETE(1),
		CANCEL_ALL_COMPLETE(2),
		CANCEL_COMPLETE(3);
		
    	int mValue;
    	
        DriverState(int v) {
            mValue = v;
        }
        
        int toInt() {
        	return mValue;
        }
	}
	
	
	enum PRUState {
		CREATED(0),
		INITIALIZED(1);
		
    	int mValue;
    	
        PRUState(int v) {
            mValue = v;
        }
        
        int toInt() {
        	return mValue;
        }
	}
	
	/**
	 * Kind recorded in mIdTypeMap per issued command id; cancel-all ids are tracked separately in
	 * mCancelAllCmdId instead.
	 */
	enum CommandType {
		PROCESS_INITIATOR(0),
		CANCEL(1);
		
		int mValue;
		
		CommandType(int v){
			mValue=v;
		}
		
		int toInt(){
			return mValue;
		}
	}
	
	    
	/**
	 * Asks the native layer through an out-parameter holder whose Value starts false, so any
	 * native exception yields false rather than propagating.
	 */
	public static boolean isActivationReportingRequired(Context context)
	{
		boolean_class_j reporting_required = new boolean_class_j(false);
		
		try
		{
			PVPlayReadyUtility.IsActivationReportingRequired(context, reporting_required);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Native Exception in isProvisioningRequired!");
		}
		
		Log.d(TAG, "isProvisioningRequired() returning - " + reporting_required.Value);
		
		return reporting_required.Value;
	}

	/**
	 * Only constructs the Java wrapper; no native Create or Connect happens until open() is
	 * called, so every command method needs a successful open() first to have a valid session.
	 */
	PVPlayReadyUtilityDriver(Context context, String userAgentStr) throws InstantiationException, IllegalAccessException {
		
		if(context == null){
			throw new java.lang.NullPointerException("Context can not be null!");
		}
		
		mContext = context;
		mUserAgentStr = userAgentStr;
        mPRUtil = new PVPlayReadyUtility();			
        mPRUState = PRUState.CREATED;
	}
	
	/**
	 * Issues a native cancel for one earlier command id and returns a JSON result with Status 0
	 * and the new cancel command id on success. Status stays -1 for an id of -1, while a
	 * cancel-all is pending, when the native call returns a negative id or throws. Description
	 * reads "Success" whenever the native call returned, even with a negative id, so Status is the
	 * field to check.
	 */
	@Override
	public JSONObject Cancel(int cmd_id, String user_data) {
		int retVal = -1;
		int cancel_cmd_id = -1;
		int status = retVal;
		String description = "Error occurred while cancelling for premium content";
		String detailed_description = "Success";
		
		// The parcel carries only the caller's user data; the completion handler reads back one
		// string for cancels, matching this single write.
		Parcel parcel = Parcel.obtain();
		parcel.writeString(user_data);
		
		// -1 is the "no command" marker used throughout, so it is rejected before reaching native
		// code.
		if (cmd_id == -1) {
			Log.e(TAG, "Invalid argument");
			detailed_description = "Invalid argument";
			cancel_cmd_id = -1;
		} else {
			try {
				if (mCancelAllCmdId == -1) {
					cancel_cmd_id = mPRUtil.CancelCommand(
							mSessionId, cmd_id, parcel);
					description = "Success";
					mIdTypeMap.put(cancel_cmd_id, CommandType.CANCEL);
					if(cancel_cmd_id < 0){
						detailed_description = "Cancel command error";
					}else{
						status = 0; // success
					}
				} else {

					detailed_description = "Cancel command already in progress";
					cancel_cmd_id = -1;
				}
			} catch (PVNativeException e) {
				Log.e(TAG,
						"Native exception during Cancel error = "
								+ e.getLocalizedMessage());
				detailed_description = "Native exception during Cancel, msg = "
						+ e.toString();
			}
		}
		
		JSONObject result = new JSONObject();
		try {
			result.put(JSON_RESULT_STATUS, status);
			result.put(JSON_RESULT_DESCRIPTION, description);
			result.put(JSON_RESULT_DETAILED_DESCRIPTION, detailed_description);
			result.put(JSON_RESULT_COMMAND_ID, cancel_cmd_id);
			
		} catch (JSONException e) {
			Log.e(TAG, "Unable to put key value pair in JSONObject");
		}
		
		return result;
	}

	/**
	 * Starts one native cancel-all for the session and returns its id in JSON with Status 0. If
	 * one is already pending, Status stays -1 and the returned Command Id is the pending id, so a
	 * caller can still wait for that completion.
	 */
	@Override
	public JSONObject CancelAllCommands() {
		int retVal = -1;
		
		int status = retVal;
		int cmd_id = -1;
		String description = "Error occurred while cancelling for premium content";
		String detailed_description = "Success";
		
		try {
			// Only one cancel-all may be pending. The stored id is cleared in
			// PlayReadyUtilityCommandCompleted; an error id is not stored.
			if (mCancelAllCmdId == -1) {
				cmd_id = mPRUtil.CancelAllCommands(
						mSessionId, null);
				description = "Success";
				if(cmd_id < 0){
					detailed_description = "Cancel command error";
				}else{
					mCancelAllCmdId = cmd_id;
					status = 0; // success
				}
			} else {

				detailed_description = "Cancel command already in progress";
				cmd_id = mCancelAllCmdId;
			}
		} catch (PVNativeException e) {
			Log.e(TAG,
					"Native exception during Cancel error = "
							+ e.getLocalizedMessage());
			detailed_description = "Native exception during Cancel, msg = "
					+ e.toString();
		}
		
		JSONObject result = new JSONObject();
		try {
			result.put(JSON_RESULT_STATUS, status);
			result.put(JSON_RESULT_DESCRIPTION, description);
			result.put(JSON_RESULT_DETAILED_DESCRIPTION, detailed_description);
			result.put(JSON_RESULT_COMMAND_ID, cmd_id);
			
		} catch (JSONException e) {
			Log.e(TAG, "Unable to put key value pair in JSONObject");
		}
		return result;
	}
	
	/**
	 * Completion callback from the native layer. The context argument is matched against the ids
	 * handed out earlier: equal to mCancelAllCmdId means the cancel-all finished, otherwise
	 * mIdTypeMap decides between initiator and single cancel. The cmd_id argument is logged as the
	 * status and forwarded unchanged to observers as their cmd_id.
	 */
	@Override
	public void PlayReadyUtilityCommandCompleted(int cmd_id, int context,
			Parcel parcel, Bundle bundle) {
		if (mCancelAllCmdId == context) {
			
			Log.d(TAG, "Callback for command completion of Cancel. Status = "
					+ cmd_id);
			
			notifyObservers(DriverState.CANCEL_ALL_COMPLETE, context, cmd_id,
					null, null);
			
			// Clearing the marker only after observers are notified lets new initiators and
			// cancels be accepted again; an observer that starts work from inside this callback
			// still sees the cancel-all as pending.
			mCancelAllCmdId = -1;

		} else {
			Log.d(TAG,
					"Callback for Command completion of ProcessInitiators/Cancel. Status = "
							+ cmd_id);
			/*
			 * Pick out the values inserted by user to Parcel parcel, not the metadata info 
			 */
			String user_data = null;
			String content_url = null;

			if (parcel != null) {
				// Strings must be read in the order they were written: user data first, then, for
				// initiators only, the content URL written by processInitiators; cancels wrote
				// just one string.
				parcel.setDataPosition(0);
				user_data = parcel.readString();
				if (mIdTypeMap.get(context) == CommandType.PROCESS_INITIATOR) {
					content_url = parcel.readString();
				}
				Log.d(TAG, "Parcel contains: " + user_data);
				
			}
			// An id absent from mIdTypeMap gives null here and falls through to the cancel branch.
			if ((mIdTypeMap.get(context)) == CommandType.PROCESS_INITIATOR) {				
				PVResultData resultData = new PVResultData();
				resultData.contentUrl = content_url;
				// Both helpers return null when the bundle is null, so observers can receive null
				// metadata and error message objects.
				resultData.metadata = getMetadataFromBundle(bundle);
				resultData.errorMessage = getErrorMessageFromBundle(bundle);
				notifyObservers(DriverState.PROCESS_INITIATOR_COMPLETE, context,
						cmd_id, user_data, resultData);
				
			} else { // cancel
				notifyObservers(DriverState.CANCEL_COMPLETE, context,
						cmd_id, user_data, null);

			}
		}
	}
	
	
	@Override
	public void addObserver(PVPlayReadyUtilityDriverObserver observer) {
		if (observer == null) {
			throw new java.lang.NullPointerException(
					"Observer can not be null!");
		}
		
		if(!mObserver.contains(observer)){
			mObserver.add(observer);
		}

	}

	@Override
	public String cancelAllProcessInitiatorsJs(
			String callbackCancelAllProcessInitiatorsJS) {
		
		mCallbackCancelAllProcessInitiatorsJS = callbackCancelAllProcessInitiatorsJS;
		JSONObject s = CancelAllCommands();
		return s.toString();
	}

	@Override
	public String cancelProcessInitiatorJs(int cmdId, String userdata,
			String callback) {
		
		mCallbackCancelProcessInitiatorsJS = callback;
		JSONObject s = Cancel(cmdId, userdata);
		return s.toString();
	}

	@Override
	public void close() {
		if(mSessionId >= 0){
			mPRUtil.Disconnect(mSessionId);
			mSessionId = -1;
		}
		mIdTypeMap.clear();		
		mObserver.clear();
		if(mPRUState == PVPlayReadyUtilityDriver.PRUState.INITIALIZED){
			mPRUtil.Delete();
		}
		mPRUState = PRUState.CREATED;
		
	}
	
	/**
	 * Performs a blocking HTTP GET and returns the body text with line breaks removed, or null on
	 * a socket timeout or when the entity has no content stream. A non-200 status is only logged
	 * and the body is still read. Other IOExceptions escape unchecked through sneakyThrow.
	 */
	public String downloadWebInitiators(String url){
		InputStream is = null;
		String purl;
		String result=null;
		
		Log.d(TAG, "downloadWebInitiators" + " url = " + url);
		purl = url;
		
		HttpGet httpget = new HttpGet(purl);
		
		DefaultHttpClient client = new DefaultHttpClient();
		
		
		HttpResponse response = null;
		
		try {
			response = client.execute(httpget);
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Socket timeout exception = " + e.getLocalizedMessage());
			response = null;
			client.getConnectionManager().shutdown();
			return result;
		} catch (IOException e) {
			// other I/O failures propagate to the caller unchecked
			client.getConnectionManager().shutdown();
			// sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
			throw PVPlayReadyUtilityDriver.<RuntimeException>sneakyThrow(e);
		}
		
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			Log.d(TAG,"Success. Parse the Content URL");
		} else {
			Log.e(TAG,"Http request failed");
		}
		
		try {
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is == null) {
			client.getConnectionManager().shutdown();
			return result;
		}
		String line = null;
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is), 4096);
			line = reader.readLine();
			Log.d(TAG, "Reader line = " + line);
			while ((line = reader.readLine()) != null) {
				
				sb.append(line);

			}
			result = sb.toString();
			Log.d(TAG, "Response String = " + sb.toString());
			return result;

		} catch (IOException e) {
			throw PVPlayReadyUtilityDriver.<RuntimeException>sneakyThrow(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "Unable to close the response stream");
			}
			client.getConnectionManager().shutdown();
		}
	}
	
		/**
		 * Builds a JSON object of display strings from the native metadata bundle, trying each key
		 * in PV_PRU_METADATA_KEYS in order. Missing or empty values are skipped, and a key whose
		 * value cannot be converted is logged and left out rather than failing the whole object.
		 * Returns null only for a null bundle.
		 */
		JSONObject getMetadataFromBundle(Bundle bundle) {

			JSONObject result = null;
			
			if (bundle == null) {
				Log.e(TAG,"getMetadataFromBundle bundle is null");
				return result;
			}

			result = new JSONObject();

			for (int i = 0; i < PVPlayReadyUtility.PV_PRU_METADATA_KEYS.length; i++) {
				String value_str = bundle.getString(PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i]);

				if ((value_str != null && value_str.length() != 0)) {
					
					String value_str_to_present = value_str;

					boolean valid_key = true;
					// Flag values are normalised for display: "1" becomes "yes" and any other
					// non-empty value becomes "no".
					if ((PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/is-protected")
							|| (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/is-license-available")
							|| (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/can-use-as-ringtone")
							|| (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/can-export-via-dtcp")
							|| (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/can-output-to-hdmi")) {
						if (value_str.equals("1"))
							value_str_to_present = "yes";
						else
							value_str_to_present = "no";

					} else if ((PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/license-start")
							|| (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/license-expiry")) {
						// Try to parse the date
						try {
							// Expects the native timestamp form with milliseconds and a numeric
							// zone offset and reformats it with the device's default date-time
							// style; a value in any other form makes the key invalid and it is
							// omitted.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Date date = sdf.parse(value_str);
							DateFormat f = DateFormat.getDateTimeInstance();
							value_str_to_present = f.format(date);
						} catch (Exception localParseException) {
							Log.e(TAG,
									"getMetadataFromBundle exception during parsing date "
											+ localParseException);
							valid_key = false;
						}
					} else if (PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] == "drm/duration") {
						// Appends a seconds unit, so a value of "3600" is presented as "3600 s".
						value_str_to_present = (value_str + " s");
					}
					if (!valid_key) {
						Log.e(TAG, "getMetadataFromBundle the value of key '"
								+ PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] + "' is '"
								+ value_str + "', not valid");
					} else {
						Log.v(TAG, "key '" + PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i] + "', "
								+ "received value '" + value_str + "', "
								+ "converted value '" + value_str_to_present
								+ "'");
						try {
							result.put(PVPlayReadyUtility.PV_PRU_METADATA_KEYS[i],value_str_to_present);
						} catch (JSONException e) {
							Log.e(TAG,"getMetadataFromBundle failed to put into JSONObject");
						}
					}
				}
			}
			return result;
		}

		/**
		 * Collects the extended error fields present in the bundle into a JSON object of strings;
		 * absent keys are skipped and a null bundle gives null.
		 */
		JSONObject getErrorMessageFromBundle(Bundle bundle) {
			JSONObject result = null;

			if (bundle == null) {
				Log.e(TAG,"getErrorMessageFromBundle bundle is null");
				return result;
			}

			result = new JSONObject();

			for (int i = 0; i < PVPlayReadyUtility.PV_PRU_EXTENDED_ERRORMESSAGE_KEYS.length; ++i) {
				Object value_obj = bundle.get(PVPlayReadyUtility.PV_PRU_EXTENDED_ERRORMESSAGE_KEYS[i]);
				
				if (value_obj != null) {
					String value_str_to_present = "";
					if (PVPlayReadyUtility.PV_PRU_EXTENDED_ERRORMESSAGE_KEYS[i] == "DRM_RESULT") {
						// The cast requires DRM_RESULT to be stored as an Integer; another type
						// throws ClassCastException out of the completion callback. The value is
						// shown as uppercase two's-complement hex, so 255 becomes "0xFF" and -1
						// becomes "0xFFFFFFFF".
						int err_code = (Integer) value_obj;
						value_str_to_present = "0x"
								+ Integer.toHexString(err_code).toUpperCase();
					}

					else {
						value_str_to_present = value_obj.toString();
					}
					
					Log.v(TAG, "key '" + PVPlayReadyUtility.PV_PRU_EXTENDED_ERRORMESSAGE_KEYS[i]
							+ "', " + "value '" + value_str_to_present
							+ "'");
					try {
						result.put(PVPlayReadyUtility.PV_PRU_EXTENDED_ERRORMESSAGE_KEYS[i],
								value_str_to_present);
					} catch (JSONException e) {
						Log.e(TAG,"getErrorMessageFromBundle failed to put into JSONObject");
					}
				}
			}

			return result;

		}
		
		
		@Override
		public JSONObject open() {
			
			int retVal = 0;
			int status = retVal;
			String description = "Success";
			String detailed_description = "Success";
			
			JSONObject result = new JSONObject();
			
			// A second open() is a no-op that reports success without touching the native layer.
			if(mPRUState == PVPlayReadyUtilityDriver.PRUState.INITIALIZED){
				Log.d(TAG,"Already open");
				
				try{
					status = 1; // Success
					description = "Success";
					detailed_description = "Success";
					result.put(JSON_RESULT_STATUS, status);
					result.put(JSON_RESULT_DESCRIPTION,description);
					result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
					Log.d(TAG,"Json String is : "+result.toString());
				}catch(JSONException e){
					Log.e(TAG,"Unable to put key value pair in JSONObject");
				}
				return result;
			}
			
			if(mPRUtil == null){
				Log.e(TAG, "Unable to continue as the PlayReadyUtility could not be created!");
				retVal = -1;
				description = "Error occurred while initializing for premium content";
				detailed_description = "PlayReadyUtility could not be created!";
			}else{
				
				// state: CREATED
				
				retVal = mPRUtil.Create(mContext, mUserAgentStr);		
				
				// A failed Create is reported with its return code as Status; nothing has been
				// created, so no cleanup is needed.
				if(retVal != 1){
					description = "Error occurred while initializing for premium content";
					detailed_description = "PlayReadyUtility Create failed with error " + PVReturnCode.getNameByCode(retVal);
				}else{
					
					try {
						mSessionId = mPRUtil.Connect(this);
					} catch (PVNativeException e) {
						Log.e(TAG,"Native Exception while connecting with PlayReadyUtility!");
						status = -1;
						description = "Error occurred while initializing for premium content";
						detailed_description = "Native Exception while connecting with PlayReadyUtility, msg " + e.toString();
						// Connect threw, so mSessionId was not assigned and only the native object
						// needs deleting.
						mPRUtil.Delete();
						try{
							result.put(JSON_RESULT_STATUS, status);
							result.put(JSON_RESULT_DESCRIPTION,description);
							result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
							Log.d(TAG,"Json String is : "+result.toString());
						}catch(JSONException ee){
							Log.e(TAG,"Unable to put key value pair in JSONObject");
						}
						return result;
						
					}
					
					try {
						retVal = mPRUtil.InitSync(mSessionId, null);
					} catch (PVNativeException e) {
						Log.e(TAG,"Native Exception while initializing PlayReadyUtility!");
						status = -1;
						description = "Error occurred while initializing for premium content";
						detailed_description = "Native Exception while initializing PlayReadyUtility, msg " + e.toString();
						mPRUtil.Disconnect(mSessionId);
						mSessionId = -1;
						mPRUtil.Delete();
						try{
							result.put(JSON_RESULT_STATUS, status);
							result.put(JSON_RESULT_DESCRIPTION,description);
							result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
							Log.d(TAG,"Json String is : "+result.toString());
						}catch(JSONException ee){
							Log.e(TAG,"Unable to put key value pair in JSONObject");
						}
						return result;
					}
					
					if (retVal != 1) {
						status = retVal;
						description = "Error occurred while initializing for premium content";
						detailed_description = "PlayReadyUtility Init failed with error " + PVReturnCode.getNameByCode(retVal);
						mPRUtil.Disconnect(mSessionId);
						mSessionId = -1;
						mPRUtil.Delete();
						try{
							result.put(JSON_RESULT_STATUS, status);
							result.put(JSON_RESULT_DESCRIPTION,description);
							result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
							Log.d(TAG,"Json String is : "+result.toString());
						}catch(JSONException e){
							Log.e(TAG,"Unable to put key value pair in JSONObject");
						}
						return result;
						
					}
					
					Bundle parameters = new Bundle();
			    	// The user agent is passed through the generic parameter interface under a
			    	// typed key string; the bundle's size is passed as the parameter count.
			    	parameters.putString("x-pvmf/net/user-agent;valtype=wchar*", mUserAgentStr);

			    	Bundle outparameters = new Bundle();
			    	try {
						retVal = mPRUtil.SetParametersSync(parameters, parameters.size(), outparameters);
					} catch (PVNativeException e) {
						Log.e(TAG, "Unable to SetParameters!");
						detailed_description = "open(): Native Exception while calling SetParametersSync, "+e.toString();
						mPRUtil.Disconnect(mSessionId);
						mSessionId = -1;
						mPRUtil.Delete();
						retVal = -1;
						status = -1;
						description = "Error occurred while initializing for premium content";
						try{
							result.put(JSON_RESULT_STATUS, status);
							result.put(JSON_RESULT_DESCRIPTION,description);
							result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
							Log.d(TAG,"Json String is : "+result.toString());
						}catch(JSONException ee){
							Log.e(TAG,"Unable to put key value pair in JSONObject");
						}
						return result;
					}
					
					if (retVal != 1) {
						Log.e(TAG,"Failure while SetParameters = " + retVal);
						status = retVal;
						description = "Error occurred while initializing for premium content";
						detailed_description = "open(): SetParametersSync Failed!";
						mPRUtil.Disconnect(mSessionId);
						mSessionId = -1;
						mPRUtil.Delete();
						try{
							result.put(JSON_RESULT_STATUS, status);
							result.put(JSON_RESULT_DESCRIPTION,description);
							result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
							Log.d(TAG,"Json String is : "+result.toString());
						}catch(JSONException e){
							Log.e(TAG,"Unable to put key value pair in JSONObject");
						}
						return result;
						
					}
					
					retVal = 1;  // success
					description = "Success";
					mPRUState = PVPlayReadyUtilityDriver.PRUState.INITIALIZED;
				}
			}
			status = retVal;
			try{
				result.put(JSON_RESULT_STATUS, status);
				result.put(JSON_RESULT_DESCRIPTION,description);
				result.put(JSON_RESULT_DETAILED_DESCRIPTION,detailed_description);
				Log.d(TAG,"Json String is : "+result.toString());
			}catch(JSONException e){
				Log.e(TAG,"Unable to put key value pair in JSONObject");
			}
			return result;
		}
	
	@Override
	public String openJs() {
		JSONObject s = open();
		return s.toString();
	}

	@Override
	public JSONObject processInitiators(String webInitiator,
			JSONObject webInitiatorMetadata,String userData) { 

		int retVal = -1;
		int cmd_id = -1;
		
		int status = retVal;
		String description = "Error occurred while processing for premium content";
		String detailed_description = "Success";
		
		Log.d(TAG, "processInitiators");
		String content_url = "";
		String xml = null;

		content_url = parseContentUrl(webInitiator);
		
		try {
			xml = webInitiator;
			byte[] xmlBuffer = xml.getBytes("UTF-8");

			int bufferSize = xmlBuffer.length;
			
			Parcel parcel = null;
			// The parcel is the round trip to PlayReadyUtilityCommandCompleted: user data then
			// content URL, read back in the same order. Without user data no parcel is handed to
			// the native call.
			if(userData != null){
				parcel = Parcel.obtain();
				// Parcel is written with data.
				Log.d(TAG,"userdata = "+userData);
				parcel.writeString(userData);
				parcel.writeString(content_url);
			}else{
				Log.d(TAG,"userdata not found!");
			}
			

			if (mCancelAllCmdId != -1) {
				Log.e(TAG,
						"Cancel Command in progress. Can not accept processInitiator request");
				status = -1;
				description = "Cancel Command in progress. Can not accept processInitiator request";
				detailed_description = "Request Failed";
				cmd_id = -1;
			} else {
				cmd_id = mPRUtil.ProcessInitiators(xmlBuffer, bufferSize,
						mSessionId, null, 0, parcel);
				description = "Success";

				if (cmd_id < 0) {
					detailed_description = "ProcessInitiators command error";
				} else {
					// Only a non-negative id is recorded, so the completion handler can recognise
					// it as an initiator result.
					mIdTypeMap.put(cmd_id, CommandType.PROCESS_INITIATOR);

					status = 0; // success
				}
			}

		} catch (PVNativeException e) {
			Log.e(TAG,
					"Native exception during processInitiators error = "
							+ e.getLocalizedMessage());
			detailed_description = "Native exception during processInitiators, msg = "
					+ e.toString();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,
					"Native exception during processInitiators error = "
							+ e.getLocalizedMessage());
			detailed_description = "Native exception during processInitiators, msg = "
					+ e.toString();
		}

		
		JSONObject result = new JSONObject();
		try {
			result.put(JSON_RESULT_STATUS, status);
			result.put(JSON_RESULT_DESCRIPTION, description);
			result.put(JSON_RESULT_DETAILED_DESCRIPTION, detailed_description);
			result.put(JSON_RESULT_COMMAND_ID, cmd_id);
			
		} catch (JSONException e) {

			Log.e(TAG, "Unable to put key value pair in JSONObject");
		}
		Log.d(TAG, "processInitiators end jdoe skipping callback");
		return result;
	}
	
	@Override
	public String processInitiatorsJs(String webInitiator,
			JSONObject webInitiatorMetadata, String userData, String callback) {
		mCallbackProcessInitiatorsJS = callback;
		
		JSONObject result = processInitiators(webInitiator, webInitiatorMetadata, userData);
		return result.toString();
	}

	@Override
	public void removeObserver(PVPlayReadyUtilityDriverObserver observer) {
		if (observer == null) {
			throw new java.lang.NullPointerException(
					"Observer can not be null!");
		}
		
		mObserver.remove(observer);
	}
	
	/**
	 * Dispatches one completion to every registered observer in registration order. Observers must
	 * not add or remove observers from inside these callbacks, because changing the ArrayList
	 * during the for-each loop makes its iterator throw ConcurrentModificationException.
	 */
	private void notifyObservers(DriverState state, int contextId, int cmd_id, String info,
			PVResultData resultData){
		Log.d(TAG, "notifyObservers");
		
		for(PVPlayReadyUtilityDriverObserver obr : mObserver){
			switch(state){
				case PROCESS_INITIATOR_COMPLETE:
					obr.processInitiatorsCompleted(contextId, cmd_id, info, resultData);
					break;
				case CANCEL_ALL_COMPLETE:
					obr.cancelAllCommandCompleted(contextId, cmd_id);
					break;
				case CANCEL_COMPLETE:
					obr.cancelCommandCompleted(contextId, cmd_id, info);
					break;
				default:
					break;
			}
		}
	}

	
	/**
	 * Returns the text of the first Content element inside the first LicenseAcquisition element
	 * found anywhere under the root. Throws IllegalStateException when the XML does not parse or
	 * either element is missing, so the caller never receives an empty URL from a parsed document.
	 */
	private String parseContentUrl(String value_response) {

		String content_url = "";

		String xml = value_response;
		// Converts the string with the platform default charset, while processInitiators sends
		// UTF-8 bytes to the native layer.
		ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// Reject DOCTYPE declarations so no external entities get resolved
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			builder = builderFactory.newDocumentBuilder();
			doc = builder.parse(bis);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Unable to parse initiator", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Unable to parse initiator", e);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to parse initiator", e);
		}

		Element root = doc.getDocumentElement();
		NodeList licenseElements = root.getElementsByTagName(LICENSE_ACQ_TAG);
		if (licenseElements.getLength() > 0) {
			Element licenseAcqElement = (Element) licenseElements.item(0);
			NodeList contentElements = licenseAcqElement
					.getElementsByTagName(CONTENT_TAG);
			if (contentElements.getLength() > 0) {
				Element contentElement = (Element) contentElements.item(0);
				content_url = contentElement.getTextContent();

			} else {
				throw new IllegalStateException("No Content URL found!");
			}
		} else {
			throw new IllegalStateException("No LicenseAcquisition Element found");
		}
		Log.d(TAG, "Content URL = " + content_url);
		return content_url;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original checked exception is thrown as
		// is, while the caller's type argument makes the compiler treat it as unchecked.
		throw (T) thrown;
	}

	
	private static final String CONTENT_TAG = "Content";
	private static final String LICENSE_ACQ_TAG = "LicenseAcquisition";
	/**
	 * Keys shared by every JSON result; JavaScript consumers must use them exactly, including the
	 * spaces in "Detailed Description" and "Command Id".
	 */
	public static final String JSON_RESULT_STATUS = "Status";
	public static final String JSON_RESULT_DESCRIPTION = "Description";
	public static final String JSON_RESULT_DETAILED_DESCRIPTION ="Detailed Description";
	public static final String JSON_RESULT_COMMAND_ID = "Command Id";
	
	// JS Callback
	private String mCallbackCancelAllProcessInitiatorsJS = null;
	private String mCallbackProcessInitiatorsJS = null;
	private String mCallbackCancelProcessInitiatorsJS = null;
}
