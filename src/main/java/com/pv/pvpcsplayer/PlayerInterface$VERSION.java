package com.pv.pvpcsplayer;

/**
 * These are compile-time constants, so callers keep the old values until they are rebuilt.
 */
public class PlayerInterface$VERSION{
	final static public  int SDK_VERSION=10;
	final static public  String BUILD_VERSION="FSP_1.538.0.0_RC.3531762.BOM14";
}
