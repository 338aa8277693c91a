/*
 * Derives a key from a path: the decimal text of its String.hashCode.
 */
package com.lenovo.homecloud.pictures.cache;

public class HashKeyGenerator implements KeyGenerator {

	@Override
	public String resolve(String path) {
		return String.valueOf(path.hashCode());
	}

}
