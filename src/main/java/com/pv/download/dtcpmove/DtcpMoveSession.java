package com.pv.download.dtcpmove;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.net.URI;

/**
 * An object that can download an item as a DTCPMOVE.
 * This object uses the DMS SDKs DTCPMOVE feature.
 */
public class DtcpMoveSession
{
	private static final int STATUS_OK = 0;
	private static final int STATUS_COMPLETED = 1;
	private static final int STATUS_FAILED = 2;
	private static final int DTCP_MOVE = 1;
	private static final int DTCP_COPY = 2;

	/**
	 * Stays -1 until the native init hands out a session id. Until then, the start, status and
	 * cancel wrappers return 0 without calling native code.
	 */
	private int sessionId = -1;
	private long fileSize;
	private long received;
	private String key;
	private String deviceName;
	private String bookmark;
	private String protocolInfo;
	private String targetDest;
	private String targetName;
	private String finalBookmark;
	private int status;
	/**
	 * Native context created in init and kept open for the whole download. Only the finish step
	 * run by start releases it.
	 */
	private int context;

	/**
	 * @param bookmark DLNA bookmark of the item to download
	 */
	public DtcpMoveSession(String bookmark)
	{
		this.bookmark = bookmark;
		// The bookmark also serves as the id and the display name, through getId and getName.
		this.key = bookmark;
		// -1 means the size is not known yet. update replaces it with the size reported by the
		// native status call.
		fileSize = -1;
	}

	/**
	 * Initialize the DTCP MOVE session for the item.
	 * @return <code>true</code> if the session was initialized successfully
	 */
	public boolean init()
	{
		// Native calls report success as 0.
		return tmDmscpDtcpMoveDownloadInit(bookmark) == 0;
	}

	/**
	 * Download an object from a remote device. This is an interruptable method that might take an
	 * arbitrary amount of time. Use the <code>update</code> method locally or on another thread to update
	 * the download status.
	 * @return <code>true</code> if the object was downloaded successfully
	 */
	public boolean start()
	{
		// Blocks until the transfer ends or is canceled. Without a session id this returns 0, so
		// start reports true.
		int res = tmDmscpDtcpMoveDownloadStart(sessionId);
		// make sure we call DtcpMoveDownloadFinish, even if we canceled
		tmDmscpDtcpMoveDownloadFinish(sessionId);
		// Only the start result counts. The finish result is ignored, though finish also releases
		// the native context.
		return res == 0;
	}

	/**
	 * Cancel an ongoing download operation. Use this locally or on another thread to cancel a
	 * download operation running in another thread.
	 */
	public void cancel()
	{
		tmDmscpDtcpMoveDownloadCancel(sessionId);
	}

	/**
	 * Update the download size, position and status.
	 * @return <code>true</code> if the status was retrieved successfully
	 */
	public boolean update()
	{
		// On success, fileSize, received and status are refreshed. A failed native status call
		// sets status to failed and returns false.
		return tmDmscpDtcpMoveDownloadStatus(sessionId) == 0;
	}

	/**
	 * @return the key associated with this download
	 */
	public String getId()
	{
		return key;
	}

	/**
	 * @return always {@code null}
	 */
	public URI getSource()
	{
		return null;
	}

	/**
	 * @return the name of the source device
	 */
	public String getSourceDevice()
	{
		return deviceName;
	}

	/**
	 * @return returns {@code "application/octet-stream"} for DTCPMOVE downloads
	 */
	public String getContentType()
	{
		return "application/octet-stream";
	}

	/**
	 * @return the size of the download, or -1 if not known
	 */
	public long getDownloadSize()
	{
		return fileSize;
	}

	/**
	 * @return the download status: 0 ok, 1 completed, 2 failed
	 */
	public int getDownloadStatus()
	{
		return status;
	}


	/**
	 * @return the position reached by the download
	 */
	public long getDownloadPosition()
	{
		return received;
	}

	/**
	 * @return a human readable descriptions of the download
	 */
	public String getName()
	{
		return key;
	}

	/**
	 * @return target file path/name
	 */
	public String getTargetDest() {
		return targetDest;
	}

	/**
	 * @return target file name
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * @return Final bookmark of the target download file
	 */
	public String getFinalBookmark() {
		// The result is computed once and cached. While targetName is null nothing is cached, so
		// each call searches again.
		if( finalBookmark == null) {
			// Looks in the local folder titled "dlna" below the video albums.
			String secure = getSecureFolderBookmark("dlna");
			if( targetName != null) {
				String name = targetName;

				int idx = name.indexOf(".");
				if( idx >= 0) {
					name = name.substring(0, idx);
				}
				finalBookmark = getPersistentBookmark(secure, name);
			}
		}
		return finalBookmark;
	}

	/**
	 * @return DLNA bookmark
	 */
	public String getBookmark() {
		return bookmark;
	}

	/**
	 * Resolve the bookmark of the target file
	 * @param targetFileName
	 * @return Bookmark of the target file or {@code null} on failure
	 */
	public static String resolveTargetBookmark(String targetFileName) {
		String bookmark = null;

		if( targetFileName == null)
			return bookmark;

		String secure = getSecureFolderBookmark("dlna");
		bookmark = getPersistentBookmark(secure, targetFileName);

		return bookmark;
	}


	/**
	 * Delete a Object
	 * @param bookmark
	 * @return true  if successful
	 */
	public static boolean deleteObject(String bookmark) {
		boolean res = false;

		if( bookmark == null)
			return res;

		// This fresh native context serves only this deletion. It is deleted on every path,
		// including when a step before the delete failed.
		tm_int32_class_j contextObj = new tm_int32_class_j(0);

		int ret = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);

		// Each step runs only if the one before returned 0. The first nonzero code skips the rest.
		if( ret == 0)
			ret = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, bookmark);

		if( ret == 0)
			ret = tm_dms_cp_j.tm_dmscp_delete_object_jni(contextObj.Value);

		if( ret == 0)
			res = true;

		tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
		return res;
	}

	/**
	 * @return the protocol info field
	 */
	private String getProtocolInfo(tm_int32_class_j contextObj) {
		// Accepts only a resource that allows DTCP move or copy and whose URI contains
		// "quality=mobile"; the first such resource wins. If eligible resources exist but none is
		// a mobile one, null is returned. If none is eligible, or the count cannot be read, the
		// current protocolInfo field is returned.
		tm_string_class_j propValue = new tm_string_class_j("");

		// get the number of resources
		int ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource.Count", 0, 0, propValue);

		if (ret == 0) {
			int res = -1;
			int count = 0;
			Boolean resFound = false;

			try {
				// A count that is not a number gives null.
				count = Integer.parseInt(propValue.Value);
			} catch(NumberFormatException nfe) {
				return null;
			}

			// find the best resource
			for(int i = 0; i < count; ++i) {
				// A flag counts as set only when the property reads exactly "1". A failed read
				// leaves it false.
				Boolean canMove = false;
				tm_string_class_j canMoveValue = new tm_string_class_j("");
				ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "DtcpCanMove", i, 0, canMoveValue);
				if( ret == 0)
					canMove = canMoveValue.Value.equals("1");

				Boolean canCopy = false;
				tm_string_class_j canCopyValue = new tm_string_class_j("");
				ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "DtcpCanCopy", i, 0, canCopyValue);
				if( ret == 0)
					canCopy = canCopyValue.Value.equals("1");

				if( !canMove && !canCopy)
					continue;

				tm_string_class_j resUri = new tm_string_class_j("");
				ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource@URI", i, 0, resUri);
				if (ret == 0) {
					if( resUri.Value != null && resUri.Value.contains("quality=mobile")) {
						resFound = true;
						res = i;
						break;
					}
				}
				// Records the last eligible index, so res >= 0 after the loop means at least one
				// resource was eligible.
				res = i;
			}

			if( res >= 0) {
				if( resFound) {
					tm_string_class_j protString = new tm_string_class_j("");
					// If this read fails, the field keeps its previous value, and that value is
					// returned.
					ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource@ProtocolInfo", res, 0, protString);
					if (ret == 0) {
						protocolInfo = protString.Value;
					}
				} else {
					return null;
				}
			}
		}

		return protocolInfo;
	}


	/**
	 * Get bookmark of the secure folder with the given title on the local device
	 *
	 * @return Bookmark or null
	 */
	private static String getSecureFolderBookmark(String name) {
		// Two passes share one native context. The first only checks that some top-level entry is
		// the local device. The second opens ".,video/albums" by bookmark and looks for a child
		// whose Title equals name.
		if( name == null)
			return null;

		int ret;
		int idx = -1;

		tm_int32_class_j contextObj = new tm_int32_class_j(0);

		ret = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);

		// find the local device
		if( ret == 0 ) {
			tm_int32_class_j countValue = new tm_int32_class_j(0);

			ret = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, countValue);

			if( ret == 0) {
				for( int i=0; i < countValue.Value; i++) {
					ret = tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i);

					if( ret == 0 ) {
						tm_string_class_j folderType = new tm_string_class_j("");

						ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "isLocalDevice", 0, 0, folderType);

						if( ret == 0) {
							if( folderType.Value != null && folderType.Value.equals("true")) {
								idx = i;
								break;
							}
						}
					}
				}
			}
		}

		// No local device was found, so the context is deleted and null is returned.
		if( idx < 0) {
			tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
			return null;
		}

		String bookmark = null;

		ret = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, ".,video/albums");

		if( ret == 0 ) {
			tm_int32_class_j countValue = new tm_int32_class_j(0);

			ret = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, countValue);

			if( ret == 0) {
				tm_string_class_j bookmarkValue;
				tm_string_class_j titleValue;

				for( int i=0; i < countValue.Value; i++) {
					ret = tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i);

					if( ret == 0 ) {
						titleValue = new tm_string_class_j("");
						ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, titleValue);

						if( ret == 0 && titleValue.Value != null && titleValue.Value.equals(name)) {
							bookmarkValue = new tm_string_class_j("");
							ret = tm_dms_cp_j.tm_dmscp_get_bookmark_jni(contextObj.Value, 0, bookmarkValue);

							if( ret == 0) {
								bookmark = bookmarkValue.Value;
								break;
							}
						}
					}
				}
			}
		}

		tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
		return bookmark;
	}


	/**
	 * Get the persistent bookmark of the item with the given title below a bookmark
	 *
	 * @param bookmark
	 * @param title
	 * @return Bookmark, an empty string if not found, or null
	 */
	private static String getPersistentBookmark(String bookmark, String title) {
		String retValue = null;

		if( bookmark == null)
			return retValue;

		if( title == null)
			return retValue;

		// The native search is keyed as "title=" plus the title, e.g. "title=clip".
		String key = "title=" + title;

		tm_int32_class_j contextObj = new tm_int32_class_j(0);
		tm_string_class_j bookmarkValue = new tm_string_class_j("");
		int ret = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);

		if( ret == 0 ) {
			ret = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, bookmark);

			if( ret == 0 ) {
				ret = tm_dms_cp_j.tm_dmscp_search_jni(contextObj.Value, key);

				if( ret == 0 ) {
					ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "PersistentBookmark", 0, 0, bookmarkValue);

					if( ret != 0) {
						tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
						return null;
					}
				} else {
					// fall back to matching titles in the directory
					if( ret == tm_nmc_common_j.CP_ERR_NOT_FOUND) {
						ret = tm_dms_cp_j.tm_dmscp_go_directory_jni(contextObj.Value);

						if( ret == 0 ) {
							tm_int32_class_j countValue = new tm_int32_class_j(0);

							ret = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, countValue);

							if( ret == 0) {
								for( int i=0; i < countValue.Value; i++) {
									ret = tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i);

									if( ret == 0 ) {
										tm_string_class_j titleValue = new tm_string_class_j("");
										ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, titleValue);

										if( ret == 0) {
											if( titleValue.Value != null) {
												// Matches when the entry title is a prefix of the given title,
												// e.g. entry title "clip" for given title "clip_01".
												if (title.indexOf(titleValue.Value) == 0) {
													ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "PersistentBookmark", 0, 0, bookmarkValue);

													if( ret != 0) {
														tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
														return null;
													}
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);

		retValue = bookmarkValue.Value;
		return retValue;
	}

	/**
	 * Start DTCP MOVE session
	 *
	 * @return success or error status
	 */
	private int tmDmscpDtcpMoveDownloadInit(String bookmark) {
		tm_int32_class_j contextObj = new tm_int32_class_j(0);

		int ret = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);

		if( ret == 0 ) {
			// Kept in the field so finish can delete it after start. init does not delete it on
			// any path.
			context = contextObj.Value;

			ret = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(context, bookmark);

			if( ret == 0 ) {
				tm_string_class_j name = new tm_string_class_j("");
				// A missing friendlyName leaves deviceName null without failing init.
				ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "friendlyName", 0, 0, name);

				if( ret == 0 ) {
					deviceName = name.Value;
				}

				// The result is not checked, so init goes on when no mobile resource was found.
				protocolInfo = getProtocolInfo(contextObj);

				tm_int32_class_j dtcpSessionId = new tm_int32_class_j(0);
				tm_string_class_j localName = new tm_string_class_j("");
				// Fills in the local target path and the session id. The ret from this call
				// decides the result of init.
				ret = tm_dms_cp_j.tm_dmscp_dtcp_move_download_init_jni(contextObj.Value, localName, dtcpSessionId );

				if( ret == 0) {
					sessionId = dtcpSessionId.Value;

					targetDest = localName.Value;
					if (targetDest != null) {
						int lio = targetDest.lastIndexOf("/");
						// Only a path with text after its last "/" yields a name: "/media/a.ts"
						// gives "a.ts", while "/media/" gives none.
						if (lio >= 0 && lio < (targetDest.length() - 1)) {
							targetName = targetDest.substring(lio + 1, targetDest.length());
						}
					}
					// Otherwise the item Title is used. If that read fails, targetName stays null.
					if( targetName == null || targetName.length() == 0) {
						tm_string_class_j title = new tm_string_class_j("");

						if( tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, title) == 0) {
							targetName = title.Value;
						}
					}
				}
			}
		}

		return ret;
	}


	/**
	 * Start DTCP MOVE download with session Id which is assigned in initialize method
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private int tmDmscpDtcpMoveDownloadStart(int id) {
		int res = 0;
		if( id >= 0)
			res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_start_jni(id);
		return res;
	}


	/**
	 * Get DTCP MOVE Download process status
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private int tmDmscpDtcpMoveDownloadStatus(int id) {
		int res = 0;
		tm_int64_class_j downloadSize = new tm_int64_class_j(0);
		tm_int64_class_j downloadCurrent = new tm_int64_class_j(0);
		tm_int32_class_j curStatus = new tm_int32_class_j(0);

		if( id >= 0) {
			// The current position is passed before the total size.
			res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_status_jni(id, downloadCurrent, downloadSize, curStatus);

			if (res == 0) {
				fileSize = downloadSize.Value;
				received = downloadCurrent.Value;
				// 3: completed, 4 and 5: failed
				if (curStatus.Value == tm_nmc_common_j.DTCP_SESSION_STATE_SUCCEDED) {
					status = STATUS_COMPLETED;
				} else if (curStatus.Value == tm_nmc_common_j.DTCP_SESSION_STATE_CANCELED || curStatus.Value == tm_nmc_common_j.DTCP_SESSION_STATE_ERROR) {
					status = STATUS_FAILED;
				} else {
					status = STATUS_OK;
				}
			} else {
				status = STATUS_FAILED;
			}
		}

		return res;
	}


	/**
	 * Finish DTCP MOVE download
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private int tmDmscpDtcpMoveDownloadFinish(int id) {
		int res = 0;
		if( id >= 0)
			res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_finish_jni(id);
		// Delete the context
		tm_dms_cp_j.tm_dmscp_delete_context_jni(context);
		return res;
	}


	/**
	 * Cancel DTCP MOVE download
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private int tmDmscpDtcpMoveDownloadCancel(int id) {
		int res = 0;
		if( id >= 0)
			res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_cancel_jni(id);
		return res;
	}

	/*
	 *
	 * Determine if DTCP MOVE download is enabled
	 *
	 * @return DTCP COPY, DTCP MOVE or none
	 */
	private int tmDmscpDtcpMoveDownloadEnabled(int id) {
		// Always reports both move and copy, whatever the id.
		return (DTCP_MOVE|DTCP_COPY);
	}
}
