/*
 * Maps each server configuration option to a key string, which toString returns and fromString
 * matches back to the constant. Every constant here is built through the one-argument constructor,
 * which marks it as RPC editable, so isRpcOption returns true for each of them. The two-argument
 * constructor is the only way to create an option that is not editable. LocalServer and
 * LocalServerSettings use these constants as option keys.
 */
package com.pv.twonky.localserver;

/**
 * Local server configuration options
 */
public enum LocalServerOption
{
	// RPC editable options
	APP_DATA_DIRECTORY("appdata"),
	RM_HOME_DRIVE("rmhomedrive"),
	LANGUAGE("language"),
	CONTENT_DIRECTORY("contentdir"),
	CONTENT_DISCOVERY_MODE("contentdiscoverymode"),
	IGNORE_DIRECTORY("ignoredir"),
	COMPILATIONS_DIRECTORY("compilationsdir"),
	ALBUM_ART_DIRECTORY("albumartdir"),
	DISABLE_DUPLICATE_REMOVAL("disableduplicateremoval"),
	IGNORE_DIR_WITH_FILE("ignoredirwithfile"),
	SHARE_ITUNES("rmadditunes"),
	ITUNES_LIBRARY("ituneslib"),
	FRIENDLY_NAME("friendlyname"),
	ENABLE_WEB_UI("enableweb"),
	FOLLOW_LINKS("followlinks"),
	DATABASE_DIRECTORY("dbdir"),
	RESTART_ON_NIC_CHANGE("nicrestart"),
	HTTP_PORT("httpport"),
	HTTP_REMOTE_PORT("httpremoteport"),
	DYN_DNS("dyndns"),
	IP("ip"),
	CONTENT_BASE("contentbase"),
	CACHE_DIR("cachedir"),
	CACHE_MAX_SIZE("cachemaxsize"),
	MAX_ITEMS("maxitems"),
	STACK_SIZE("stack_size"),
	CLEAR_CLIENTS_ON_RESTART("clearclientsonrestart"),
	DISABLE_LOCAL_SSDP("disablelocalssdp"),
	DISABLE_MEDIA_FUSION("disablemediafusion"),
	NMC_MODE("nmcmode"),
	HTTP_SESSION_LIMIT("httpsessionlimit"),
	SCALER_MAX_PIXELS("scalermaxpixels"),
	CLEAR_CACHE_ON_RESTART("clearcacheonrestart"),
	DISABLE_FRONT_ENDS("disablefrontends"),
	DEFAULT_VIEW("defaultview"),
	IMPORT_DIR("importdir"),
	DISABLE_TIME_SEEK("disabletimeseek"),
	FLUSH_LOG_MESSAGE("flushlogmsg"),
	STREAM_BUFFER("streambuffer"),
	UPLOAD_ENABLED("uploadenabled"),
	UPLOAD_LIMIT("upnpuploadlimit"),
	SERVER_MANAGED_MUSIC_DIR("servermanagedmusicdir"),
	SERVER_MANAGED_PICTURE_DIR("servermanagedpicturedir"),
	SERVER_MANAGED_VIDEO_DIR("servermanagedvideodir"),
	UPLOAD_MAX_FILE_SIZE("uploadmaxfilesize"),
	UPLOAD_RESTRICTED_PROFILES("uploadrestrictedprofiles"),
	UPLOAD_REMOVABLE_MEDIA("rmupload"),
	DISABLE_SLEEP_MODE("disablesleepmode"),
	SECURE_FOLDER_PATH("secure_folder_path"), 
	MEDIA_TYPE_FILTER("mediatypefilter"),
	PLATFORM("platform"),
	INI_NAME("ininame"),
	INI_PATH("inipath"),
	READ_ONLY("read_only"),
	SSDP_TTL("ssdpttl"),
	ENABLE_TLS("enabletls"),
	USER_ID("userid"),
	TWONKY_INFO("twonkyinfo"),
	ENABLE_NMC_WEB_API("enablenmcwebapi"),
	CLIENT_AUTO_ENABLE("clientautoenable"),
	CODE_PAGE("codepage"),
	SCAN_TIME("scantime"),
	MEDIA_STATISTICS_ENABLED("mediastatisticsenabled"),
	MEDIA_STATISTICS_DIRECTORY("mediastatisticsdir"),
	AUTOSHARE("rmautoshare"),
	SUPPRESS_MENU("suppressmenu"),
	AGGREGATION("aggregation"),
	AGGREGATION_MODE("aggmode"),
	AUTO_UPDATE_INSTALL("autoupdateinstall"),
	REMOTE_ACCESS("remoteaccess"),
	REMOTE_ACCESS_FLASH("remoteaccessflash"),
	DTCP_SESSION_LIMIT("dtcpsessionlimit"),
	UPLOAD_DESTINATION_FRIENDLY_NAME("uploaddestinationfriendlyname"),
	HDRL_NEXT_READY_VALUE("hdrlnextreadyvalue"),
	ENABLE_NON_KEYFRAMES("enablenonkeyframetstgen"),
	DISABLE_MY_TWONKY("disablemytwonky"),
	INCLUDE_FOLDER("includefolder"), 
	ENABLER_UI_SERVER("enableruiserver"),
	CLEAR_CLIENT_SONIC_CHANGE("clearclientsonnicchange"),
	LIMIT_DEVDESC_RESPONSES_IP("limit_devdesc_responses_ip"),
	LIMIT_DEVDESC_RESPONSES_UA("limit_devdesc_responses_ua"), 
	FORCE_INITIAL_SCAN("forceinitialscan"),
	/**
	 * The lone semicolon ends the constant list. The trailing comma before it is legal, so new
	 * options can be appended above it without editing the previous line.
	 */
	;
	
	private final boolean mRpcOption;
	private final String mValue;
	
	private LocalServerOption(String value)
	{
		// Defaults to RPC editable, so a constant declared with only a key string, as all of those
		// above are, reports isRpcOption() true.
		this(value, true);
	}

	private LocalServerOption(String value, boolean rpcOption)
	{
		mValue = value;
		mRpcOption = rpcOption;
	}

	/**
	 * Returns the option for the specified string value, or null if no such option exists
	 * @param otherValue Option value to match
	 * @return Matching option, or null if none exists
	 */
	public static LocalServerOption fromString(String otherValue)
	{
		LocalServerOption opt = null;
		
		// Linear scan in declaration order that stops at the first constant whose key equals the
		// trimmed argument. Only the argument is trimmed and the comparison is case-sensitive, so
		// " httpport " yields HTTP_PORT while "HttpPort" yields null. A null argument throws
		// NullPointerException from trim().
		for (LocalServerOption option : LocalServerOption.values())
		{
			if (option.mValue.equals(otherValue.trim()))
			{
				opt = option;
				break;
			}
		}
		
		return(opt);
	}
	
	/**
	 * Determines if this option is editable through RPC calls
	 * @return True if option is RPC editable, otherwise false
	 */
	public boolean isRpcOption()
	{
		return(mRpcOption);
	}

	/**
	 * Returns the key string rather than the constant name, so HTTP_PORT prints as "httpport" and
	 * fromString of that text gives back the option with that key.
	 */
	public String toString()
	{
		return(mValue);
	}
}
