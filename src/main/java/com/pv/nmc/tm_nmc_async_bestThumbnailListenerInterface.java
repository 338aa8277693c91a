package com.pv.nmc;

/**
 * Receives the result of getBestThumbnailUri: the URI, the original and the scaled size as WxH, and the error code.
 */
public interface tm_nmc_async_bestThumbnailListenerInterface {

	public void resultCallback(int _ctx, int _request, String _uri, String _origSize, String _scaledSize, int _error);

}
