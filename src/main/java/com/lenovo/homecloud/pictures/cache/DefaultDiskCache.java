package com.lenovo.homecloud.pictures.cache;

import java.io.File;

/**
 * photo is saved by disk
 */
public class DefaultDiskCache extends DiskCache {

	/**
	 * Adds nothing to DiskCache; this is the concrete type ImageLoaderConfig builds.
	 */
	public DefaultDiskCache(File directory, KeyGenerator type) {
		super(directory,type);
	}

}
