/*
 * Strategy that turns a path into its cache file name.
 */
package com.lenovo.homecloud.pictures.cache;

public interface KeyGenerator {
	public String resolve(String path);
}
