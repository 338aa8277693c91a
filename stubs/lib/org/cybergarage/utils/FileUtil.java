/*
 * Stand-in for cybergarage's FileUtil (no package registry serves cybergarage): where the local
 * file server (FileServer) listens. FileServer sets both once it is up.
 */
package org.cybergarage.utils;

public class FileUtil {
	public static String ip;
	public static int port;
}
