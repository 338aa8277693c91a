/*
 * Java side of a native PlayReady DRM utility: it sets up the native environment, can run a
 * provisioning download loaded by reflection, opens sessions and forwards license, domain,
 * metering and initiator commands to native methods. Each asynchronous command is sent with a
 * SessionContext holding its session id and the caller's Parcel. The native layer reports back
 * through postEventFromNative, which hands a CBInfo to EventHandler so that ErrorCallback can find
 * the session's observer in mObserverMap on the handler's looper thread. InitSync instead blocks
 * on a CountDownLatch that postEvent releases. Create runs every setup step in one call, while
 * CreateAsync starts a download thread and a timer thread that race, and CreateAsyncHandler
 * finishes or undoes setup and then notifies the PVCreateAsyncCmdObserver.
 */
package com.pv.playready;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PVPlayReadyUtilityBase {
	
	private static final String TAG = "PVPlayReadyUtilityBase";
	/**
	 * Static, so every instance shares the value last set by Create or CreateAsync;
	 * CreateAsyncHandler and getPlayReady read it from here rather than from a parameter.
	 */
	static String mAppProfileId = ""; 
	
	/**
	 * Set only when CreateAsync succeeds; CreateAsyncHandler reports the final status to it once a
	 * done or timeout message arrives.
	 */
	PVCreateAsyncCmdObserver mObserver;
	/**
	 * Holds the reflected provisioning instance only while getPlayReady runs, so the timer thread
	 * can hand it to cancelPlayReadyDownload; null at other times.
	 */
	Object mProvisioningObject = null; 
	/**
	 * Assigned by GetPlayReadyRunnable from inside its own thread, and read by TimerRunnable to
	 * interrupt and join the download.
	 */
	Thread mgetPlayreadyThread;
	/**
	 * Assigned both by timerInThread and by TimerRunnable itself; GetPlayReadyRunnable checks
	 * whether this thread is still alive to tell if the timeout has already been posted.
	 */
	Thread mTimerThread; 
	/**
	 * Receives the done (100) and timeout (101) messages of CreateAsync; replaced on each
	 * CreateAsync call.
	 */
	Handler mHandler = null;
	/**
	 * Guards against a second CreateAsync while one is pending; set in CreateAsync and cleared by
	 * CreateAsyncHandler or by a CreateAsync failure.
	 */
	boolean mCreateAsyncInProgress = false; 
	/**
	 * Kept after a successful Create or CreateAsync so CreateAsyncHandler can pass it to
	 * nativePopulateInstallationID; cleared by Delete.
	 */
	Context mAppContext = null; 

	//PlayReady Extended Error metadata TAGS
	public static final String PV_PRU_TAG_DRMRESULT = "DRM_RESULT";
	public static final String PV_PRU_TAG_NETWORKERRORCODE = "NETWORK_ERROR_CODE";
	public static final String PV_PRU_TAG_NETWORKMESSAGE = "NETWORK_MESSAGE";
	public static final String PV_PRU_TAG_HTTPRESPONSECODE = "HTTP_RESPONSE_CODE";
	public static final String PV_PRU_TAG_HTTPNUMREDIRECTS = "HTTP_NUM_REDIRECTS";
	public static final String PV_PRU_TAG_HTTPREDIRECTURL = "HTTP_REDIRECT_URL";
	public static final String PV_PRU_TAG_SERVERREDIRECTURL = "SERVER_REDIRECT_URL";
	public static final String PV_PRU_TAG_SERVERCUSTOMDATA = "SERVER_CUSTOM_DATA";
	public static final String PV_PRU_TAG_SERVERACCOUNTID = "SERVER_ACCOUNTID";
	public static final String PV_PRU_TAG_SERVERSERVICEID = "SERVER_SERVICEID";
	
	//Array of metadata keys associated with the PlayReady UtilityExtendedErrorMessage
	public static final String[] PV_PRU_EXTENDED_ERRORMESSAGE_KEYS = 
	{
		PV_PRU_TAG_DRMRESULT, 
		PV_PRU_TAG_NETWORKERRORCODE,
		PV_PRU_TAG_NETWORKMESSAGE,
		PV_PRU_TAG_HTTPRESPONSECODE,
		PV_PRU_TAG_HTTPNUMREDIRECTS,
		PV_PRU_TAG_HTTPREDIRECTURL,
		PV_PRU_TAG_SERVERREDIRECTURL,
		PV_PRU_TAG_SERVERCUSTOMDATA,
		PV_PRU_TAG_SERVERACCOUNTID,
		PV_PRU_TAG_SERVERSERVICEID
	};

	//KVP keys for configuring the network parameters	
	public static final String PV_PRU_KVP_KEY_PROXY_URL = "x-pvmf/net/http-proxy-url;valtype=wchar*";
	/**
	 * Each key ends in a ";valtype=" suffix naming the type of the value stored under it in a
	 * parameter Bundle.
	 */
	public static final String PV_PRU_KVP_KEY_PROXY_PORT = "x-pvmf/net/http-proxy-port;valtype=uint32";
	public static final String PV_PRU_KVP_KEY_MAX_REDIRECTS_ATTEMPTS = "x-pvmf/net/num-redirect-attempts;valtype=uint32";
	public static final String PV_PRU_KVP_KEY_USER_AGENT = "x-pvmf/net/user-agent;valtype=wchar*";
	public static final String PV_PRU_KVP_KEY_QUERY_STRING = "x-pvmf/net/query_string;valtype=char*";
	public static final String PV_PRU_KVP_KEY_PROTOCOL_EXT_HEADER = "x-pvmf/net/protocol-extension-header;valtype=char*";
	
	//content metadata keys
	public static final String PV_PRU_METADATA_KEY_IS_PROTECTED = "drm/is-protected";
	public static final String PV_PRU_METADATA_KEY_IS_LICENSE_AVAILABLE = "drm/is-license-available";
	public static final String PV_PRU_METADATA_KEY_LICENSE_TYPE = "drm/license-type";
	public static final String PV_PRU_METADATA_KEY_LICENSE_START_TIME = "drm/license-start";
	public static final String PV_PRU_METADATA_KEY_LICENSE_EXPIRATION_TIME = "drm/license-expiry";
	public static final String PV_PRU_METADATA_KEY_LICENSE_AVAILABLE_DURATION = "drm/duration";
	public static final String PV_PRU_METADATA_KEY_LICENSE_PLAY_COUNT = "drm/num-counts";
	public static final String PV_PRU_METADATA_KEY_CAN_USE_AS_RINGTONE = "drm/can-use-as-ringtone";
	public static final String PV_PRU_METADATA_KEY_CAN_EXPORT_VIA_DTCP = "drm/can-export-via-dtcp";
	public static final String PV_PRU_METADATA_KEY_DTCP_APS = "drm/dtcp-aps";
	public static final String PV_PRU_METADATA_KEY_CAN_OUTPUT_TO_HDMI = "drm/can-output-to-hdmi";
	//Array of metadata keys associated with content
	public static final String[] PV_PRU_METADATA_KEYS = 
	{
		PV_PRU_METADATA_KEY_IS_PROTECTED,
		PV_PRU_METADATA_KEY_IS_LICENSE_AVAILABLE,
		PV_PRU_METADATA_KEY_LICENSE_TYPE,
		PV_PRU_METADATA_KEY_LICENSE_START_TIME,
		PV_PRU_METADATA_KEY_LICENSE_EXPIRATION_TIME,
		PV_PRU_METADATA_KEY_LICENSE_AVAILABLE_DURATION,
		PV_PRU_METADATA_KEY_LICENSE_PLAY_COUNT,
		PV_PRU_METADATA_KEY_CAN_USE_AS_RINGTONE,
		PV_PRU_METADATA_KEY_CAN_EXPORT_VIA_DTCP,
		PV_PRU_METADATA_KEY_DTCP_APS,
		PV_PRU_METADATA_KEY_CAN_OUTPUT_TO_HDMI
	};
	
	// Indicates a sample content file header
	public static final String DEFAULT_PLAYREADY_CONTENT_HEADER = "//sdcard//playready//stc10.wma.header";
	
	// Indicates a valid web initiator
	public static final String DEFAULT_PLAYREADY_CONTENT_VALID_WEB_INITIATOR = "//sdcard//playready//webInitiatorValidThreeInitiators.xml";
	// Indicates an invalid web initiator
	public static final String DEFAULT_PLAYREADY_CONTENT_INVALID_WEB_INITIATOR = "//sdcard//playready//webInitiatorInvalid.xml";
	// Indicates a valid web initiator for joining PlayReady domain
	public static final String DEFAULT_PLAYREADY_CONTENT_JOINDOMAIN_WEB_INITIATOR = "//sdcard//playready//JoinDomainInitiator.xml";
	// Indicates a valid web initiator for leaving PlayReady domain
	public static final String DEFAULT_PLAYREADY_CONTENT_LEAVEDOMAIN_WEB_INITIATOR = "//sdcard//playready//LeaveDomainInitiator.xml";
	// Indicates a valid web initiator for acquiring a PlayReady license
	public static final String DEFAULT_PLAYREADY_CONTENT_LICACQ_WEB_INITIATOR = "//sdcard//playready//LicAcquireInitiator.xml";
	// Indicates a valid web initiator for acquiring a PlayReady license (domain bound)
	public static final String DEFAULT_PLAYREADY_CONTENT_LICACQ_WEB_INITIATOR_DOMAINBOUND_LICENSE = "//sdcard//playready//LicAcquireInitiatorDomainBound.xml";
	// Indicates a valid web initiator for metering playback of PlayReady content
	public static final String DEFAULT_PLAYREADY_CONTENT_METERING_WEB_INITIATOR = "//sdcard//playready//MeteringInitiator.xml";

	/**
	 * Maps each session id returned by nativeConnect to the observer passed to Connect;
	 * ErrorCallback looks up the observer here, and Disconnect and Delete remove entries.
	 */
	private Map            mObserverMap; 
    /**
     * Bound in the constructor to a looper, so every non-init native callback is delivered on that
     * looper's thread; null when no looper was found, and then postEvent drops such callbacks.
     */
    private EventHandler   mEventHandler;
	
	/**
	 * Same values as the literals 100 and 101 used for message.what in CreateAsyncHandler,
	 * GetPlayReadyRunnable and TimerRunnable. Change them together.
	 */
	private static final int MSG_CREATE_DONE = 100;
	private static final int MSG_TIMEOUT = 101;
	
	/**
	 * Marker stored in mNativeInitCmdId while nativeInit runs inside InitSync, so a callback that
	 * arrives before nativeInit has returned its command id is still treated as the init result.
	 */
	private static final int INIT_SYNC_CMD_ID_INITIALIZED_VALUE = -2;
	/**
	 * Command id of the pending InitSync request; postEvent compares each callback's command id
	 * against it.
	 */
	private int mNativeInitCmdId = -1;
	/**
	 * Replaced with a fresh latch of count one on each InitSync call, because a latch cannot be
	 * reset after postEvent counts it down.
	 */
	CountDownLatch mNativeInitLatch = new CountDownLatch(1);
	private final int TIME_OUT_NATIVE_INIT = 1; //in sec
	/**
	 * Status handed back by InitSync: set by postEvent from the native callback, or to -11 on
	 * timeout or -1 on interrupt.
	 */
	private int mNativeInitStatus = -1;
	
	/**
	 * Builds the observer map and picks the looper for native callbacks; no native call is made
	 * here, so Create or CreateAsync must follow before any session work.
	 */
	public PVPlayReadyUtilityBase() {
		Log.d(TAG, "PVPlayReadyUtilityBase Constructor");

		mObserverMap = new HashMap();
		
		Log.d(TAG, "setting looper");
        Looper looper;
        // The calling thread's looper wins, so callbacks come back on the thread that constructed
        // this object; otherwise they fall back to the main thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, this, looper);
        } else {
            Log.e(TAG,"looper is null");
            mEventHandler = null;
        }		
		Log.d(TAG, "PVPlayReadyUtilityBase Constructor: Leave");		
	}

   /**
    * Returns the text before the first '/', or the whole string when there is none; for example
    * "abc/def/ghi" gives "abc". A null argument throws a NullPointerException.
    */
   private String ExtractProfileId( String aAppProfileId )
   {
	   // keep only the part before the first '/'
	   if( aAppProfileId.indexOf( "/" ) != -1 )
	      return aAppProfileId.substring(0, aAppProfileId.indexOf( "/" ) );
	   else
		  return aAppProfileId;

   }
      
   // This function checks whether Activation Reporting is required or not. 
   public static int IsActivationReportingRequired(Context context, BooleanHolder aIsReportingRequired) 
   {
       // see if we can reflect this function
	   int returnvalue = -1;
	   
       // Returns 1 on success, -4 when the provisioning class is absent and -1 on any other
       // failure; in every failure case the holder stays false. A null holder throws inside the
       // try and is reported as -1.
       try 
       {
    	   //By default return as false
    	   aIsReportingRequired.Value = false;
    	   
           // The provisioning class is looked up by name at run time, so builds without it still
           // work and take the ClassNotFoundException branch.
           Class<?> myClass = Class.forName("com.pv.playready.PVPlayReadyProvisioning");
                                   
           // Create an instance of this object
           Object myObj = myClass.newInstance();
           
           java.lang.reflect.Method provisioningMethod = 
        	   myClass.getDeclaredMethod("IsActivationRequired", Context.class);
           
           // IsActivationRequired is called on a new instance with the caller's Context; its
           // Boolean result is unboxed below, and a null result counts as false.
           Object obj = provisioningMethod.invoke(myObj, context);
                      
           aIsReportingRequired.Value = (obj!=null) ? ((Boolean)obj).booleanValue() : false;
                                	   
           returnvalue = 1;

       } 
       catch (ClassNotFoundException e) 
       {
           Log.w(TAG, "Not able to find Class PVPlayReadyProvisioning");
           returnvalue = -4;
       } 
       catch (NoSuchMethodException e) 
       {
           Log.e(TAG, "Not able to find method");
           e.printStackTrace();
           returnvalue = -1;
           
       }
       catch(Exception e)
       {
    	   Log.e(TAG, "Exception caught in IsActivationReportingRequired");
           e.printStackTrace();
           returnvalue = -1;
       }
       
       return returnvalue;
   }

   
   /**
    * Asks the provisioning object to stop its download by invoking its no-argument cancelDownload
    * method through reflection. A null object does nothing, and every reflection failure is
    * printed and swallowed, so the caller never sees an error.
    */
   final void cancelPlayReadyDownload(Object aProvisioningObject)
   {

       if (aProvisioningObject != null) {
           try {
               Class<?> myClass = Class.forName("com.pv.playready.PVPlayReadyProvisioning");

               java.lang.reflect.Method provisioningMethod = 
                   myClass.getDeclaredMethod("cancelDownload", (Class[]) null);

               // Invoked on the object that getPlayReady created, not on a new one, so the running
               // Provision call is the one affected.
               provisioningMethod.invoke(aProvisioningObject, (Object[]) null);
           } catch (ClassNotFoundException e) {
        	   e.printStackTrace();
           } catch (NoSuchMethodException e) {
        	   e.printStackTrace();
           } catch(Exception e) {
        	   Log.e(TAG, "Exception caught in cancelPlayReadyDownload");
        	   e.printStackTrace();
           }
       }
   }
   
   /**
    * Reads a whole file into a new array sized from File.length(), looping because a single read
    * may return fewer bytes than asked.
    */
   private static byte[] getBytesFromFile(File file) throws IOException {
       InputStream is = new FileInputStream(file);

       // Get the size of the file
       long length = file.length();

       // The array length is an int, so a file over Integer.MAX_VALUE bytes is rejected before
       // allocation.
       if (length > Integer.MAX_VALUE) {
           // File is too large
           throw new IOException("File larger than Integer.MAX_VALUE"+file.getName());
       }

       // Create the byte array to hold the data
       byte[] bytes = new byte[(int)length];

       // Read in the bytes
       int offset = 0;
       int numRead = 0;
       // Stops when the array is full or read returns -1 at end of file; for a 10-byte file read
       // in chunks of 4 and 6, offset goes 0, 4, 10 and the loop ends.
       while (offset < bytes.length
              && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
           offset += numRead;
       }

       // Ensure all the bytes have been read in
       if (offset < bytes.length) {
           // Reached when the file ended before length bytes were read, for example if it shrank
           // after length() was taken.
           throw new IOException("Could not completely read file "+file.getName());
       }

       // Close the input stream and return bytes
       is.close();
       return bytes;

   }
   
   /**
    * Runs PVPlayReadyProvisioning.Provision through reflection and returns its int result: 1 when
    * the class is absent (no provisioning needed), -2 when the calling thread was interrupted
    * before Provision started, -1 on reflection failures or a null result. Blocks for the whole
    * download, so CreateAsync calls it from a separate thread.
    */
   final int getPlayReady(Context aContext, String aAppUserAgentStr) {
	   
      int returnvalue = -1;
      try 
      {
          // Provision writes its error text into this builder; it is logged below only when the
          // result is negative.
          StringBuilder errorMsg=new StringBuilder("");

          Class<?> myClass = Class.forName("com.pv.playready.PVPlayReadyProvisioning");

          // Create an instance of this object
          Object myObj = mProvisioningObject = myClass.newInstance();
          
          // The timer thread interrupts the download thread on timeout; checking here avoids
          // starting Provision at all, and -2 tells GetPlayReadyRunnable to post nothing.
          if (Thread.currentThread().isInterrupted()) {
              Log.e(TAG, "getPlayReady: the thread is interrupted" );        	  
              mProvisioningObject = null;
              return -2;
          }
          
          // The signature must match Provision exactly: Context, user agent String, profile id
          // String and StringBuilder, or NoSuchMethodException gives -1.
          java.lang.reflect.Method provisioningMethod = 
              myClass.getDeclaredMethod("Provision", 
                                        new Class[]{Context.class, String.class, String.class, StringBuilder.class});
          
          // The static mAppProfileId is passed as the profile id, so Create or CreateAsync must
          // have set it first.
          Object[] args = {aContext, aAppUserAgentStr, mAppProfileId, errorMsg};
          
          Object obj = provisioningMethod.invoke(myObj, args);
          
          // A non-null result is cast to Integer; a result of another type throws
          // ClassCastException, caught below as -1.
          returnvalue = (obj!=null) ? ((Integer)obj).intValue() : -1;
          
          if(returnvalue < 0)
          {
              Log.e(TAG, "PVPlayReadyProvisioning.Provision() returned error. Error Msg = "+args[3].toString());
          }
          
      } 
      catch (ClassNotFoundException e) 
      {
          Log.w(TAG, "Class PVPlayReadyProvisioning. Provisioning not required.");
          // A missing provisioning class counts as success so that Create and CreateAsync carry on
          // with setup.
          returnvalue = 1;
      } 
      catch (NoSuchMethodException e) 
      {
          Log.e(TAG, "Not able to find method.");
          e.printStackTrace();
          returnvalue = -1;
      } 
      catch(Exception e)
      {
    	  Log.e(TAG, "Exception caught in getPlayReady");
    	  e.printStackTrace();
          returnvalue = -1;
      }

      // Cleared on every path that reaches here, so the timer does not cancel an object whose
      // Provision call has already ended.
      mProvisioningObject = null;
      return returnvalue;
   } 
   
   /**
    * Creates the handler for CreateAsync's done and timeout messages; with no looper given it
    * binds to the calling thread's looper, so CreateAsync needs a thread that has one.
    */
   private void initHandlerForCreateAsync() {
       if (mHandler != null) {
    	   Log.v(TAG, "overwriting previous handler");       	         
       }
	   
       mHandler = new CreateAsyncHandler(this);
   }   
   
   /**
    * Delivers a native callback to the observer registered by Connect for the command's session,
    * passing the caller's original Parcel rather than the SessionContext. Runs on EventHandler's
    * looper thread, called from EventHandler.handleMessage.
    */
   final void ErrorCallback(
      int    aStatus,
      int    aCmdId,
      Object aContext,
      Bundle aMetaDataBundle
      )
   {
       Log.d(TAG, "Received callback.  Status: " + aStatus + ", CommandId: " + aCmdId);
       
       // Only statuses other than 1 log the context, keeping success callbacks quiet.
       if (aStatus!=1)
       {
           Log.w(TAG, "aContext = " + aContext);
       }
       
       // Retrieve session context from passed-in object
       SessionContext session = (SessionContext)aContext;
       // The session id stored in the SessionContext at send time selects the observer, so a
       // callback for a disconnected session finds none.
       int sessionId = session.getSessionId();
       Parcel context = session.getContext();
       
       PVPlayReadyUtilityCmdStatusObserver observer = (PVPlayReadyUtilityCmdStatusObserver)mObserverMap.get(sessionId);

       // Happens after Disconnect or Delete removed the observer; the callback is logged and
       // dropped.
       if (observer == null)
       {
           Log.e(TAG, "observer == null");
           
       }
       else
       {
    	   
           observer.PlayReadyUtilityCommandCompleted(  aStatus,
                                                       aCmdId,
                                                       context,
                                                       aMetaDataBundle);

       }
   }

   /**
    * Creates the native utility; receives a weak reference so native callbacks can reach this
    * object through postEventFromNative without keeping it alive.
    */
   private native int nativeCreatePVPlayReadyUtility(
	  Object  aAppContext,
      Object aAppContextWeakRef,
      String aLogConfigPath,
      String aLogOutputPath);
  
   /**
    * First setup step for both Create and CreateAsync, given the profile id already cut at the
    * first '/'.
    */
   private native int nativeInitPlayreadyEnv(
	  Object  aAppContext,
      Object aAppContextWeakRef,
      String aAppProfileId);
   
   /**
    * Not private because CreateAsyncHandler calls it after the asynchronous download succeeds.
    */
   final native int nativePopulateInstallationID(Object aAppContext, String aAppProfileId);
   
   private native int  nativeDeletePVPlayReadyUtility();  
      
   private native int  nativeConnect();  
   
   private native int nativeInit(int                       aSessionId,
                                 Object                    aContext);
      
   private native int nativeDisconnect(int aSessionId);

   private native int  nativeAcquireLicenseByHeader(
      int            sessionId,
      char[]         aHeader,
      char[]         aCustomData,
      PVDomainId     aDomainId,
      int            aCommandFlags,
      Object         aContext);
   
   private native int nativeAcquireLicenseForContent(
      int            sessionId,
      String         aContentFileName,
      char[]         aCustomData,
      PVDomainId     aDomainId,
      int            aCommandFlags,
      Object         aContext);
   
   private native int nativeSyncLicense(
      int            sessionId,
      PVContentId    aContentId,
      char[]         aCustomData,
      PVDomainId     aDomainId,
      int            aCommandFlags,
      Object         aContext);
   
   private native int nativeCancelCommand(int sessionId, int aCmdId, Object aContext);


   private native int nativeCancelAllCommands(int sessionId, Object aContext);
   
   private native int  nativeProcessInitiators(
      byte[]         aInitiatorData,
      int            aSize,
      int            sessionId,
      Bundle         aMetaDataBundle,
      int            aCommandFlags,
      Object         aContext);
      
   private native int nativeInvalidateMeterCertificate(PVMeterId     aMeterId,
                                                       IntHolder     aResult);
   
   private native int nativeReportMeteringData(
      int              sessionId,
      PVMeteringData  aMeteringData,
      int            aCommandFlags,
      Object         aContext);

   private native int nativeJoinDomain(
      int              sessionId,
      PVDomainJoinData aDomainJoinData,
      int            aCommandFlags,
      Object         aContext);
   
   private native int  nativeLeaveDomain(
      int              sessionId,
      PVDomainLeaveData aDomainLeaveData,
      int            aCommandFlags,
      Object         aContext);

   
   private native int  nativeLicenseStoreMaintenance(
      int              sessionId,
      Parcel         aCommandContext,
      Object         aContext);

   
   private native int nativePurgeLocalPlaybackLicenses(IntHolder aResult);

   
   private native int nativePurgeStreamingLicenses(IntHolder aResult);
   
   private native int nativeCheckDomainCertificate(PVDomainId aDomainId, IntHolder aResult);
   
   private native int nativeDeleteMeterCertificate(PVMeterId aMeterId, IntHolder aResult);
   
   private native int nativeDeleteLicense(String aContentId, IntHolder aResult);
   
   private native int
   nativeParseInitiators(byte[] aInitiatorData, int aSize, int[] aTypeList);

   private native int nativeGetDomain(int sessionId, PVDomainCertData aDomainInfo, IntHolder aResult);
   
   private native int nativeGetDomainCount(IntHolder aCount, IntHolder aResult);

   private native int nativeGetInitiator(int sessionId, Object aContext);
   
   private native int nativeGetLicenseSyncList(
      int            sessionId,
      Vector           aContentIdList,
      int            aContentIdListCount,
      int            aCommandFlags,
      Object         aContext);
   
   private native int nativeGetLicenseStoreMaintenanceStatus(PVLicenseStoreMaintenanceStatus aStatus);
   
   private native int nativeGetLicenseStatus(PVLicenseStatus aStatus);
   
   private native int nativeGetMeteringStatus(PVMeterStatus aStatus);
   
   private native int nativeGetMeterID(int sessionId, PVMeterId aMeterId, IntHolder aResult);
   
   private native int nativeGetMeterIDCount(IntHolder aCount, IntHolder aResult);
   
   private native int nativeNumberInitiators(byte[] aInitiatorData, int aSize, IntHolder aResult);

   private native int nativeEmbedLicense(String aContentId, IntHolder aResult);
   
   private native int nativeClearEmbeddedLicenseStore(String aContentId, IntHolder aResult);

   private native int nativeSetParametersSync(Bundle aParameters, int sessionId, Bundle aReturnParameters);
   
   private native boolean nativeQueryInterface(QueryInterfaceParams aInterface);

   /**
    * Opens a native session and registers the observer for its callbacks; the returned id is the
    * session id taken by the command methods.
    */
   public int Connect(PVPlayReadyUtilityCmdStatusObserver aObserver)
   {
	   Log.d(TAG, "Connect: about to call Connect");
	   // The id is used as a map key, so an id equal to an existing entry replaces that session's
	   // observer.
	   int sessionId = nativeConnect();
	   // Add observer into map, with sessionId as key
	   mObserverMap.put(sessionId, aObserver);
	   return sessionId;
   }
   
   /**
    * Synchronous setup in four steps, each run only when the previous one returned 1: native
    * environment, provisioning download, installation id, native utility. Any failure undoes
    * native state through nativeDeletePVPlayReadyUtility and returns that step's code.
    */
   public int Create(Context aAppContext, String aAppProfileId)
   {
		int returnValue=-1;
		// Only the part before the first '/' is kept and given to the native layer, while
		// getPlayReady below gets the full string as its user agent argument.
		mAppProfileId = ExtractProfileId( aAppProfileId );
		// A new weak reference is created for each native call that takes one.
		returnValue = nativeInitPlayreadyEnv(aAppContext, new WeakReference<PVPlayReadyUtilityBase>(this), mAppProfileId);
		   
		if( returnValue != 1 )
		{
			Log.e(TAG, "Create() - nativeInitPlayreadyEnv failed with error code: " + returnValue);
		}
		else
		{
			// Blocks the caller for the whole provisioning download; CreateAsync moves this step
			// to a separate thread.
			returnValue = getPlayReady(aAppContext, aAppProfileId);

			if( returnValue != 1 )
			{
				Log.e(TAG, "Create() - getPlayReady failed with error code: " + returnValue);
			}
			else
			{
				// Must follow the download, since CreateAsyncHandler runs the same call only after
				// a successful download.
				returnValue = nativePopulateInstallationID(aAppContext, mAppProfileId);

				if( returnValue != 1 )
				{
					Log.e(TAG, "Create() - nativePopulateInstallationID failed with error code: " + returnValue);
				}
				else
				{
		   
					Log.d(TAG, "Create: about to call CreatePVPlayReadyUtility. Application Profile ID: "+mAppProfileId );		   
					returnValue= nativeCreatePVPlayReadyUtility(aAppContext, new WeakReference<PVPlayReadyUtilityBase>(this), "/sdcard/pvlogcfg.txt", "/sdcard/playready.log");	   
					Log.d(TAG, "Create: AFTER call to CreatePVPlayReadyUtility return value: " + returnValue);
				}
			}
		}

		// Cleanup runs whichever step failed, so the native delete is called even when the utility
		// itself was never created.
		if (returnValue != 1)
		{
			Log.v(TAG, "Create: Cleanup the initializations we have done so far");
			nativeDeletePVPlayReadyUtility();
		}
		else
		{
			// Stored only on success so that later steps never use a context from a failed setup.
			mAppContext = aAppContext;
		}
		return returnValue;
   }

   /**
    * Asynchronous variant of Create: the environment and native utility are created on the
    * caller's thread, then the download runs in one thread while another enforces
    * aMaxDRMDownloadTimeOutInMS. Returns 1 when both threads were started, -14 when a previous
    * call is still pending, or the failing setup code; the final outcome arrives later through
    * aObserver.CreateAsyncCommandCompleted.
    */
   public int CreateAsync(Context aAppContext, String aAppProfileId, PVCreateAsyncCmdObserver aObserver, int aMaxDRMDownloadTimeOutInMS)
   {
		int returnValue=-1;
		
		// Only one CreateAsync may be pending, because the threads, handler and observer fields
		// are shared per instance.
		if (mCreateAsyncInProgress) {
			Log.e(TAG, "CreateAsync - the previous CreateAsync hasn't completed yet.");
	       	return -14;		    		
	    }

	    // Set before any work so a second call made while this one runs is rejected.
	    mCreateAsyncInProgress = true;
	    // The handler must exist before the threads start, since both post to mHandler.
	    initHandlerForCreateAsync();
	    
	    mAppProfileId = ExtractProfileId( aAppProfileId );
		
	   // Same setup as Create's first step, but the utility is created before provisioning here,
	   // and the installation id step is left to CreateAsyncHandler.
	   returnValue = nativeInitPlayreadyEnv(aAppContext, new WeakReference<PVPlayReadyUtilityBase>(this), mAppProfileId);
		   
	   if( returnValue != 1 )
	   {
		   Log.e(TAG, "CreateAsync - nativeInitPlayreadyEnv failed with error code: " + returnValue);
	   }
	   else
	   {
	   
          Log.d(TAG, "CreateAsync: about to call CreatePVPlayReadyUtility. Application Profile ID: "+mAppProfileId );		   
          returnValue= nativeCreatePVPlayReadyUtility(aAppContext, new WeakReference<PVPlayReadyUtilityBase>(this), "/sdcard/pvlogcfg.txt", "/sdcard/playready.log");	   
          Log.d(TAG, "CreateAsync: AFTER call to CreatePVPlayReadyUtility return value: " + returnValue);
	   }

	   // On failure the in-progress flag is cleared here because no thread was started and no
	   // message will ever clear it.
	   if (returnValue != 1) {
		   Log.v(TAG, "CreateAsync: Cleanup the initializations we have done so far");
		   nativeDeletePVPlayReadyUtility();
		   mCreateAsyncInProgress = false;
	   } else {
		   // Context and observer are stored before the threads start so that CreateAsyncHandler
		   // can read them.
		   mAppContext = aAppContext;
		   mObserver = aObserver;
		   // The timer starts before the download thread; TimerRunnable checks whether the
		   // download thread is alive before cancelling it.
		   timerInThread(aMaxDRMDownloadTimeOutInMS, aAppContext);
		   getPlayReadyInThread(aAppContext, aAppProfileId);
		   // Success here means only that the download was started; the result of the download
		   // comes through the observer.
		   returnValue = 1;
	   } 

	   return returnValue;    
   }
   
   /**
    * Starts the thread running TimerRunnable with the timeout in milliseconds.
    */
   private void timerInThread(final int aTimeout, final Context aContext) {    	
               Thread t = new Thread(new TimerRunnable(this, aTimeout, aContext));
               // Stored at once so that GetPlayReadyRunnable sees the timer thread even if
               // TimerRunnable has not yet stored itself.
               mTimerThread = t;
    		t.start();
	}
   
	// Creates a Java thread to run the actual drm download
	// so that the timer thread can cancel it
	private void getPlayReadyInThread(final Context aContext, final String aAppUserAgentStr) {    	
       // The full profile string is passed on as the user agent argument of getPlayReady, as in
       // Create.
       Thread t = new Thread(new GetPlayReadyRunnable(this, aContext, aAppUserAgentStr));
	    
    	t.start();    	                   
	}		
   
   /**
    * Sends initiator data to the native layer for processing; completion arrives through
    * ErrorCallback for aSessionID with aContext passed back.
    */
   public int ProcessInitiators(
      byte[]       aInitiatorData,
      int          aSize,
      int          aSessionID,
      Bundle       aMetaDataBundle,
      int          aCommandFlags,
      Parcel       aContext)
   {
      // Wrapping the Parcel with the session id lets ErrorCallback pick the right observer and
      // return the caller's Parcel unchanged.
      int returnValue = 
         nativeProcessInitiators(
            aInitiatorData,
            aSize,
            aSessionID,
            aMetaDataBundle, 
            aCommandFlags,
            new SessionContext(this, aSessionID, aContext));
      return returnValue;
   }
   

   /**
    * Asynchronous, like ProcessInitiators: the result of the native call is returned at once and
    * completion comes through the session's observer.
    */
   public int ReportMeteringData(int sessionId,
                                 PVMeteringData aMeteringData,
                                 int aCommandFlags,
                                 Parcel aContext)
   {
      int returnValue = 
         nativeReportMeteringData(sessionId,
                                  aMeteringData, 
                                  aCommandFlags,
                                  new SessionContext(this, sessionId, aContext));
      return returnValue;
   }
   

   /**
    * Asynchronous domain join; completion comes through the session's observer with aContext
    * passed back.
    */
   public int JoinDomain(int sessionId,
                         PVDomainJoinData aDomainJoinData,
                         int aCommandFlags,
                         Parcel aContext)
   {
      int returnValue = 
    	  nativeJoinDomain(sessionId,
                          aDomainJoinData,
                          aCommandFlags,
                          new SessionContext(this, sessionId, aContext));
      return returnValue;
   }

   
   /**
    * Asynchronous domain leave; completion comes through the session's observer with aContext
    * passed back.
    */
   public int LeaveDomain(int sessionId,
                            PVDomainLeaveData aDomainLeaveData,
                            int aCommandFlags,
                            Parcel aContext)
   {
      int returnValue = 
    	  nativeLeaveDomain(sessionId,
                           aDomainLeaveData,
                           aCommandFlags,
                           new SessionContext(this, sessionId, aContext));
      return returnValue;
   }

   
   /**
    * aMaintenanceParameters goes to the native call as is, while aContext is the Parcel handed
    * back in the completion callback.
    */
   public int LicenseStoreMaintenance(int sessionId,
                                         Parcel aMaintenanceParameters,
                                         Parcel aContext)
   {
      int returnValue = 
    	  nativeLicenseStoreMaintenance(sessionId,
                          aMaintenanceParameters,
                          new SessionContext(this, sessionId, aContext));
      return returnValue;
   }
   

   /**
    * Synchronous: the native result is written into aResult before return, and no callback
    * follows.
    */
   public int PurgeLocalPlaybackLicenses(IntHolder aResult)
   {
      int returnValue =
         nativePurgeLocalPlaybackLicenses(aResult);
      return returnValue;
   }
   

   public int PurgeStreamingLicenses(IntHolder aResult)
   {
      int returnValue =
         nativePurgeStreamingLicenses(aResult);
      return returnValue;
   }
   
   
   /**
    * Synchronous, like the other IntHolder methods: no SessionContext is built and no callback is
    * expected.
    */
   public int CheckDomainCertificate(PVDomainId aDomainId, IntHolder aResult)
   {
      int returnValue =
         nativeCheckDomainCertificate(aDomainId, aResult);
      return returnValue;
   }

   
   public int InvalidateMeterCertificate(PVMeterId aMeterId, IntHolder aResult)
   {
      int returnValue =
         nativeInvalidateMeterCertificate(aMeterId, aResult);
      return returnValue;
   }
   

   public int DeleteMeterCertificate(PVMeterId aMeterId, IntHolder aResult)
   {
      int returnValue =
         nativeDeleteMeterCertificate(aMeterId, aResult);
      return returnValue;
   }
   

   public int DeleteLicense(String aContentId, IntHolder aResult)
   {
      int returnValue =
         nativeDeleteLicense(aContentId, aResult);
      return returnValue;
   }
   

   /**
    * Synchronous despite taking a session id: the domain data is filled into aDomainInfo and a
    * status into aResult.
    */
   public int GetDomain(int sessionId,
                        PVDomainCertData aDomainInfo,
                        IntHolder aResult)
   {
      int returnValue = nativeGetDomain(sessionId,
                                        aDomainInfo,
                                        aResult);
      return returnValue;
   }
   

   public int GetDomainCount(IntHolder aCount, IntHolder aResult)
   {
      int returnValue =
         nativeGetDomainCount(aCount, aResult);
      return returnValue;
   }
   

   /**
    * Unlike the other command methods, this accepts any Object as context.
    */
   public int GetInitiator(int sessionId, Object aContext)
   {
      // A SessionContext is passed through unchanged, a Parcel is wrapped, and any other object is
      // replaced by a SessionContext with a null Parcel, so ErrorCallback always finds the session
      // id.
      int returnValue = nativeGetInitiator(sessionId, (aContext instanceof SessionContext) ? aContext
            : new SessionContext(this, sessionId, (aContext instanceof Parcel) ? (Parcel)aContext : null));
      return returnValue;
   }
   
   
   public int GetLicenseStatus(PVLicenseStatus aStatus)
   {
      int returnValue = nativeGetLicenseStatus(aStatus);
      return returnValue;
   }

   
   public int GetLicenseStoreMaintenanceStatus(PVLicenseStoreMaintenanceStatus aStatus) throws PVNativeException
   {
      throw new PVNativeException("Not Implemented");
   }
   
   
   public int GetMeteringStatus(PVMeterStatus aStatus)
   {
      int returnValue = nativeGetMeteringStatus(aStatus);
      return returnValue;
   }
   

   public int GetMeterID(int sessionId, PVMeterId aMeterId, IntHolder aResult)
   {
      int returnValue =
         nativeGetMeterID(sessionId, aMeterId, aResult);
      return returnValue;
   }
   

   public int GetMeterIDCount(IntHolder aCount, IntHolder aResult)
   {
      int returnValue =
         nativeGetMeterIDCount(aCount, aResult);
      return returnValue;
   }
   

   /**
    * Asynchronous: aContentIdList and its count go to the native call, and completion comes
    * through the session's observer with aCommandContext.
    */
   public int GetLicenseSyncList(int sessionId,
                                    Vector aContentIdList,
                                    int aContentIdListCount,
                                    int aCommandFlags,
                                    Parcel aCommandContext)
   {
	   int returnValue = 
         nativeGetLicenseSyncList(sessionId,
                                     aContentIdList,
                                     aContentIdListCount,
                                     aCommandFlags,
                                     new SessionContext(this, sessionId, aCommandContext));
                                    
      return returnValue;
   }
   

   /**
    * Synchronous; the path is passed to the native call as its content id argument.
    */
   public int ClearEmbeddedLicenseStore(String aPath, IntHolder aResult)
   {
      int returnValue = nativeClearEmbeddedLicenseStore(aPath, aResult);
      return returnValue;
   }
   

   public int EmbedLicense(String aFile, IntHolder aResult)
   {
	   Log.v(TAG, "Java: EmbedLicense() called for file " + aFile);
      int returnValue = nativeEmbedLicense(aFile, aResult);
      return returnValue;
   }
   
   
   /**
    * Clears every registered observer first, so callbacks for any session that arrive afterwards
    * are logged and dropped by ErrorCallback. CreateAsyncHandler also calls this to undo a failed
    * asynchronous setup.
    */
   public int Delete()
   {
	   Log.d(TAG, "Delete:");

       mObserverMap.clear();
       mAppContext=null;
       return nativeDeletePVPlayReadyUtility();
   }

   
   /**
    * The observer is removed before the native disconnect, so late callbacks for this session find
    * no observer.
    */
   public int Disconnect(int sessionId)
   {	   
	   Log.d(TAG, "Disconnect: " + sessionId);
	   mObserverMap.remove(sessionId);
	   
	   int returnValue = nativeDisconnect(sessionId);
	   
	   return returnValue;
   }
   
   
   /**
    * Asynchronous session init; its completion reaches the session observer through ErrorCallback.
    */
   public int Init(int sessionId, Parcel context)
   {
 	 // Resetting to -1 stops postEvent from treating this init's callback as an InitSync result
 	 // unless its command id is -1.
 	 mNativeInitCmdId = -1;
 	  
	  int returnValue = nativeInit(sessionId, new SessionContext(this, sessionId, context));

	  Log.d(TAG, "Init: AFTER call to Init session id: " + sessionId);   
      return returnValue;
   }
   
   /* 
    * Synchronous variant of Init(): calls nativeInit() and waits up to
    * TIME_OUT_NATIVE_INIT seconds for its callback, then returns the status
    * reported by that callback.
    */
   public int InitSync(int aSessionId, Parcel aContext){
	   // Waits at most TIME_OUT_NATIVE_INIT seconds and returns the callback status, -11 on
	   // timeout or -1 when interrupted. Only one InitSync can wait at a time, since the latch,
	   // command id and status are single fields.
	   int returnValue = -1;
       SessionContext context = new SessionContext(this, aSessionId, aContext);
           
       mNativeInitLatch = new CountDownLatch(1);
       // Set before nativeInit so that a callback fired during nativeInit, before its command id
       // is known, still releases the latch in postEvent.
       mNativeInitCmdId = INIT_SYNC_CMD_ID_INITIALIZED_VALUE;
       mNativeInitStatus = -1;
       // After this, postEvent matches the callback by this command id.
       mNativeInitCmdId = nativeInit(aSessionId,context);
           
       Log.d(TAG, "Init: AFTER call to Init session id: " + aSessionId);
       
       try {
           // await returns false when the time passes without countDown; true means postEvent
           // already stored the status.
           if(!mNativeInitLatch.await(TIME_OUT_NATIVE_INIT, TimeUnit.SECONDS))
           {
               // A callback arriving after this point can still overwrite mNativeInitStatus, but
               // this call has already stopped waiting.
               mNativeInitStatus = -11;
               Log.e(TAG, "NativeInitSync errored out due to time out");
           }
       }
       catch (InterruptedException e) {
           Log.e(TAG, "NativeInitSync interrupted");             
           mNativeInitStatus = -1;
       }
       
       Log.d(TAG, "NativeInitSync completed");
       returnValue = mNativeInitStatus;
       
       return returnValue;
   }
   
   public int NumberInitiators(byte[] aInitiatorData, int aSize, IntHolder aResult)
   {
      int returnValue =
         nativeNumberInitiators(aInitiatorData, aSize, aResult);
      return returnValue;
   }
   
   
   /**
    * Returns -5 when either array is null; otherwise returns the native result and, when that is
    * 1, fills typeList from the native integer codes.
    */
   public int ParseInitiators(byte[] aInitiatorList, int aSize,
                              PVInitiatorType[] typeList)
   {
      int returnValue = -5;

      if (aInitiatorList != null && typeList != null)
      {
         // The native call writes one int code per entry, and the array has the length of the
         // caller's typeList.
         int[] myTypeList = new int[typeList.length];

         returnValue =
            nativeParseInitiators(aInitiatorList, aSize, myTypeList);
         if (returnValue == 1)
         {
        	 if(typeList.length != myTypeList.length)
        	 {
                Log.e(TAG, "ERROR!! aInitiatorList.length: " + typeList.length + " is not equal to typeList.length " + myTypeList.length);
        	 }
             // Codes 0 to 4 map to UNKNOWN, JOINDOMAIN, LEAVEDOMAIN, LICENSEACQUISITION and
             // METERING; for codes {3, 1}, typeList becomes LICENSEACQUISITION then JOINDOMAIN.
             // Any other code leaves that entry as the caller set it.
             for(int x=0; x< myTypeList.length; ++x)
             {
                if (myTypeList[x] == 0)
                {
                   typeList[x] = PVInitiatorType.PV_INITIATOR_UNKNOWN;
                   Log.d(TAG, "InitiatorList["+x+"] = PV_INITATOR_UNKNOWN");
                }
                if (myTypeList[x] == 1)
                {
                   typeList[x] = PVInitiatorType.PV_INITIATOR_JOINDOMAIN;
                   Log.d(TAG, "InitiatorList["+x+"] = PV_INITATOR_JOINDOMAIN");
                }
                if (myTypeList[x] == 2)
                {
                   typeList[x] = PVInitiatorType.PV_INITIATOR_LEAVEDOMAIN;
                   Log.d(TAG, "InitiatorList["+x+"] = PV_INITATOR_LEAVEDOMAIN");
                }
                if (myTypeList[x] == 3)
                {
                   typeList[x] = PVInitiatorType.PV_INITIATOR_LICENSEACQUISITION;
                   Log.d(TAG, "InitiatorList["+x+"] = PV_INITATOR_LICENSEACQUISITION");
                }
                if (myTypeList[x] == 4)
                {
                   typeList[x] = PVInitiatorType.PV_INITIATOR_METERING;
                   Log.d(TAG, "InitiatorList["+x+"] = PV_INITATOR_METERING");
                }
             }
         }
      }
      return returnValue;
   }

   
   /**
    * Asynchronous license sync for one content id; completion comes through the session's
    * observer.
    */
   public int SyncLicense(
      int            sessionId,
      PVContentId    aContentId,
      char[]         aCustomData,
      PVDomainId     aDomainId,
      int            aCommandFlags,
      Parcel         aContext)
   {
      Log.v(TAG, "Java: SyncLicense");
      int returnValue = nativeSyncLicense(sessionId,
                                          aContentId,
                                          aCustomData,
                                          aDomainId,
                                          aCommandFlags,
                                          new SessionContext(this, sessionId, aContext) );
      return returnValue;
   }
   
   
   /**
    * Asynchronous license request for a content file, with optional custom data and domain;
    * completion comes through the session's observer.
    */
   public int AcquireLicenseForContent(
      int            sessionId,
      String         aContentFileName,
      char[] aCustomData,
      PVDomainId aDomainId,
      int            aCommandFlags,
      Parcel aContext)
   {

      Log.d(TAG, "About to call nativeAcquireLicenseForContent aContentFileName:" + aContentFileName + " aCustomData " + aCustomData);      
      int returnValue =
         nativeAcquireLicenseForContent(sessionId,
                                           aContentFileName,
                                           aCustomData,
                                           aDomainId,
                                           aCommandFlags,
                                           new SessionContext(this, sessionId, aContext));
      return returnValue;
   }
   
   
   /**
    * Asynchronous license request from a raw header; both arrays are passed on to the native call
    * as given, including null.
    */
   public int AcquireLicenseByHeader(
      int            sessionId,
      char[]         aHeader,
      char[] aCustomData,
      PVDomainId aDomainId,
      int            aCommandFlags,   
      Parcel aContext)
   {
	  // Defaults used only in the log line when the caller passes null arrays.
	  String header = new String("");
	  String customData = new String("");
	  
	  if(aHeader != null)
		 header = aHeader.toString();
	  
      if(aCustomData != null)
		 customData = aCustomData.toString();
	  
      Log.d(TAG, "About to call nativeAcquireLicenseByHeader aHeader:" + header + " aCustomData " + customData);
      int returnValue = 
         nativeAcquireLicenseByHeader(
            sessionId,
            aHeader,
            aCustomData,
            aDomainId,
            aCommandFlags,
            new SessionContext(this, sessionId, aContext));
      return returnValue;
   }
   
   
   /**
    * The cancel itself reports through the session's observer with its own context, separate from
    * the command being cancelled.
    */
   public int CancelCommand(int sessionId, int aCmdId, Parcel aContext)
   {
      int returnValue = nativeCancelCommand(sessionId, aCmdId, new SessionContext(this, sessionId, aContext) );
      return returnValue;
   }
   
  
   /**
    * Same routing as CancelCommand, but for every pending command in the session.
    */
   public int CancelAllCommands(int sessionId, Parcel aContext)
   {
	  int returnValue = nativeCancelAllCommands(sessionId, new SessionContext(this, sessionId, aContext) );
      return returnValue;
   }
   
   
   public boolean QueryInterface(QueryInterfaceParams aInterface)
	   throws PVNativeException
   {
      throw new PVNativeException("Not Implemented");
   }
   
   
   /**
    * Synchronous parameter exchange: aParameters goes in and results are written into
    * aReturnParameters, for example values under the PV_PRU_KVP_KEY keys.
    */
   public int SetParametersSync(Bundle aParameters, int sessionId, Bundle aReturnParameters)
   {
      int returnValue = nativeSetParametersSync(aParameters, sessionId, aReturnParameters);
      return returnValue;
   }
   
   //WARNING: Callback from native code... 
   //This method is called by native PVPlayReady API when 
   //making callbacks to the java layer via Java method calls.
   @SuppressWarnings({ "unused", "unchecked" })
   private static void postEventFromNative(Object aPRUtilReference, 
		   int                               aStatus,
		   int                               aCmdId,
		   Object                            aContext,
		   Bundle                            aMetaDataBundle) 
   {
	  // Invoked from native code with the weak reference given to nativeCreatePVPlayReadyUtility
	  // or nativeInitPlayreadyEnv.
	  Log.d(TAG,"posteventfromnative, status " + aStatus + "cmd ID " + aCmdId);
      WeakReference<PVPlayReadyUtilityBase> weakPR = 
    		  (WeakReference<PVPlayReadyUtilityBase>)aPRUtilReference;
      
      if(weakPR == null)
      {
    	  Log.e(TAG, "pru_ref == null");
      }
      else
      {    	  
    	  // get() returns null once this object has been collected, and postEvent then drops the
    	  // event.
    	  postEvent(weakPR.get(), aStatus, aCmdId, aContext, aMetaDataBundle);
      }
   }
   
   /**
    * Routes one native callback: an InitSync result releases the latch on the calling native
    * thread, and every other event is posted to EventHandler so ErrorCallback runs on its looper
    * thread.
    */
   public static void postEvent(PVPlayReadyUtilityBase pru_obj,
		   int                      aStatus,
		   int                      aCmdId,
		   Object                   aContext,
		   Bundle                   aMetaDataBundle)
   {
      if (pru_obj == null) 
      {
    	  Log.e(TAG, "pru_obj == null");
         return;
      }

      // The second test catches a callback arriving while nativeInit inside InitSync has not yet
      // returned its command id; while that marker is set, every callback counts as the init
      // result.
      if(aCmdId == pru_obj.mNativeInitCmdId || INIT_SYNC_CMD_ID_INITIALIZED_VALUE == pru_obj.mNativeInitCmdId)
      {
          Log.d(TAG, "Event received for nativeInit request");
          // The status is written before countDown so the waiting InitSync reads it after await
          // returns.
          pru_obj.mNativeInitStatus = aStatus;
          pru_obj.mNativeInitLatch.countDown();
          return;
      }
      else
      {
    	  // Packs the callback's arguments so EventHandler can replay them to ErrorCallback on
    	  // another thread.
    	  CBInfo obj = new CBInfo(aStatus, aCmdId, aContext, aMetaDataBundle);

    	  if (pru_obj.mEventHandler != null)
    	  {
    		  // The what and arg values are unused; EventHandler reads only the CBInfo object.
    		  Message msg = 
    				  pru_obj.mEventHandler.obtainMessage(0, 0, 0, obj);
    		  pru_obj.mEventHandler.sendMessage(msg);
    	  }
      }
   }    


    /**
     * Runs on the looper of the thread that called CreateAsync and turns the download thread's
     * done message or the timer's timeout message into one observer notification, clearing
     * mCreateAsyncInProgress first.
     */
    static class CreateAsyncHandler extends Handler {
        final PVPlayReadyUtilityBase utility;

        CreateAsyncHandler(PVPlayReadyUtilityBase base) {
            utility = base;
        }

        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }

            // Set when the native utility must be deleted: a failed download, a failed
            // installation id, or a timeout.
            boolean flag = false;
            boolean unknownMessage = false;
            int status = 1;
            // 100: provisioning finished, 101: provisioning timed out
            if (100 == message.what) {
                // The status comes from getPlayReady in GetPlayReadyRunnable: 1 for success or a
                // missing provisioning class, negative otherwise.
                CBInfo cbinfo = (CBInfo) message.obj;
                status = cbinfo.mStatus;
                Log.v("PVPlayReadyUtilityBase", (new StringBuilder())
                        .append("Got CallBack - DOWNLOAD AND EXTRACTION COMPLETE!!!! status = ").append(status).toString());
                if (status == 1) {
                    // Final setup step left over from CreateAsync, run only after a successful
                    // download, with the context and profile id stored earlier.
                    status = utility.nativePopulateInstallationID(utility.mAppContext, PVPlayReadyUtilityBase.mAppProfileId);
                    if (status != 1) {
                        Log.e("PVPlayReadyUtilityBase", "Failed to populate installation ID");
                    }
                }
                if (status != 1) {
                    flag = true;
                }
            } else if (101 == message.what) {
                // TimerRunnable always sends -11, so the observer receives -11 on timeout.
                CBInfo cbinfo = (CBInfo) message.obj;
                status = cbinfo.mStatus;
                Log.v("PVPlayReadyUtilityBase", (new StringBuilder())
                        .append("Got CallBack - Timeout!!!! status = ").append(status).toString());
                // A timeout always undoes setup, whatever the download did.
                flag = true;
            } else {
                Log.e("PVPlayReadyUtilityBase", "Received unknown message");
                unknownMessage = true;
            }
            // Delete also clears mObserverMap and mAppContext, so the caller must run Create or
            // CreateAsync again.
            if (flag) {
                Log.v("PVPlayReadyUtilityBase", "Cleanup the initializations we have done so far");
                utility.Delete();
            }
            // An unknown message leaves the flag set and sends no notification, so CreateAsync
            // keeps returning -14.
            if (!unknownMessage) {
                utility.mCreateAsyncInProgress = false;
                Log.v("PVPlayReadyUtilityBase", "Notify the completion of CreateAsync");
                utility.mObserver.CreateAsyncCommandCompleted(status);
            }
        }
    }

    /**
     * Runs the blocking provisioning download for CreateAsync and, unless cancelled or beaten by
     * the timer, stops the timer and posts a done message with what 100 and the download status.
     */
    static class GetPlayReadyRunnable
        implements Runnable {

        final PVPlayReadyUtilityBase utility;
        final Context val$aContext;
        final String val$appUserAgentStr;

        GetPlayReadyRunnable(PVPlayReadyUtilityBase base, Context context, String s) {
            utility = base;
            val$aContext = context;
            val$appUserAgentStr = s;
        }

        @Override
        public void run() {
            Log.d("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - Spawned a new thread ");
            // Stored from inside the thread, so TimerRunnable sees null until this line has run.
            utility.mgetPlayreadyThread = Thread.currentThread();
            // May return -2 when the timer interrupted this thread before Provision started.
            int status = utility.getPlayReady(val$aContext, val$appUserAgentStr);
            // A cancelled download sends nothing because the timer posts the timeout message
            // itself.
            if (status == -2) {
                Log.e("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - the thread is cancelled");
                return;
            }
            // A timer that ended without being interrupted by this thread has already posted the timeout.
            if (utility.mTimerThread != null && !utility.mTimerThread.isAlive()) {
                Log.e("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - timeout already reported");
                return;
            }
            if (utility.mTimerThread != null && utility.mTimerThread.isAlive()) {
                Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - interrupt the timer thread");
                // The interrupt wakes the timer from its sleep, and it then returns without
                // posting a timeout.
                utility.mTimerThread.interrupt();
                try {
                    Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - waiting for the timer thread's completion");
                    // Waiting for the timer to exit ensures only one of the two messages reaches
                    // the handler.
                    utility.mTimerThread.join();
                    Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - waiting's done");
                } catch (InterruptedException interruptedexception) {
                    // Our own wait was interrupted; the timer is interrupted again so it still
                    // exits without posting.
                    if (utility.mTimerThread != null && utility.mTimerThread.isAlive()) {
                        utility.mTimerThread.interrupt();
                    }
                    Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - the download completes at the same time as timeout, count as success");
                }
            }
            try {
                Message message = utility.mHandler.obtainMessage();
                // The value 100 is what CreateAsyncHandler checks for a finished download.
                message.what = 100;
                // The command id is 0 and the Context stands in the context slot; only the status
                // is read by the handler.
                CBInfo cbinfo = new CBInfo(status, 0, val$aContext, null);
                message.obj = cbinfo;
                utility.mHandler.sendMessage(message);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.v("PVPlayReadyUtilityBase", (new StringBuilder()).append("Sendmessage Exception!!!!!!!!!!!!!").append(exception).toString());
            }
        }
    }

    /**
     * Sleeps for the CreateAsync timeout and, if still running after it, stops the download and
     * posts a timeout message with what 101 and status -11. An interrupt during the sleep or the
     * join means the download finished first, and the timer exits silently.
     */
    static class TimerRunnable
        implements Runnable {

        final PVPlayReadyUtilityBase utility;
        final int val$aTimeout;
        final Context val$aContext;

        TimerRunnable(PVPlayReadyUtilityBase base, int i, Context context) {
            utility = base;
            val$aTimeout = i;
            val$aContext = context;
        }

        @Override
        public void run() {
            try {
                // Stored again from inside the thread, matching the value timerInThread already
                // set.
                utility.mTimerThread = Thread.currentThread();
                // A negative timeout skips the sleep, so the timeout path runs at once; 5000
                // sleeps five seconds.
                if (val$aTimeout >= 0) {
                    Thread.sleep(val$aTimeout);
                }
            } catch (InterruptedException interruptedexception) {
                // GetPlayReadyRunnable interrupts this sleep when the download ends first, and
                // then posts the done message itself.
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - the thread is interrupted, i.e. the download thread completes before timeout.");
                return;
            }
            // If the download thread has not yet stored itself or has already ended, nothing is
            // cancelled and the timeout is still posted.
            if (utility.mgetPlayreadyThread != null && utility.mgetPlayreadyThread.isAlive()) {
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - interrupt the download thread");
                // The interrupt makes getPlayReady return -2 if Provision has not yet started.
                utility.mgetPlayreadyThread.interrupt();
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - cancel the download");
                // Stops a Provision call that is already running, using the object getPlayReady
                // stored for this purpose.
                utility.cancelPlayReadyDownload(utility.mProvisioningObject);
                try {
                    Log.v("PVPlayReadyUtilityBase", "timerInThread: - waiting for the download thread's completion");
                    // Waiting for the download thread stops it from also posting a done message.
                    utility.mgetPlayreadyThread.join();
                    Log.v("PVPlayReadyUtilityBase", "timerInThread: - waiting's done");
                } catch (InterruptedException interruptedexception1) {
                    // The download thread finished its own join on this thread and interrupted us;
                    // it owns the result message.
                    Log.v("PVPlayReadyUtilityBase", "timerInThread: - the download thread completes, cancel timer and quit");
                    return;
                }
            }
            try {
                Message message = utility.mHandler.obtainMessage();
                message.what = 101;
                // -11 is the status that CreateAsyncHandler passes to the observer on timeout, the
                // same code InitSync uses for its own timeout.
                CBInfo cbinfo = new CBInfo(-11, 0, val$aContext, null);
                message.obj = cbinfo;
                utility.mHandler.sendMessage(message);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.v("PVPlayReadyUtilityBase", (new StringBuilder()).append("Sendmessage Exception in timeout !!!").append(exception).toString());
            }
        }
    }

    /**
     * Plain holder for one callback's status, command id, context and bundle, carried in
     * Message.obj from postEvent and the CreateAsync threads to the handlers.
     */
    static class CBInfo {

        public int mStatus;
        public int mCommandId;
        public Object mContext;
        public Bundle mBundle;

        public CBInfo(int aStatus, int aCommandId, Object aContext,
                Bundle aBundle) {
            mStatus = aStatus;
            mCommandId = aCommandId;
            mContext = aContext;
            mBundle = aBundle;
        }
    }

    /**
     * Handler on the looper chosen in the constructor; every message it gets carries a CBInfo,
     * replayed to ErrorCallback on that looper's thread.
     */
    static class EventHandler extends Handler
    {
        final PVPlayReadyUtilityBase utility;
        private PVPlayReadyUtilityBase mPRUtil;

        /**
         * Both instance arguments are the same object when built by the constructor.
         */
        public EventHandler(PVPlayReadyUtilityBase base, PVPlayReadyUtilityBase pru_obj, Looper looper) {
            super(looper);
            utility = base;
            mPRUtil = pru_obj;
        }

        @Override
        public void handleMessage(Message msg) {
           Log.d("PVPlayReadyUtilityBase","handleMessage() in");
           if(msg == null)
           {
               Log.e("PVPlayReadyUtilityBase","msg == null");
           }
           else
           {
               // Assumes every message holds a CBInfo, as postEvent builds them.
               CBInfo cbInfo = (CBInfo)msg.obj;
               // mPRUtil is the owning instance, so the callback goes through that instance's
               // mObserverMap.
               mPRUtil.ErrorCallback(cbInfo.mStatus, cbInfo.mCommandId, cbInfo.mContext, cbInfo.mBundle);
           }
        }
    };

    public interface PVInterface
    {
       public abstract void addRef();
       public abstract void removeRef();
       public abstract boolean queryInterface(QueryInterfaceParams ifparam);
    }

    /**
     * Carries the identifier to look up in uuidIn and gets the found interface back in ifaceOut.
     */
    public static class QueryInterfaceParams
    {
       public byte[] uuidIn;
       public PVInterface ifaceOut;

       public QueryInterfaceParams(PVUuid uuid) {
          // Convert PVUuid to uuidIn byte[]; a null uuid gives all zero bytes.
          if (uuid == null)
          {
             uuidIn = new byte[PVUuid.sizeInByte()];
             for (int i = 0; i < uuidIn.length; ++i)
             {
                uuidIn[i] = 0;
             }
          }
          else
          {
             uuidIn = uuid.toByteArray();
          }
       }
    }

    // Holds the session id and caller context of a command, relayed back through ErrorCallback
    static class SessionContext
    {

        /**
         * Fields are fixed at construction; ErrorCallback reads only the session id and the
         * Parcel.
         */
        final PVPlayReadyUtilityBase utility;
        private int mSessionId;
        private Parcel mContext;

        public SessionContext(PVPlayReadyUtilityBase base, int sessionId, Parcel context) {
            utility = base;
            mSessionId = sessionId;
            mContext = context;
        }

        public Parcel getContext() {
            return mContext;
        }

        public int getSessionId() {
            return mSessionId;
        }
    }
}
