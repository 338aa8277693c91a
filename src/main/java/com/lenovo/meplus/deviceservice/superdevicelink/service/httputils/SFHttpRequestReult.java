package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import java.io.Reader;

/**
 * Result of an SFHttpRequest: HTTP status (-1 before a reply), the error_code of a 400 reply,
 * the body and a reader over it.
 */
public class SFHttpRequestReult {
    public int code;
    public int subcode;
    public String body;
    public String detail;
    public Reader reader;
}
