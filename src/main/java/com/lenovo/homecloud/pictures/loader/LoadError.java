/*
 * Failure reasons that DisplayTask sends through ErrorNotifier to onFail.
 */
package com.lenovo.homecloud.pictures.loader;

public enum LoadError {
	IO_ERROR, OUT_OF_MEMORY, UNKNOWN_ERROR
}
