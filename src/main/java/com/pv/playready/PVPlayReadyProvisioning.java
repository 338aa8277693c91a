/*
 * Provisions PlayReady material for the app: Provision picks a server URL and zip names for the
 * mode, then downloadAndExtract either unpacks an embedded zip or posts a form request, streams
 * the reply into a zip file and extracts it into the app_pv folder. A buildversion file in that
 * folder, written after each successful extraction, gates this work, so it repeats only when the
 * stored version differs from BUILD_VERSION. postRequest and receive share mResponse and must run
 * in that order. cancelDownload may run on another thread; it sets mCancelled and aborts the
 * in-flight mPost under mPostLock.
 */
package com.pv.playready;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PVPlayReadyProvisioning {

	private final static String TAG                   = "PVPlayReadyProvisioning";
	/**
	 * Written to the buildversion file after success; comparing it with the stored value decides
	 * whether provisioning runs again. It is also sent as sdk_version and passed to the native
	 * challenge generator.
	 */
	private final static String BUILD_VERSION         = "FSP_1.538.0.0_RC.3531762.BOM12";

	private final static String MODE_NO_PROVISIONING      = "MODE_NO_PROVISIONING";
	private final static String MODE_DOWNLOAD_LIB         = "MODE_DOWNLOAD_LIB";
	private final static String MODE_DOWNLOAD_CERTS       = "MODE_DOWNLOAD_CERTS";
	private final static String MODE_SERVER_ACTIVATION    = "MODE_SERVER_ACTIVATION";

	private final static String mEmbedZip_downloadCerts     = "pvprovisioningdownload.zip";
	private final static String mDownloadZip_downloadCerts  = "playready_provisioning.zip";
	private final static String mEmbedZip_downloadLib       = "pvdownload.zip";
	private final static String mDownloadZip_downloadLib    = "playready_download.zip";
	private final static String mAppFolderName        = "app_pv";

	/* production server for provisioning */
	private final static String mServerUrl_downloadCerts_prod           = "https://assets.drm-service.example/pcs/PlayreadyProvisioning";

	/* staging server for provisioning */
	private final static String mServerUrl_downloadCerts_staging        = "https://staging.drm-service.example/pcs/PlayreadyProvisioning";

	/* server for the library download */
	private final static String mServerUrl_downloadLib                  = "https://download.drm-service.example/pcs/PlayreadyDownload";

	/**
	 * Set by Provision; selects the request fields in postRequest and the extraction method in
	 * ExtractDownloadedDll.
	 */
	private String mCurrentMode    = "";
	private String mDownloadZip;
	private String mEmbedZip;
	/**
	 * Absolute path of the working folder, set at the start of downloadAndExtract; receive and the
	 * extraction code write their files into it.
	 */
	private String mLocation       = "";
	private String mServerUrl;
	/**
	 * Static, so every instance shares it and it holds the value from the most recent Provision
	 * call.
	 */
	private static String mAppProfileId   = "";

	/**
	 * Written by postRequest, then read by receive for the body and by downloadAndExtract for the
	 * status line put into errorMsg.
	 */
	private HttpResponse mResponse = null;
	/**
	 * The request now executing, guarded by mPostLock so cancelDownload can abort it from another
	 * thread.
	 */
	private HttpPost mPost     = null;
	private Object mPostLock   = new Object();
	/**
	 * Volatile because cancelDownload sets it from another thread; the download loop and receive
	 * poll it between steps.
	 */
	private volatile boolean mCancelled = false;

	private String mUserAgent      = ""; //User Agent field

	/**
	 * Returns true when the stored build version differs from BUILD_VERSION. readBuildVersion
	 * swallows I/O errors and yields an empty string, so a missing file counts as different; only
	 * other exceptions reach the catch and give false.
	 */
	private boolean IsBuildVersionDifferent(Context context)
	{

		String readMsg = "";

		try {
			File buildVersion = new File(getWorkingFolder(context), "buildversion");
			readMsg = readBuildVersion(buildVersion);
			Log.d(TAG, "IsBuildVersionDifferent Previous build version:" + readMsg);
		} catch (Exception e) {
			Log.e(TAG, "IsBuildVersionDifferent - file could not be read. May not be present. "+e.getMessage());
			return false;
		}

		Log.d(TAG, "IsBuildVersionDifferent Current build version:" + BUILD_VERSION);

		return (readMsg == null || !BUILD_VERSION.equals(readMsg));
	}

	/**
	 * Builds the header from the product name, the Android release, then brand, model,
	 * manufacturer, board, device, display and product from Build, for example "MyApp android/13
	 * (brand; model; ...)"; postRequest calls it before each post.
	 */
	private void composeUserAgentString(String productName){

        mUserAgent = String.format("%1$s android/%2$s (%3$s; %4$s; %5$s; %6$s; %7$s; %8$s; %9$s)",
        		productName,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                android.os.Build.MANUFACTURER,
                android.os.Build.BOARD,
                android.os.Build.DEVICE,
                android.os.Build.DISPLAY,
                android.os.Build.PRODUCT);

	}

	/**
	 * Returns 1 on success, -2 on cancellation, -1 on an unexpected exception, or the last failing
	 * code from postRequest, receive or extraction. An embedded zip, when present, is used instead
	 * of the network.
	 */
	private int downloadAndExtract(Context context, String product, StringBuilder errorMsg)
	{

		int httpResponseCode = 1;
		int downloadRetryCount = 0;

		// Must run first, because receive and ExtractDownloadedDll resolve their files against
		// mLocation.
		setLocation(getWorkingFolder(context).getAbsolutePath());

		try {
			/* check the availability of zip file in the app package */
			File zipfile = new File(getLocation(), mEmbedZip);
			if (zipfile.exists())
			{
				/* extract the zip from the package only if the build version changed */
				if ( IsBuildVersionDifferent(context) )
				{
					Log.d(TAG, "downloadAndExtract() - Extracting the zip file from the package");
					// mCurrentMode decides whether this goes through native gzip or ZipFile, so
					// Provision must set the mode before calling here.
					httpResponseCode = ExtractDownloadedDll(zipfile);
					if (httpResponseCode == 1) {
						writeBuildVersion(context);
						// The embedded zip is deleted after a successful extraction, so it is
						// unpacked at most once.
						zipfile.delete();
					}
				}
				else
				{
					Log.d(TAG, "downloadAndExtract() - Not extracting the zip file.");
				}
				// Whenever the embedded zip exists the server is never contacted; with an
				// unchanged version the result stays 1.
				return httpResponseCode;
			}

			// Example: with no stored version file the stored value is empty, so this is true and
			// the download runs.
			if ( IsBuildVersionDifferent(context) )
			{
				/* download and extract */
				do
				{
					/* check if the activation is canceled in between */
					if (mCancelled) {
						Log.d(TAG, "downloadAndExtract() - the thread is cancelled before " +
								"connecting to the server, error out");
						httpResponseCode = -2;
						break;
					}
					long startTime = System.currentTimeMillis();

					/* send a post request to the server URL */
					httpResponseCode = postRequest(context, product);
					if (httpResponseCode < 0) {
						Log.e(TAG,"downloadAndExtract() - sending POST request failed with error "+
								httpResponseCode);
						// Example: two posts failing with -43 raise the count to 2; if the third
						// attempt extracts with 1 the loop ends in success, while a third failure
						// makes the count 3 and stops it.
						downloadRetryCount++;
						// continue in a do-while goes to the loop condition, so a -2 from an
						// aborted post ends the loop there while other failures retry.
						continue;
					}

					/* check if the activation is canceled in between */
					if (mCancelled) {
						Log.d(TAG, "downloadAndExtract() - the thread is cancelled before " +
								"receiving the data, error out");
						httpResponseCode = -2;
						break;
					}

					/* get the zip file from server */
					httpResponseCode = receive();
					if (httpResponseCode < 0) {
						Log.e(TAG,"downloadAndExtract() - sending receive failed with error "+
								httpResponseCode);
						downloadRetryCount++;
						continue;
					}

					/* check if the activation is cancelled in between */
					if (mCancelled) {
						Log.d(TAG, "downloadAndExtract() - the thread is cancelled before " +
								 "extracting the file, error out");
						httpResponseCode = -2;
						break;
					}

					/* extract the downloaded files */
					long endTime = System.currentTimeMillis();
					long totalTime = endTime - startTime;
					Log.d(TAG,"Time taken for download -  " + totalTime + " msecs" );

					// Reassigned so the success branch below deletes the downloaded zip rather
					// than the absent embedded one.
					zipfile = new File(mLocation, mDownloadZip);
					httpResponseCode = ExtractDownloadedDll(zipfile);
					if (httpResponseCode < 0) {
						Log.e(TAG, "downloadAndExtract() - Extraction failed!!! Retry download " +
								"Error = "+ httpResponseCode);
						downloadRetryCount++;
					}

					/* stop on success, on cancellation or after three failures */
				} while (httpResponseCode != 1 && httpResponseCode != -2 && downloadRetryCount < 3);

				/* reset the post request object */
				synchronized (mPostLock) {
					// Cleared under the lock so a later cancelDownload finds no finished request
					// to abort.
					mPost = null;
				}

				// Reset so the next call does not start out already cancelled.
				mCancelled = false;

				/* if the download/extraction is successful write the build version */
				if (httpResponseCode == 1)
				{
					Log.v(TAG, "downloadAndExtract() succeeded download/extraction");
					zipfile.delete();
					writeBuildVersion(context);
				} else if (httpResponseCode == -2)
				{
					Log.d(TAG, "downloadAndExtract() - download/extraction is cancelled");
				} else
				{
					Log.e(TAG, "downloadAndExtract() - failed download/extraction " +
							httpResponseCode);
					if (mResponse != null) {
						// Status line of the most recent response, if any post received one;
						// otherwise errorMsg stays as given.
						errorMsg.append(mResponse.getStatusLine().toString());
					}
				}
			}
			else {
				// build version check passed. Not downloading
				Log.d(TAG, "Build version check passed, not downloading");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"downloadAndExtract() exception: " + e.toString());
			httpResponseCode = -1;
		}

		Log.d(TAG, "downloadAndExtract Done!!!");
		return httpResponseCode;
	}

	private String getLocation() {
		return mLocation;
	}

	private static String getUniqueString() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The app_pv folder sits beside the app's files directory, inside the app data directory; it
	 * holds buildversion, INSTALLATION and the zips.
	 */
	private File getWorkingFolder(Context context) {
		File appFolder = new File(context.getFilesDir().getParentFile(), mAppFolderName);

		return appFolder;
	}

	/**
	 * Fills challengeParams[0] with keys and values alternating, joined by "_:_"; postRequest does
	 * not check its int result.
	 */
	private native int nativeGenerateChallengeParams(String build_version, String device_id,
			String app_profile_id, String[] challengeParams);
	/**
	 * Returns 1 on success; ExtractDownloadedDll passes any other value straight back.
	 */
	private native int nativeExtractGzip (String zipPath);

	/**
	 * Builds form fields for the current mode, posts them with a composed User-Agent and stores
	 * the reply in mResponse. Returns 1 for HTTP 200, -301 for another status, -302 for a protocol
	 * error, -43 for unknown host or I/O failure, -2 when the I/O failure followed cancellation,
	 * -5 for an encoding error, -1 otherwise or for an unknown mode.
	 */
	private int postRequest(Context context, String product) {
		Log.d(TAG,"In postRequest()");

		// Create a new HttpClient and Post Header
		DefaultHttpClient client = new DefaultHttpClient();
		String clientId = getUniqueString();

		// challengeParams should be able to contain array of string values
		String [] challengeParams = new String[30];
		int httpResponseCode = 1;

		try {
			// Request parameters as key value pairs
			HashMap<String, String> requestParams = new HashMap<String, String>();

			String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String hashed_device_id;

			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(device_id.getBytes());
				byte[] digest   = m.digest();
				BigInteger bigInt = new BigInteger(1, digest);
				// Signum 1 keeps the number positive and toString(16) drops leading zeros, so a
				// digest starting with byte 0x0a yields text starting "a" and shorter than 32
				// characters.
				hashed_device_id = bigInt.toString(16);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			if (mCurrentMode.equals(MODE_DOWNLOAD_LIB)) {

				requestParams.put("sdk_version", BUILD_VERSION);

				File installation = new File(getWorkingFolder(context), "INSTALLATION");
				try {
					// In this mode the random UUID is replaced by the contents of the INSTALLATION
					// file.
					clientId = readInstallationFile(installation);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				requestParams.put("installation_id", clientId);
				requestParams.put("android_id", hashed_device_id);
				requestParams.put("app_profile_id", mAppProfileId);

			} else if (mCurrentMode.equals(MODE_DOWNLOAD_CERTS)) {
				Log.d(TAG, "In postRequest() - native gen chlg params");

				nativeGenerateChallengeParams(BUILD_VERSION,
						device_id, mAppProfileId, challengeParams);

				// Example: "k1_:_v1_:_k2_:_v2" splits into four items, giving k1=v1 and k2=v2; the
				// loop reads each key together with the value after it.
				String[] paramKeyPairs = challengeParams[0].split("_:_");
				Log.d(TAG, "native gen chlg params returned with " + paramKeyPairs.length + " params");

				//even no:: keys :: odd no values
				for (int paramCounter=0; paramCounter < paramKeyPairs.length; paramCounter += 2) {
					Log.d(TAG, "Received - param " + paramKeyPairs[paramCounter] + " value " + paramKeyPairs[paramCounter + 1]);
					requestParams.put(paramKeyPairs[paramCounter], paramKeyPairs[paramCounter + 1]);
				}

			} else {
				return -1;
			}

			// Convert request params to list of name-value pair
			List<NameValuePair> inputList = new ArrayList<NameValuePair>();
			// HashMap iteration order is unspecified, so the order of fields in the body can vary
			// between runs.
			for (Map.Entry<String, String> entry : requestParams.entrySet()) {
				inputList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Post Request
			HttpPost post = new HttpPost(mServerUrl);
			composeUserAgentString(product);
			Log.d(TAG, "postRequest::UserAgent is: " + mUserAgent);
			post.setHeader("User-Agent", mUserAgent);
			post.setEntity(new UrlEncodedFormEntity(inputList, "UTF-8"));

			// Execute HTTP Post Request
			try {
				synchronized (mPostLock) {
					// Published before execute so cancelDownload can abort it; abort makes execute
					// throw an IOException, reported as -2 when mCancelled is set.
					mPost = post;
				}

				mResponse = client.execute(post);
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					httpResponseCode = 1;
				} else {
					httpResponseCode = -301;
				}
				Log.d(TAG, "postRequest() - HTTP Response Status Line = " + mResponse.getStatusLine().toString());
				Log.d(TAG, "postRequest() - Sent HTTP request and got Response Status = " + httpResponseCode);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e(TAG, "postRequest() - httpclient exceute failed... ClientProtocolExc");
				httpResponseCode = -302;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.e(TAG, "postRequest() - httpclient exceute failed... UnknownHostException");
				httpResponseCode = -43;
			} catch (IOException e) {
				if (mCancelled) {
					Log.d(TAG, "postRequest() - the http connection is cancelled");
					httpResponseCode = -2;
				} else {
					e.printStackTrace();
					Log.e(TAG, "postRequest() - httpclient exceute failed... IOException");
					httpResponseCode = -43;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"postRequest() - httpclient exceute failed... Exception");
				httpResponseCode = -1;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "httpclient exception!!! - java.io.UnsupportedEncodingException!" );
			httpResponseCode = -5;
		}
		return httpResponseCode;
	}

	/**
	 * Reads one writeUTF record, a two-byte length followed by modified UTF-8, matching
	 * writeBuildVersion; returns an empty string on any I/O error.
	 */
	private String readBuildVersion(File installation) {
		String buildVersion = "";

		try {
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			try {
				buildVersion = f.readUTF();
			} finally {
				f.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "readBuildVersion failed: " + e.getMessage());
		}

		return buildVersion;
	}

	/**
	 * Reads the whole file as raw bytes and decodes them with the platform default charset.
	 */
	private String readInstallationFile(File installation) {
		RandomAccessFile f = null;
		int installation_id_len = 0;
		byte[] dat = null;
		try {
			f = new RandomAccessFile(installation, "r");
			installation_id_len = (int)f.length();

			dat = new byte[installation_id_len];
			f.readFully(dat);
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "read installation id failed: " + e.getMessage());
		}

		String id = new String(dat);
		return id;
	}

	private void setLocation(final String location) {
		mLocation = location;
	}

	private void writeBuildVersion(Context context) {
		try {
			File buildVersion = new File(getWorkingFolder(context), "buildversion");
			// Deleting first matters because opening in "rw" mode keeps an existing file's length,
			// so bytes beyond the new record could otherwise remain.
			if (buildVersion.exists()){
				boolean res = buildVersion.delete();
				if (res){
					Log.d(TAG, "writeBuildVersion:  Existing build version file deleted");
				}
				else{
					Log.d(TAG, "writeBuildVersion:  Error in deleting build version file");
				}
			}
			else{
				Log.d(TAG, "writeBuildVersion:  Build version file ... does not exist ?");
			}
			RandomAccessFile f = new RandomAccessFile(buildVersion, "rw");
			f.writeUTF(BUILD_VERSION);
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "writeBuildVersion failed: " + e.getMessage());
		}
	}

	/**
	 * Returns 1 on success, -1 on an exception, or the native gzip result when that is not 1. A
	 * null source means the downloaded zip in mLocation.
	 */
	public int ExtractDownloadedDll(File sourceFile)
	{
		int httpResponse = 1;
		ZipFile zip = null;
		try {
			File downloadedZip = sourceFile;
			if(downloadedZip == null) {
				Log.d(TAG, "ExtractDownloadedDl :unzip the downloaded zip");
				downloadedZip = new File(mLocation, mDownloadZip);
			}else {
				Log.d(TAG, "ExtractDownloadedDll :unzip the available zip");
			}
			long startTime = System.currentTimeMillis();
			if (mCurrentMode.equals(MODE_DOWNLOAD_CERTS)) {
				// Using gzip to extract files
				httpResponse = nativeExtractGzip(downloadedZip.getCanonicalPath());
				if (1 == httpResponse) {
					// Operation is done successfully
				} else {
					return httpResponse;
				}
			}
			else {
				/* entries are written flat into the location, dropping their folders */
				zip = new ZipFile(downloadedZip);

				Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

				// Process each entry
				while (zipFileEntries.hasMoreElements()) {
					ZipEntry entry = zipFileEntries.nextElement();
					String currentEntry = entry.getName();
					File destFile = new File(getLocation(), currentEntry);
					// Example: entry "dir/lib.so" is written to mLocation/lib.so, and entries
					// sharing a base name overwrite each other in enumeration order.
					File dipFile = new File(getLocation(), destFile.getName());

					// Directory entries need no work because no subfolders are ever created.
					if (entry.isDirectory()) {
					} else {
						// Process a file

						InputStream inputZipStream = zip.getInputStream(entry);

						BufferedInputStream inputBufferedStream = new BufferedInputStream(inputZipStream);

						byte[] bytesRead = new byte[2048];

						FileOutputStream fileOutputStream = new FileOutputStream(dipFile);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 2048);
						int currentByte;

						try {
							// Read and write until last byte is encountered
							while ((currentByte = inputBufferedStream.read(bytesRead, 0, 2048)) != -1) {
								bufferedOutputStream.write(bytesRead, 0, currentByte);
							}
							bufferedOutputStream.flush();
						} finally {
							bufferedOutputStream.close();

							inputBufferedStream.close();

							fileOutputStream.close();
						}

					}
				}
			}
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			Log.d(TAG,"Time taken for unzipping -  " + totalTime + " msecs" );
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "ExtractDownloadedDll...exception", ex);
			return -1;
		} finally {
			// On the gzip path zip stays null, so it is closed only when a ZipFile was opened.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {}
			}
		}
		Log.d(TAG, "ExtractDownloadedDll :Extraction done successfully!");
		return 1;
	}

	/**
	 * Returns the result of IsBuildVersionDifferent; true means a Provision call would extract or
	 * download again.
	 */
	public boolean IsActivationRequired(Context context)
	{
		if (MODE_DOWNLOAD_CERTS.equals(MODE_DOWNLOAD_LIB) ||
				MODE_DOWNLOAD_CERTS.equals(MODE_DOWNLOAD_CERTS) ) {
			return IsBuildVersionDifferent(context);
		}

		return false;
	}

	/*
	 * Provision() -- returns
	 *
	 *	MODE_NO_PROVISIONING:   1
	 *	MODE_DOWNLOAD_LIB / MODE_DOWNLOAD_CERTS (certs extracted with gzip):
	 *  	SUCCESS :   1
	 *  	FAILURE :   a negative error code
	 *	In case of failure, if httpStatus line is available store in errorMsg Else return errorMsg as blank
	 */

	public int Provision(Context context, String product, String appProfileId, StringBuilder errorMsg ) {
		// Stays -64 when downloadAndExtract throws.
		int r = -64;

        // The mode is set to certificate download here, so the branch below picks the production
        // certificate URL and zip names.
        mCurrentMode = MODE_DOWNLOAD_CERTS;
        mAppProfileId = appProfileId;

        // Depending on the mode, we decide ....
		if (!mCurrentMode.equals(MODE_DOWNLOAD_LIB) &&
				!mCurrentMode.equals(MODE_DOWNLOAD_CERTS)) {
			if (mCurrentMode.equals(MODE_SERVER_ACTIVATION) ||
					mCurrentMode.equals(MODE_NO_PROVISIONING)	) {
				Log.d(TAG, "Provision :Provisioning mode is " +
						mCurrentMode + ". Nothing to be done.");
				r = 1;
			} else {
				mCurrentMode = ""; /* Autodetect failed, set to empty. */
				Log.e(TAG, "Provision :Unknown Provisioning mode "
						+ MODE_DOWNLOAD_CERTS + ". Returning error");
			}

		} else {
			// DOWNLOAD_CERTS or DOWNLOAD avaialable
            Log.d(TAG, "Provision :Provisioning mode is " + mCurrentMode);

            if (mCurrentMode.equals(MODE_DOWNLOAD_LIB)) {
                mServerUrl = mServerUrl_downloadLib;
                mDownloadZip = mDownloadZip_downloadLib;
                mEmbedZip = mEmbedZip_downloadLib;
            } else {
                Log.d(TAG, "Provision :Use Production Server");
                mServerUrl = mServerUrl_downloadCerts_prod;
                mDownloadZip = mDownloadZip_downloadCerts;
                mEmbedZip = mEmbedZip_downloadCerts;

            }

			try {
				r = downloadAndExtract(context, product, errorMsg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"Provision :Exception while calling downloadAndExtract()");
			}
		}

		return r;
	}

	/**
	 * Can be called from another thread: it sets mCancelled once and, under mPostLock, aborts any
	 * request postRequest has published; calls made while already cancelled do nothing.
	 */
	public void cancelDownload()
	{
		if (!mCancelled) {
			mCancelled = true;
			synchronized (mPostLock) {
				if (mPost != null) {
					mPost.abort();
				}
			}
		}
	}

	/**
	 * Streams mResponse's body into mLocation/mDownloadZip in 20 KiB chunks and needs a successful
	 * postRequest first. Returns 1 when the stream ends, -2 when cancelled (checked before each
	 * read or as the cause of an exception), -43 for other failures.
	 */
	public int receive(){
		InputStream inputStream = null;
		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;
		int retValue = 1;

		try {

			// Get the binary stream
			inputStream = mResponse.getEntity().getContent();

			String outputFileName = mLocation + File.separator + mDownloadZip;


			fileOut = new FileOutputStream(outputFileName);
			bufOut = new BufferedOutputStream(fileOut, 20*1024);


			Log.d(TAG, "receive() - reading the bytes to output file!");
			int bytesRead = 0;
			byte[] strbytes = new byte[20*1024];
			for (;;) {
				if (mCancelled) {
					break;
				}
				bytesRead = inputStream.read(strbytes);
				if (bytesRead == -1) {
					break;
				}
				bufOut.write(strbytes , 0, bytesRead);
			}

			if (mCancelled) {
				Log.d(TAG, "receive() - cancelled");
				retValue = -2;
			} else {
				Log.d(TAG, "receive() - done");
				retValue = 1;
			}
		}  catch(Exception e) {
			if (mCancelled) {
				Log.d(TAG, "receive() - exception due to cancellation");
				retValue = -2;
			} else {
				e.printStackTrace();
				Log.e(TAG, "receive()... Exception in receiving downloaded file from server!");
				retValue = -43;
			}
		}
		finally {
			try {
				// streams stay null when opening them failed
				if (inputStream != null) {
					inputStream.close();
				}
				if (bufOut != null) {
					// Flushing before close writes any buffered tail of the zip to the file.
					bufOut.flush();
					bufOut.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {}
		}
		return retValue;
	}
}
