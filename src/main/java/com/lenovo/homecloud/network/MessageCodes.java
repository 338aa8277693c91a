/*
 * Static lookup from numeric request codes to readable request names, filled once when the class
 * loads. getName returns the empty string for any code without an entry, such as 5, 91 through
 * 100, or anything above 102. Two names appear under two codes each ("dirListGet" at 28 and 62,
 * "publicDirSet" at 30 and 71), so a name does not map back to a single code.
 */
package com.lenovo.homecloud.network;

import android.util.SparseArray;

public class MessageCodes {

	/**
	 * Raw SparseArray keyed by code; the static initializer builds it before any getName call can
	 * run.
	 */
	private static SparseArray names = null;

	static {
		initNames();
	}

	/**
	 * Example: getName(87) yields "sysReboot", while getName(5) falls back to the empty default.
	 */
	public static String getName(int code) {
		return (String) names.get(code, "");
	}

	private static void initNames() {
		names = new SparseArray();

		// Keys must match the request ids used elsewhere, such as 34, 81, 82, 85 and 87, which the
		// status listener switches on.
		names.put(0, "userLogin");
		names.put(1, "propertyGet");
		names.put(2, "propertySet");
		names.put(3, "lenovoSet");
		names.put(4, "setupLinkGet");
		names.put(6, "userAdd");
		names.put(7, "userDelete");
		names.put(8, "userActiveSet");
		names.put(9, "userPropertyGet");
		names.put(10, "userPropertySet");
		names.put(11, "userListGet");
		names.put(12, "userVisitDirGet");
		names.put(13, "userVisitDirSet");
		names.put(14, "tagFileAdd");
		names.put(15, "tagFileDelete");
		names.put(16, "tagDirAdd");
		names.put(17, "tagDirDelete");
		names.put(18, "fileListGet");
		names.put(19, "fileShareCancel");
		names.put(20, "fileDelete");
		names.put(21, "fileCopy");
		names.put(22, "fileSearch");
		names.put(23, "filePrint");
		names.put(24, "dirAdd");
		names.put(25, "dirDelete");
		names.put(26, "dirSet");
		names.put(27, "dirCopy");
		names.put(28, "dirListGet");
		names.put(29, "privateDirListGet");
		names.put(30, "publicDirSet");
		names.put(31, "usbDiskCopyStatusGet");
		names.put(32, "usbDiskCopyAbort");
		names.put(33, "syncDirCheck");
		names.put(34, "raidStatusGet");
		names.put(35, "raidConfigSet");
		names.put(36, "seedListGet");
		names.put(37, "seedURLAdd");
		names.put(38, "seedDelete");
		names.put(39, "seedDownloadStart");
		names.put(40, "seedDownloadStop");
		names.put(41, "seedPropertyGet");
		names.put(42, "fileSet");
		names.put(43, "fileShare");
		names.put(44, "publicDirListGet");
		names.put(45, "seedFileAdd");
		names.put(46, "userLogout");
		names.put(47, "userForgetPassword");
		names.put(48, "timeoutValueGet");
		names.put(49, "timeoutRefresh");
		names.put(50, "fileDownload");
		names.put(51, "fileUpload");
		names.put(52, "initStepGet");
		names.put(53, "sslStatusGet");
		names.put(54, "fileTouch");
		names.put(55, "dirTouch");
		names.put(56, "syncDirListGet");
		names.put(57, "syncDirStart");
		names.put(58, "syncDirDone");
		names.put(59, "fileLockCheck");
		names.put(60, "udnGet");
		names.put(61, "meidaPhysicalPathGet");
		names.put(62, "dirListGet");
		names.put(63, "internetStatusGet");
		names.put(64, "dirScanSet");
		names.put(65, "mediaListGet");
		names.put(66, "dirTypeSet");
		names.put(67, "dirTypeGet");
		names.put(68, "getVerificationImg");
		names.put(69, "lenovoRegister");
		names.put(70, "mediaPropertyGet");
		names.put(71, "publicDirSet");
		names.put(72, "publicDirAdd");
		names.put(73, "publicDirDelete");
		names.put(74, "renderUdnGet");
		names.put(75, "dmsInfoGet");
		names.put(76, "fileMd5Get");
		names.put(77, "wifiApListGet");
		names.put(78, "wifiRegister");
		names.put(79, "wifiUnregister");
		names.put(80, "wifiState");
		names.put(81, "raidConfigGet");
		names.put(82, "raidHardDiskCount");
		names.put(83, "raidDiskInRAID");
		names.put(84, "raidConfigApply");
		names.put(85, "swUpgradeCheck");
		names.put(86, "swUpgradeAll");
		names.put(87, "sysReboot");
		names.put(88, "sysShutdown");
		names.put(89, "wifiClear");
		names.put(90, "initStepFinishedSet");

		// A separate range starting at 101; codes 91 to 100 have no entry and resolve to the empty
		// string.
		names.put(101, "fileDeleteV2");
		names.put(102, "dirAddV2");
	}
}
