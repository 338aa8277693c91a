/*
 * Builds and immediately starts remote calls to a device's SOAP services, with one public method
 * per operation. Each SOAP method creates a SoapObject, adds the operation's properties in order,
 * and gives it to a new SoapRequestTask. The SoapObject's namespace is urlFormat filled with a
 * manager name, and its method name is the operation. The task is started with a numeric request
 * id, that same manager name and the SoapObject, and the running task is returned to the caller,
 * whose RequestListener goes to the task's constructor. Every sync-manager request runs on the
 * shared executor, while rawRequest skips SOAP and hands a caller-built string to
 * HttpDownloadTask. The only shared state is the lazily created instance, the mutable urlFormat
 * and the executor.
 */
package com.lenovo.homecloud.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.ksoap2.serialization.SoapObject;

import com.lenovo.homecloud.asynctask.HttpDownloadTask;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.data.SessionState;

/**
 * Keeps no per-request state: each method builds a fresh SoapObject and a fresh task. Concurrent
 * calls therefore share only the static fields.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ServiceRequestFactory {

	// Set by getInstance on first use and kept for the life of the class.
	private static ServiceRequestFactory instance;
	
	// String.format puts the manager name in as the first positional argument. For example, with
	// "usermanager" the namespace is this string with %1$s replaced by usermanager. The field is
	// public, static and not final, so reassigning it changes the namespace of every request built
	// afterward. Tasks that have already been built keep the namespace they were given.
	public static String urlFormat = "http://vendor.example/hcc/%1$s";
	// shared pool for the sync requests
	public static final Executor executor = Executors.newFixedThreadPool(5);

	// Each name is used twice per request: inside the namespace, and as the service argument to
	// execute. Both uses must name the same manager.
	private final String securityManagerName = "securitymanager";
	private final String storageManagerName = "storagemanager";
	private final String userManagerName = "usermanager";
	private final String fileManagerName = "filemanager";
	private final String usbManagerName = "usbmanager";
	private final String syncManagerName = "syncmanager";
	private final String raidManagerName = "raidmanager";
	private final String bittorrentManagerName = "bittorrentmanager";
	
	private ServiceRequestFactory() {
	}

	// Creates the instance on the first call and returns that same object on every later call. The
	// private constructor leaves this as the only way to obtain one.
	public static ServiceRequestFactory getInstance() {
		if (instance == null) {
			instance = new ServiceRequestFactory();
		}
		return instance;
	}

	// Shows the pattern every SOAP method here follows: build the SoapObject, bind a task to the
	// listener, start it, return it. A request with no properties, like this one, sends only the
	// method name in the security manager's namespace.
	public SoapRequestTask initStepGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "initStepGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(52, securityManagerName, soap);

		return sr;
	}

	// The caller's init_step string is sent under the property name "step", not under the
	// parameter name.
	public SoapRequestTask initStepFinishedSet(String init_step, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "initStepFinishedSet");
		soap.addProperty("step", init_step);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(90, securityManagerName, soap);

		return sr;
	}
	
	// Both credentials are added as plain string properties, username first and then password. The
	// order of addProperty calls is the order they appear in the request body.
	public SoapRequestTask userLogin(String username, String password, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "userLogin");
		soap.addProperty("username", username);
		soap.addProperty("password", password);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(0, securityManagerName, soap);

		return sr;
	}

	// The wifi operations use the storage manager's namespace and name, not a manager of their
	// own. The three arguments go out as ssid, hwaddr and password, in that order.
	public SoapRequestTask wifiRegister(String szSSID, String szHWADDR, String szPassword, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "wifiRegister");
		soap.addProperty("ssid", szSSID);
		soap.addProperty("hwaddr", szHWADDR);
		soap.addProperty("password", szPassword);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(78, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask wifiApListGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "wifiApListGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(77, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask wifiUnregister(String szSSID, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "wifiUnregister");
		soap.addProperty("ssid", szSSID);

		SoapRequestTask sr = new SoapRequestTask(l);
		// This sets the same id that execute receives. If the id changes, keep both values in
		// step.
		sr.setRequestId(79);
		sr.execute(79, storageManagerName, soap);

		return sr;
	}
	public SoapRequestTask wifiClear(String szSSID, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "wifiClear");
		// trim runs before anything else, so a null szSSID throws NullPointerException and no task
		// is created or started. A value such as " home " is sent as "home".
		soap.addProperty("ssid", szSSID.trim());
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(89);
		sr.execute(89, storageManagerName, soap);

		return sr;
	}
	public SoapRequestTask wifiState(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "wifiState");

		SoapRequestTask sr = new SoapRequestTask(l);
		// Like the other setRequestId calls here, this passes the same number that execute
		// receives next.
		sr.setRequestId(80);
		sr.execute(80, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask userAdd(String username, String password, String email, String group, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userAdd");
		soap.addProperty("username", username);
		soap.addProperty("password", password);
		soap.addProperty("email", email);
		soap.addProperty("group", group);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(6, userManagerName, soap);

		return sr;
	}

	// Only the SOAP property names are sent, and they differ from the parameter names. username
	// goes as szID, password as szPassword and verifyCode as szCaptcha. nationKey goes as
	// szGetcode, birthday as szExtrainfo and nikeName as szImsi. sex goes as szReglocation and
	// phone as szAreacode. Keep each argument paired with its property if either side changes.
	public SoapRequestTask lenovoRegister(String username, String password, String verifyCode, 
			String nationKey, String birthday, String nikeName, String sex, String phone, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "lenovoRegister");
		soap.addProperty("szID", username);
		soap.addProperty("szPassword", password);
		soap.addProperty("szCaptcha", verifyCode);
		soap.addProperty("szGetcode", nationKey);
		soap.addProperty("szExtrainfo", birthday);
		soap.addProperty("szImsi", nikeName);
		soap.addProperty("szReglocation", sex);
		soap.addProperty("szAreacode", phone);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(69, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask lenovoSet(String username, String password, boolean must, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "lenovoSet");
		soap.addProperty("lenovoID", username);
		soap.addProperty("lenovoPassword", password);
		// The boolean is autoboxed when added, so force_flag is sent as a Boolean property rather
		// than as a string.
		soap.addProperty("force_flag", must);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(3, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask syncDirCheck(String device_uuid, boolean first_sync, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, syncManagerName), "syncDirCheck");
		soap.addProperty("device_uuid", device_uuid);
		// first_sync is added as an autoboxed Boolean, as in lenovoSet.
		soap.addProperty("first_sync", first_sync);
		SoapRequestTask sr = new SoapRequestTask(l);
		// Runs on the shared five-thread executor instead of through plain execute, so it
		// competes only with the other sync requests.
		sr.executeOnExecutor(executor, 33, syncManagerName, soap);
		return sr;
	}
	public SoapRequestTask getVerificationImg(RequestListener l) {
		SoapObject soapObject = new SoapObject(String.format(urlFormat,storageManagerName), "getVerificationImg");
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(68);
		sr.execute(68, storageManagerName, soapObject);
		return sr;
	}

	public SoapRequestTask fileListGet(String szPath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileListGet");
		soap.addProperty("path", szPath);

		SoapRequestTask sr = new SoapRequestTask(l);
		// The path is sent twice. It goes once inside the SOAP body and once as a fourth execute
		// argument that reaches only the task.
		sr.execute(18, fileManagerName, soap, szPath);

		return sr;
	}

	public SoapRequestTask propertySet(String property, String value, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "propertySet");
		soap.addProperty("property", property);
		soap.addProperty("value", value);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(2, storageManagerName, soap);

		return sr;
	}
	
	// The user's password goes out under the property "password", even though the parameter is
	// named userpwd.
	public SoapRequestTask userPropertySet(String username, String property, String value,
			String userpwd, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userPropertySet");
		soap.addProperty("username", username);
		soap.addProperty("property", property);
		soap.addProperty("value", value);
		soap.addProperty("password", userpwd);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(10, userManagerName, soap);

		return sr;
	}
	

	/****************************** StorageManager Requests ******************************/

	public SoapRequestTask setupLinkGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "setupLinkGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(4, storageManagerName, soap);

		return sr;
	}

	public SoapRequestTask propertyGet(String property, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "propertyGet");
		soap.addProperty("property", property);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(1, storageManagerName, soap);

		return sr;
	}

	/****************************** UserManager Requests ******************************/

	public SoapRequestTask userDelete(String username, String keepdata, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userDelete");
		soap.addProperty("username", username);
		soap.addProperty("keepdata", keepdata);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(7, userManagerName, soap);

		return sr;
	}

	public SoapRequestTask userPropertyGet(String username, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userPropertyGet");
		soap.addProperty("username", username);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(9, userManagerName, soap);

		return sr;
	}

	// The active argument is sent under the property name "action".
	public SoapRequestTask userActiveSet(String username, String active, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userActiveSet");
		soap.addProperty("username", username);
		soap.addProperty("action", active);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(8, userManagerName, soap);

		return sr;
	}

	public SoapRequestTask userListGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, userManagerName), "userListGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(11, userManagerName, soap);

		return sr;
	}

	/****************************** FileManager Requests ******************************/

	

	public SoapRequestTask fileSet(String szPath, String szName, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileSet");
		soap.addProperty("path", szPath);
		soap.addProperty("newName", szName);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(42, fileManagerName, soap);

		return sr;
	}

	// As in fileListGet, the source path is also passed to execute as an extra argument, while the
	// destination goes only in the body.
	public SoapRequestTask fileCopy(String src_filepath, String dest_filepath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileCopy");
		soap.addProperty("src_filepath", src_filepath);
		soap.addProperty("dest_filepath", dest_filepath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(21, fileManagerName, soap, src_filepath);

		return sr;
	}

	public SoapRequestTask publicDirListGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "publicDirListGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(44, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask fileDelete(String szPath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileDelete");
		soap.addProperty("path", szPath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(20, fileManagerName, soap);

		return sr;
	}
	
	// Differs from fileDelete in its SOAP method name, in its property name ("filepath" instead of
	// "path") and in its request id, 101 instead of 20.
	public SoapRequestTask fileDeleteV2(String szPath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileDeleteV2");
		soap.addProperty("filepath", szPath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(101, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask fileSearch(String szPath, String szKeyword, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileSearch");
		soap.addProperty("path", szPath);
		soap.addProperty("keyword", szKeyword);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(22, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask privateDirListGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "privateDirListGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(29, fileManagerName, soap);

		return sr;
	}

	// Printing is sent to the usb manager, not the file manager, so both the namespace and the
	// execute argument use usbManagerName.
	public SoapRequestTask filePrint(String szFilePath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, usbManagerName), "filePrint");
		soap.addProperty("filepath", szFilePath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(23, usbManagerName, soap);

		return sr;
	}

	// Takes the same inputs as fileSet but calls the dirSet operation, with request id 26.
	public SoapRequestTask dirSet(String szPath, String szName, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "dirSet");
		soap.addProperty("path", szPath);
		soap.addProperty("newName", szName);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(26, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask dirAdd(String szPath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "dirAdd");
		soap.addProperty("path", szPath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(24, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask dirCopy(String src_dirpath, String dest_dirpath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "dirCopy");
		soap.addProperty("src_dirpath", src_dirpath);
		soap.addProperty("dest_dirpath", dest_dirpath);

		SoapRequestTask sr = new SoapRequestTask(l);
		// Like fileCopy, only the source directory is repeated as the extra execute argument.
		sr.execute(27, fileManagerName, soap, src_dirpath);

		return sr;
	}

	public SoapRequestTask fileTouch(String szFilePath, String szDatetime, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "fileTouch");
		soap.addProperty("filepath", szFilePath);
		soap.addProperty("datetime", szDatetime);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(54, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask dirTouch(String szFilePath, String szDatetime, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "dirTouch");
		soap.addProperty("filepath", szFilePath);
		soap.addProperty("datetime", szDatetime);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(55, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask publicDirAdd(String path, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "publicDirAdd");
		soap.addProperty("path", path);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(72, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask publicDirDelete(String path, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "publicDirDelete");
		soap.addProperty("path", path);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(73, fileManagerName, soap);

		return sr;
	}
	
	// Builds exactly the same SOAP call as publicDirSet below, with the same method name and
	// properties. The two methods differ only in the request id given to execute: 71 here, 30
	// there.
	public SoapRequestTask publicDirActionSet(String path, String action, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "publicDirSet");
		soap.addProperty("path", path);
		soap.addProperty("action", action);
		
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(71, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask publicDirSet(String path, String action, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "publicDirSet");
		soap.addProperty("path", path);
		soap.addProperty("action", action);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(30, fileManagerName, soap);

		return sr;
	}

	public SoapRequestTask dirDelete(String path, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, fileManagerName), "dirDelete");
		soap.addProperty("path", path);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(25, fileManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask raidConfigGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidConfigGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(81);
		sr.execute(81, raidManagerName, soap);

		return sr;
	}

	public SoapRequestTask raidHardDiskCount(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidHardDiskCount");
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(82);
		sr.execute(82, raidManagerName, soap);

		return sr;
	}

	public SoapRequestTask raidDiskInRAID(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidDiskInRAID");
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(83);
		sr.execute(83, raidManagerName, soap);

		return sr;
	}

	// raidType is sent under the property name "new", and type keeps its own name.
	public SoapRequestTask raidConfigApply(String type, String raidType, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidConfigApply");
		soap.addProperty("type", type);
		soap.addProperty("new", raidType);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(84);
		sr.execute(84, raidManagerName, soap);

		return sr;
	}
	
	// The delay is passed as a String under the singular property "second", so the caller formats
	// the number.
	public SoapRequestTask sysReboot(String seconds, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "sysReboot");
		soap.addProperty("second", seconds);
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(87);
		sr.execute(87, storageManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask swUpgradeCheck(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "swUpgradeCheck");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(85);
		sr.execute(85, storageManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask swUpgradeAll(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "swUpgradeAll");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(86);
		sr.execute(86, storageManagerName, soap);

		return sr;
	}
	
	// Same shape as sysReboot: the String seconds value goes out under "second".
	public SoapRequestTask sysShutdown(String seconds, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, storageManagerName), "sysShutdown");
		soap.addProperty("second", seconds);
		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(88);
		sr.execute(88, storageManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask raidStatusGet(String type, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidStatusGet");
		soap.addProperty("type", type);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(34);
		sr.execute(34, raidManagerName, soap);

		return sr;
	}

	public SoapRequestTask raidConfigSet(String type, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, raidManagerName), "raidConfigSet");
		soap.addProperty("type", type);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(35);
		sr.execute(35, raidManagerName, soap);

		return sr;
	}

	public SoapRequestTask userForgetPassword(String username, String email, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "userForgetPassword");
		soap.addProperty("username", username);
		soap.addProperty("originalEmail", email);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(47, securityManagerName, soap);

		return sr;
	}

	// The access id is read from SessionState when this request is built. A key stored after this
	// call does not change the request already started.
	public SoapRequestTask userLogout(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "userLogout");
		soap.addProperty("access_id", SessionState.getDeviceKey());

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(46);
		sr.execute(46, securityManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask timeoutValueGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "timeoutValueGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(48, securityManagerName, soap);

		return sr;
	}
	
	// Reads the same device key as userLogout at build time, but starts the task without calling
	// setRequestId.
	public SoapRequestTask timeoutRefresh(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "timeoutRefresh");
		soap.addProperty("access_id", SessionState.getDeviceKey());

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(49, securityManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask sslStatusGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, securityManagerName), "sslStatusGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(53, securityManagerName, soap);

		return sr;
	}
	
	// Runs on the shared five-thread executor like the other sync-manager requests. When five are
	// already running, a sixth waits in the pool's queue.
	public SoapRequestTask syncDirListGet(String device_uuid, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, syncManagerName), "syncDirListGet");
		soap.addProperty("device_uuid", device_uuid);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.executeOnExecutor(executor, 56, syncManagerName, soap);
		return sr;
	}
	
	public SoapRequestTask syncDirStart(String device_uuid, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, syncManagerName), "syncDirStart");
		soap.addProperty("device_uuid", device_uuid);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.executeOnExecutor(executor, 57, syncManagerName, soap);

		return sr;
	}
	
	public SoapRequestTask syncDirDone(String device_uuid, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, syncManagerName), "syncDirDone");
		soap.addProperty("device_uuid", device_uuid);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.executeOnExecutor(executor, 58, syncManagerName, soap);

		return sr;
	}
	
	// Although it concerns a file, this request goes to the sync manager and so shares the
	// executor's five threads.
	public SoapRequestTask fileLockCheck(String filepath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, syncManagerName), "fileLockCheck");
		soap.addProperty("filepath", filepath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.executeOnExecutor(executor, 59, syncManagerName, soap);

		return sr;
	}

	public SoapRequestTask udnGet(RequestListener l) {
		// The media manager has no constant, so this literal must match the one passed to
		// execute below. The same applies to the other media requests.
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "udnGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(60,"mediamanager", soap);

		return sr;
	}
	
	public SoapRequestTask renderUdnGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "renderUdnGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(74,"mediamanager", soap);

		return sr;
	}
	
	public SoapRequestTask dmsInfoGet(RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "dmsInfoGet");

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(75,"mediamanager", soap);

		return sr;
	}
	
	// The combined typeNpath string is sent under the property name "id".
	public SoapRequestTask mediaListGet(String typeNpath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "mediaListGet");
		soap.addProperty("id", typeNpath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.execute(65,"mediamanager", soap);

		return sr;
	}
	
	// Here the same typeNpath argument is sent under its own name, "typeNpath", unlike in
	// mediaListGet.
	public SoapRequestTask dirTypeSet(String typeNpath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "dirTypeSet");
		soap.addProperty("typeNpath", typeNpath);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(66);
		sr.execute(66,"mediamanager", soap);

		return sr;
	}
	
	public SoapRequestTask dirTypeGet(String path, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "dirTypeGet");
		soap.addProperty("path", path);

		SoapRequestTask sr = new SoapRequestTask(l);
		sr.setRequestId(67);
		sr.execute(67,"mediamanager", soap);

		return sr;
	}
	
	public SoapRequestTask mediaPhysicalPathGet(String id, String albumPath, RequestListener l) {
		SoapObject soap = new SoapObject(String.format(urlFormat, "mediamanager"), "mediaPhysicalPathGet");
		soap.addProperty("id", id);
		
		SoapRequestTask sr = new SoapRequestTask(l);
		// albumPath is never added to the SOAP body. It reaches only the task, through the extra
		// execute argument, while the server receives just the id.
		sr.execute(61, "mediamanager", soap, albumPath);

		return sr;
	}
	
	// This bypasses SOAP and urlFormat completely. The caller's string is handed to HttpDownloadTask
	// under request id 99.
	public HttpDownloadTask rawRequest(String requestString, RequestListener l) {
		HttpDownloadTask nrt = new HttpDownloadTask(l);
		// Same id as execute below; change both together.
		nrt.setRequestId(99);
		nrt.execute(99, requestString);
		return nrt;
	}
}
