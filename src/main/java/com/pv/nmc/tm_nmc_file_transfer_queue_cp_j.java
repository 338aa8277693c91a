package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

/**
 * Native entry points for the file transfer queue, plus the single listener that receives queue
 * events forwarded from native code.
 */
public class tm_nmc_file_transfer_queue_cp_j
{
	
	
	/**
	 * Holds at most one listener. Setting a new one replaces the old, and setting null stops
	 * forwarding.
	 */
	private static tm_nmc_tansferQueueListener ftqListener;
	
	/******************************************************************************************
	 * @public @static
	 * @enum `GLOBAL_QUEUE_STATUS_t` These are the status types for the queue status column in the
	 * global queue.
	 ******************************************************************************************/
	public static final int FILE_TRANSFER_IDLE      = 0;
	/**
	 * Status values, in the order of the GLOBAL_QUEUE_STATUS_t enum described above.
	 */
	public static final int FILE_TRANSFER_RUNNING   = 1;
	public static final int FILE_TRANSFER_PAUSED    = 2;
	public static final int FILE_TRANSFER_CANCELLED = 3;
	public static final int FILE_TRANSFER_COMPLETE  = 4;
	public static final int FILE_TRANSFER_FAILED    = 5;
	
	/******************************************************************************************
	 * @public @static
	 * @enum `TRANSFER_TYPE_t` Queue transfer type.
	 ******************************************************************************************/
	public static final int TRANSFER_TYPE_NONE     = 0;
	/**
	 * 0 means no transfer type. The add call reports the chosen type through its transferType
	 * holder.
	 */
	public static final int TRANSFER_TYPE_UPLOAD   = 1;
	public static final int TRANSFER_TYPE_DOWNLOAD = 2;
	
	/**
	 * 0 marks an invalid mode. Only 1 (cleartext) and 2 (encrypted) name real modes.
	 */
	public static final int TRANSFER_MODE_INVALID  = 0;
	public static final int TRANSFER_MODE_CLEARTEXT = 1;
	public static final int TRANSFER_MODE_ENCRYPTED = 2;
	
	public static final int FILE_TRANSFER_QUEUE_MAX_TRANSFER = 10;
	
	
	/******************************************************************************************
	 * @public @native
	 * @return `tm_nmcError_t` Error code. Use tm_nmcError_t to evaluate.
	 *
	 * @brief Adds a transfer task to the file transfer queue.
	 ******************************************************************************************/
	
	public static native int tm_nmc_file_transfer_queue_add_jni(int transferMode, String contId, String contName, String srcURI, String destURI,
		String thumbUri, boolean autoUndockDSTC, tm_int32_class_j transferType, tm_int32_class_j transferId);
	
	
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code.
	 * @param `count`[out] Receives the number of entries in the file transfer queue.
	 ******************************************************************************************/
	
	public static native int tm_nmc_file_transfer_queue_get_count_jni(tm_int32_class_j count);
	
	
	/**
	 * The queue listing is written into the result holder, and the return value is the error code.
	 */
	public static native int tm_nmc_file_transfer_queue_list_jni(tm_string_class_j result);
	
	/******************************************************************************************
	 * @public @native
	 * @result void
	 * @param `taskId`[in] Identifier of the transfer queue entry.
	 *
	 * @brief Cancels a transfer task.
	 ******************************************************************************************/
	public static native void tm_nmc_file_transfer_queue_cancel_jni(int taskId);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code.
	 * @param `taskdId[in]` Identifier of the transfer queue entry.
	 * @param `udn[out]` Buffer to write the result to.
	 ******************************************************************************************/
	public static native int tm_nmc_file_transfer_queue_info_jni(int taskdId, tm_string_class_j udn);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code.
	 * @param `taskId[in]` Identifier of the transfer queue entry.
	 * @param `newIndex[in]` Destination position of the entry in the queue.
	 *
	 * @brief Moves a transfer task to a specified position within the queue.
	 ******************************************************************************************/
	public static native int tm_nmc_file_transfer_queue_move_jni(int taskId, int newIndex);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code.
	 * @param `taskId[in]` Identifier of the transfer queue entry.
	 *
	 * @brief Removes a transfer task from the queue.
	 ******************************************************************************************/
	public static native int tm_nmc_file_transfer_queue_remove_jni(int taskId);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code.
	 * @param `taskId[in]` Identifier of the transfer queue entry.
	 *
	 * @brief Starts a transfer task.
	 ******************************************************************************************/
	public static native int tm_nmc_file_transfer_queue_start_jni(int taskId);
	
	// Called from native code; forwards the queue event to the registered listener.
	public static void tm_nmc_file_transfer_queued_callback_function_j(int autoDecyrpt, int transType, int transId, long size)
	{
		// When no listener is set, the event is dropped without an error.
		if (null != ftqListener)
		{
			// All four values are passed through unchanged, including size as a long.
			ftqListener.onTransferQueueEvent(autoDecyrpt, transType, transId, size);
		}
	}
	
	/**
	 * Replaces any earlier listener, because there is only one static slot. Passing null stops
	 * forwarding from the callback.
	 */
	public static void setTansferQueueListener(tm_nmc_tansferQueueListener ftqListener)
	{
		tm_nmc_file_transfer_queue_cp_j.ftqListener = ftqListener;
	}
	
}
