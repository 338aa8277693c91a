package com.pv.twonky.downloadmanager;

import com.pv.download.AnyDownloadManagerService;

/**
 * The service that DMHelperImpl starts to hold the download manager.
 */
public class DMService extends AnyDownloadManagerService {
}
