/*
 * Contract for mapping a path string to the local File that stores it.
 */
package com.lenovo.homecloud.pictures.cache;

import java.io.File;

public abstract interface FileResolver {

	public abstract File resolve(String path);
}
