/*
 * Command strings that invokeRpc appends, after a slash, to the local server's RPC base URL.
 * Constants ending in '=' or '?' are prefixes that callers complete with an identifier or a
 * name=value pair. The protected constructor leaves the class reachable only through its
 * constants, its subclasses and its own package.
 */
package com.pv.twonky.localserver.impl;

public class RpcCommand {
    
    /**
     * The fn, ip and mac prefixes pair with blockDeviceAccess, which picks the disable or enable
     * form from its block flag.
     */
    public static final String DISABLE_DEVICE_FRIENDLYNAME = "client_disable?fn=";
    
    public static final String DISABLE_DEVICE_IP = "client_disable?ip=";
    
    public static final String DISABLE_DEVICE_MAC = "client_disable?mac=";
    
    public static final String DISABLE_DEVICE_UDN = "client_disable?udn=";
    
    public static final String DISCOVERED_DEVICES = "info_connected_clients";
    
    public static final String ENABLE_DEVICE_FRIENDLYNAME = "client_enable?fn=";

    public static final String ENABLE_DEVICE_IP = "client_enable?ip=";

    public static final String ENABLE_DEVICE_MAC = "client_enable?mac=";

    public static final String ENABLE_DEVICE_UDN = "client_enable?udn=";

    public static final String GET_ALL_OPTIONS = "get_all";
    
    public static final String GET_OPTION = "get_option?";
    
    public static final String GET_PATH = "get_path?id=";
    
    public static final String INFO_STATUS = "info_status/";
    
    public static final String RESCAN = "rescan/";
    
    public static final String SERVER_MANAGED_DIR = "server_managed_dir?";
    
    public static final String SET_OPTION = "set_option?";
    
    public static final String SHARE_LOCAL_FILE = "share_local_file?";
    
    public static final String STOP = "stop";
    
    public static final String SUPPORTED_DEVICES = "info_clients";
    
    public static final String VERSION = "version/";
    
    protected RpcCommand() {}
}
