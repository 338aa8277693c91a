/*
 * Stand-in for PsPushHttpReturn of the vendor account SDK: the status of an HTTP request (-1 when
 * it failed) and a reader over the body (empty unless the status is 200).
 */
package com.lenovo.lsf.account;

import java.io.Reader;

public class PsPushHttpReturn {
	private final int code;
	private final Reader reader;

	PsPushHttpReturn(int code, Reader reader) {
		this.code = code;
		this.reader = reader;
	}

	public int getCode() {
		return code;
	}

	public Reader getReader() {
		return reader;
	}
}
