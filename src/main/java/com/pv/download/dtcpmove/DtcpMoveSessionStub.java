package com.pv.download.dtcpmove;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A simulated DTCPMOVE download session.
 */
public class DtcpMoveSessionStub
{
	private static final int STATUS_OK = 0;
	private static final int STATUS_COMPLETED = 1;
	private static final int STATUS_FAILED = 2;
	private static final int DTCP_MOVE = 1;
	private static final int DTCP_COPY = 2;

	private int sessionId = -1;
	private long fileSize;
	private long received;
	private String key;

	private Object context;
	private volatile boolean canceled;
	private boolean failed;
	private int status;
	private long startTime;

	/**
	 * Each start simulates 5000 ms of transfer.
	 */
	private static long DOWNLOAD_TIME = 5000;
	/**
	 * 512*1024*1024 = 536870912 bytes, which still fits in the int multiplication before widening.
	 */
	private static long FILE_SIZE = 512*1024*1024;
	
	/**
	 * @param context context object passed to the simulated session
	 */
	public DtcpMoveSessionStub(Object context)
	{
		this.context = context;
		sessionId = tmDmscpDtcpMoveDownloadInit(context);
		// The key is always "10", the id from the simulated init.
		key = Integer.toString(sessionId);
		fileSize = -1;
	}

	/**
	 * Update the simulated download size, position and status.
	 * @return always <code>true</code>
	 */
	public boolean update()
	{
		return tmDmscpDtcpMoveDownloadStatus(sessionId);
	}

	/**
	 * Download an object from a remote device. This is an interruptable method that might take an
	 * arbitrary amount of time. Use the <code>update</code> method locally or on another thread to update
	 * the download status.
	 * @return <code>true</code> if the object was downloaded successfully
	 */
	public boolean start()
	{
		boolean res = tmDmscpDtcpMoveDownloadStart(sessionId);
		// make sure we call DtcpMoveDownloadFinish, even if we canceled
		tmDmscpDtcpMoveDownloadFinish(sessionId);
		return res;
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
	 * @return the key associated with this download
	 */
	public String getId()
	{
		return key;
	}

	/**
	 * 
	 * @return simulated URL
	 */
	public URI getSource()
	{
		URI sourceUri = null;
		try {
			sourceUri = new URI("http://dtcpmove");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return sourceUri;
	}

	/**
	 * @return simulated target name
	 */
	public String getTargetName() {
		return "DTCP MOVE target";
	}

	/**
	 * @return content type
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
	 * @return the download status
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
	 * Start DTCP MOVE session
	 *
	 * @return the simulated session id
	 */
	private int tmDmscpDtcpMoveDownloadInit(Object context) {
		int res = 10; // to return the valid session ID

		return res;
	}


	/**
	 * Start DTCP MOVE download with session Id which is assigned in initialize method
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private boolean tmDmscpDtcpMoveDownloadStart(int id) {
		boolean res;

		startTime = System.currentTimeMillis();
		canceled = false;
		failed = false;

		long stopTime = startTime + DOWNLOAD_TIME;

		for (;;) {
			try {
				// Polls every 100 ms, so a cancel takes effect within about one tick, and the wait
				// can overrun stopTime by up to that much.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// Interruption marks the session failed, and update then reports STATUS_FAILED.
				failed = true;
				res = false;
				break;
			}

			if( canceled || System.currentTimeMillis() >= stopTime) {
				// A cancel also returns true, the same as a full run. Afterwards update reports
				// STATUS_FAILED until start runs again and clears canceled.
				res = true;
				break;
			}
		}

		return res;
	}


	/**
	 * Get DTCP MOVE Download process status
	 *
	 * @param id DTCP MOVE session id
	 * @return always <code>true</code>
	 */
	private boolean tmDmscpDtcpMoveDownloadStatus(int id) {
		boolean res = true;

		// A startTime of 0 means start was never called.
		if( canceled || failed || startTime == 0) {
			status = STATUS_FAILED;
		} else {
			fileSize = FILE_SIZE;
			long now = System.currentTimeMillis();

			if (now > startTime + DOWNLOAD_TIME) {
				received = fileSize;
				status = STATUS_COMPLETED;
			} else {
				if( (now - startTime)  == 0) {
					received = 0;
				} else {
					// Progress is linear in time: 2500 ms into 5000 ms gives 268435456 bytes. The
					// product is computed in long, since FILE_SIZE is long.
					received = (FILE_SIZE * (now - startTime)) / DOWNLOAD_TIME;
				}
				status = STATUS_OK;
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
	private boolean tmDmscpDtcpMoveDownloadFinish(int id) {
		boolean res = true;
		return res;
	}


	/**
	 * Cancel DTCP MOVE download
	 *
	 * @param id DTCP MOVE session id
	 * @return success or error status
	 */
	private boolean tmDmscpDtcpMoveDownloadCancel(int id) {
		boolean res = true;

		canceled = true;
		return res;
	}

	/*
	 *
	 * Determine if DTCP MOVE download is enabled
	 *
	 * @return DTCP COPY, DTCP MOVE or none
	 */
	private int tmDmscpDtcpMoveDownloadEnabled(Object context) {
		return (DTCP_MOVE|DTCP_COPY);
	}

}
