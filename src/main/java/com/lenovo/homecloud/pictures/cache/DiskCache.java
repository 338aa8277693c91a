/*
 * Maps a source path to a file inside one cache directory. The file's name comes from the
 * KeyGenerator.
 */
package com.lenovo.homecloud.pictures.cache;

import java.io.File;

public abstract class DiskCache implements FileResolver {
	private File directory;
	private KeyGenerator keyGenerator;
	public DiskCache(File directory,KeyGenerator type){
		this.directory = directory;
		this.keyGenerator = type;
	}
	@Override
	public File resolve(String path) {
		String newKey = "";
		try {
			newKey = keyGenerator.resolve(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new File(directory, newKey);
	}

}
