/*
 * Builds the JSON text strings a device sends to its peers: discovery ping and pong, online and
 * offline notices, device reports, and request and response envelopes addressed by from_device and
 * to_device. Each public builder fills a fresh JSONObject and returns its toString. The fuller
 * reports share writeDeviceInfo for the core device fields and writeServiceInfo for the service
 * list, then add platform details read from an EnhanceDevice. Most builders first stamp the shared
 * static SESSION_ID with the current millisecond time and write it as session_id. JSON errors are
 * printed and swallowed, so the caller gets whatever fields were added before the failure, except
 * in createMessage, which then returns null.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders; the private constructor keeps it from being instantiated.
 */
public class MessageGenerator {

    /**
     * Holds the millisecond time of the most recent stamping call. Each stamping builder
     * overwrites it and then writes it as session_id, so two messages built in the same
     * millisecond carry the same value.
     */
    private static long SESSION_ID = 0;

    private MessageGenerator() {
    }

    /**
     * Wraps a caller-supplied body in the envelope used for directed messages. body must be JSON
     * object text, because it is parsed with new JSONObject(body): "{\"action\":\"x\"}" becomes a
     * nested object, while "[1]" or malformed text throws JSONException. In that case the method
     * returns null, because messageStr is assigned only after every put succeeds. No session_id is
     * written here.
     */
    public static String createMessage(String messageType, String fromDevice, String toDevice, String clientName, String serviceName, String body) {
        JSONObject request = new JSONObject();
        String messageStr = null;
        try {
            request.put("message_type", messageType);
            request.put("from_device", fromDevice);
            request.put("to_device", toDevice);
            request.put("client_name", clientName);
            // service_name is left out entirely when it is null or empty, rather than written as
            // an empty string.
            if(!TextUtils.isEmpty(serviceName)){
                request.put("service_name", serviceName);
            }
            request.put("body", new JSONObject(body));
            messageStr = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageStr;
    }

    /**
     * Builds the discovery ping from the version fields, a freshly stamped session_id, and the
     * addressing fields a peer needs to reach this device. device_port here is m_LanPort, not the
     * parsed m_port that writeDeviceInfo writes under the same key.
     */
    public static String getDetectMessage(SFDeviceInfo deviceInfo) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObjectLAN = new JSONObject();
        try {
            deviceObjectLAN.put("protocol_version", deviceInfo.m_protocolVersion);
            deviceObjectLAN.put("build_version", deviceInfo.buildVersion);
            deviceObjectLAN.put("message_type", "ping");
            deviceObjectLAN.put("session_id", SESSION_ID);
            deviceObjectLAN.put("device_id", deviceInfo.m_pDeviceId);
            deviceObjectLAN.put("lenovo_id", deviceInfo.m_pLenovoId);
            deviceObjectLAN.put("device_alias", deviceInfo.m_deviceAlias);
            deviceObjectLAN.put("device_type", deviceInfo.m_pDeviceType);
            deviceObjectLAN.put("device_ip", deviceInfo.m_ip);
            deviceObjectLAN.put("device_port", deviceInfo.m_LanPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObjectLAN.toString();
    }

    /**
     * Builds a device report from an SFDeviceInfo alone. Unlike the EnhanceDevice overload, it
     * neither refreshes SESSION_ID nor writes session_id, and it adds no platform details.
     */
    public static String getDeviceInfo(SFDeviceInfo deviceInfo) {

        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("protocol_version", deviceInfo.m_protocolVersion);
            deviceObject.put("build_version", deviceInfo.buildVersion);
            writeDeviceInfo(deviceObject, deviceInfo, null);
            writeServiceInfo(deviceObject, deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObject.toString();
    }

    /**
     * Builds a report with full platform detail: core fields from writeDeviceInfo, then values
     * read from the EnhanceDevice. Numbers and booleans are converted with String.valueOf, so a
     * dpi of 480 is sent as the string "480" and a false hasRoot as "false", while os is the
     * literal "android".
     */
    public static String getDeviceInfo(EnhanceDevice device) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObject = new JSONObject();
        try {
            SFDeviceInfo sfDeviceInfo = device.getDeviceInfo();
            deviceObject.put("protocol_version", sfDeviceInfo.m_protocolVersion);
            deviceObject.put("build_version", sfDeviceInfo.buildVersion);
            deviceObject.put("session_id", SESSION_ID);
            writeDeviceInfo(deviceObject, sfDeviceInfo, null);

            deviceObject.put("deviceManufacturer", device.getDeviceManufacturer());
            deviceObject.put("deviceBrand", device.getDeviceBrand());
            deviceObject.put("lang", device.getLang());
            deviceObject.put("os", "android");
            deviceObject.put("osVersion", device.getOsVersion());
            deviceObject.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            deviceObject.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            deviceObject.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            deviceObject.put("dpi", String.valueOf(device.getDpi()));
            deviceObject.put("deviceIdType", device.getDeviceIdType());
            deviceObject.put("clientVersion", device.getClientVersion());
            deviceObject.put("packageName", device.getPackageName());
            deviceObject.put("channel", String.valueOf(device.getChannel()));
            deviceObject.put("is_lenovo", String.valueOf(device.isLenovo()));
            deviceObject.put("is_root", String.valueOf(device.hasRoot()));
            deviceObject.put("has_sim", String.valueOf(device.hasSim()));
            // writeServiceInfo runs last and adds services only when the list is non-empty, so a
            // receiver must treat a missing services key as no services.
            writeServiceInfo(deviceObject, sfDeviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObject.toString();
    }

    /**
     * Builds the same payload as getDeviceInfo(EnhanceDevice), plus action set to device_update,
     * so a receiver can tell a change notice from a first report.
     */
    public static String getDeviceUpdateMessage(EnhanceDevice device) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObject = new JSONObject();
        try {
            SFDeviceInfo sfDeviceInfo = device.getDeviceInfo();
            deviceObject.put("protocol_version", sfDeviceInfo.m_protocolVersion);
            deviceObject.put("build_version", sfDeviceInfo.buildVersion);
            deviceObject.put("action", "device_update");
            deviceObject.put("session_id", SESSION_ID);
            writeDeviceInfo(deviceObject, sfDeviceInfo, null);

            deviceObject.put("deviceManufacturer", device.getDeviceManufacturer());
            deviceObject.put("deviceBrand", device.getDeviceBrand());
            deviceObject.put("lang", device.getLang());
            deviceObject.put("os", "android");
            deviceObject.put("osVersion", device.getOsVersion());
            deviceObject.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            deviceObject.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            deviceObject.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            deviceObject.put("dpi", String.valueOf(device.getDpi()));
            deviceObject.put("deviceIdType", device.getDeviceIdType());
            deviceObject.put("clientVersion", device.getClientVersion());
            deviceObject.put("packageName", device.getPackageName());
            deviceObject.put("is_lenovo", String.valueOf(device.isLenovo()));
            deviceObject.put("is_root", String.valueOf(device.hasRoot()));
            deviceObject.put("channel", String.valueOf(device.getChannel()));
            deviceObject.put("has_sim", String.valueOf(device.hasSim()));
            writeServiceInfo(deviceObject, sfDeviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObject.toString();
    }

    /**
     * Builds the full-detail report under a caller-chosen message_type; MessageParser picks its
     * branch from that value.
     */
    private static String getMessage(EnhanceDevice device, String messageType, String pid) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObject = new JSONObject();
        try {
            SFDeviceInfo sfDeviceInfo = device.getDeviceInfo();
            deviceObject.put("protocol_version", sfDeviceInfo.m_protocolVersion);
            deviceObject.put("build_version", sfDeviceInfo.buildVersion);
            deviceObject.put("message_type", messageType);
            deviceObject.put("session_id", SESSION_ID);
            writeDeviceInfo(deviceObject, sfDeviceInfo, null);

            deviceObject.put("deviceManufacturer", device.getDeviceManufacturer());
            deviceObject.put("deviceBrand", device.getDeviceBrand());
            deviceObject.put("lang", device.getLang());
            deviceObject.put("os", "android");
            deviceObject.put("osVersion", device.getOsVersion());
            deviceObject.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            deviceObject.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            deviceObject.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            deviceObject.put("dpi", String.valueOf(device.getDpi()));
            deviceObject.put("deviceIdType", device.getDeviceIdType());
            deviceObject.put("clientVersion", device.getClientVersion());
            deviceObject.put("packageName", device.getPackageName());
            deviceObject.put("is_lenovo", String.valueOf(device.isLenovo()));
            deviceObject.put("is_root", String.valueOf(device.hasRoot()));
            deviceObject.put("has_sim", String.valueOf(device.hasSim()));
            deviceObject.put("channel", String.valueOf(device.getChannel()));
            writeServiceInfo(deviceObject, sfDeviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObject.toString();
    }

    /**
     * The offline notice carries only the type, session_id, device_id and the version fields;
     * MessageParser's offline branch reads only device_id from it.
     */
    public static String getOfflineMessage(SFDeviceInfo deviceInfo) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObjectLAN = new JSONObject();
        try {

            deviceObjectLAN.put("message_type", "offline");
            deviceObjectLAN.put("session_id", SESSION_ID);
            deviceObjectLAN.put("device_id", deviceInfo.m_pDeviceId);
            deviceObjectLAN.put("protocol_version", deviceInfo.m_protocolVersion);
            deviceObjectLAN.put("build_version", deviceInfo.buildVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObjectLAN.toString();
    }

    /**
     * The online announcement has the same fields as the ping and pong, and only message_type
     * differs. Because the type is not request, bald or offline, MessageParser builds an
     * SFDeviceInfo from it, and with no status key it marks the device online.
     */
    public static String getOnlineMessage(SFDeviceInfo deviceInfo) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("protocol_version", deviceInfo.m_protocolVersion);
            deviceObject.put("build_version", deviceInfo.buildVersion);
            deviceObject.put("message_type", "online");
            deviceObject.put("session_id", SESSION_ID);
            deviceObject.put("device_id", deviceInfo.m_pDeviceId);
            deviceObject.put("lenovo_id", deviceInfo.m_pLenovoId);
            deviceObject.put("device_alias", deviceInfo.m_deviceAlias);
            deviceObject.put("device_type", deviceInfo.m_pDeviceType);
            deviceObject.put("device_ip", deviceInfo.m_ip);
            deviceObject.put("device_port", deviceInfo.m_LanPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObject.toString();
    }

    /**
     * The reply to a ping has the same fields as getDetectMessage except for message_type pong. A
     * fresh session_id is stamped here rather than the ping's being echoed.
     */
    public static String getPongMessage(SFDeviceInfo deviceInfo) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObjectLAN = new JSONObject();
        try {
            deviceObjectLAN.put("protocol_version", deviceInfo.m_protocolVersion);
            deviceObjectLAN.put("build_version", deviceInfo.buildVersion);
            deviceObjectLAN.put("message_type", "pong");
            deviceObjectLAN.put("session_id", SESSION_ID);
            deviceObjectLAN.put("device_id", deviceInfo.m_pDeviceId);
            deviceObjectLAN.put("lenovo_id", deviceInfo.m_pLenovoId);
            deviceObjectLAN.put("device_alias", deviceInfo.m_deviceAlias);
            deviceObjectLAN.put("device_type", deviceInfo.m_pDeviceType);
            deviceObjectLAN.put("device_ip", deviceInfo.m_ip);
            deviceObjectLAN.put("device_port", deviceInfo.m_LanPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObjectLAN.toString();
    }

    /**
     * Asks toDevice for its device info by sending the body action get_device_info through
     * launch_service. The to_device key is left out when toDevice is null or empty. SESSION_ID is
     * refreshed here but not written into this message.
     */
    public static String getRequestMessage(SFDeviceInfo deviceInfo, String toDevice) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObjectOld = new JSONObject();
        try {
            deviceObjectOld.put("message_type", "request");
            if(!TextUtils.isEmpty(toDevice)) deviceObjectOld.put("to_device", toDevice);
            deviceObjectOld.put("from_device", deviceInfo.m_pDeviceId);
            deviceObjectOld.put("client_name", "launch_service");
            deviceObjectOld.put("service_name", "launch_service");
            //add content
            JSONObject bodyBit = new JSONObject();
            bodyBit.put("action", "get_device_info");
            deviceObjectOld.put("body", bodyBit);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObjectOld.toString();
    }


    /**
     * Answers a request: the envelope names this device as from_device and the requester as
     * to_device, and the full device report goes inside body instead of at the top level.
     */
    public static String getResponseMessage(EnhanceDevice device,String toDevice) {
        SESSION_ID = System.currentTimeMillis();
        JSONObject deviceObjectOld = new JSONObject();
        try {
            SFDeviceInfo sfDeviceInfo = device.getDeviceInfo();
            deviceObjectOld.put("message_type", "response");
            deviceObjectOld.put("from_device", sfDeviceInfo.m_pDeviceId);
            deviceObjectOld.put("to_device", toDevice);
            deviceObjectOld.put("client_name", "launch_service");
            deviceObjectOld.put("service_name", "launch_service");
            //add content
            JSONObject bodyBit = new JSONObject();
            bodyBit.put("protocol_version", sfDeviceInfo.m_protocolVersion);
            bodyBit.put("build_version", sfDeviceInfo.buildVersion);
            bodyBit.put("session_id", SESSION_ID);
            // writeDeviceInfo and writeServiceInfo write into the nested body object here, so
            // device_id and services end up under body.
            writeDeviceInfo(bodyBit, sfDeviceInfo, null);

            bodyBit.put("deviceManufacturer", device.getDeviceManufacturer());
            bodyBit.put("deviceBrand", device.getDeviceBrand());
            bodyBit.put("lang", device.getLang());
            bodyBit.put("os", "android");
            bodyBit.put("osVersion", device.getOsVersion());
            bodyBit.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            bodyBit.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            bodyBit.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            bodyBit.put("dpi", String.valueOf(device.getDpi()));
            bodyBit.put("deviceIdType", device.getDeviceIdType());
            bodyBit.put("clientVersion", device.getClientVersion());
            bodyBit.put("packageName", device.getPackageName());
            bodyBit.put("channel", String.valueOf(device.getChannel()));
            bodyBit.put("is_lenovo", String.valueOf(device.isLenovo()));
            bodyBit.put("is_root", String.valueOf(device.hasRoot()));
            bodyBit.put("has_sim", String.valueOf(device.hasSim()));
            writeServiceInfo(bodyBit, sfDeviceInfo);
            // body is attached only after all its fields are set, so a put that fails earlier
            // leaves the message without a body.
            deviceObjectOld.put("body", bodyBit);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObjectOld.toString();
    }

    /**
     * Copies the core SFDeviceInfo fields into the given object in place, under keys that
     * MessageParser reads back, such as device_alias, device_model, device_ip, nettype, status and
     * device_type. Because this method has its own catch, a JSONException stops the remaining keys
     * while the caller carries on.
     */
    private static void writeDeviceInfo(JSONObject deviceObject, SFDeviceInfo deviceInfo, String pid) {
        try {
            deviceObject.put("device_id", deviceInfo.m_pDeviceId);
            deviceObject.put("device_alias", deviceInfo.m_deviceAlias);
            deviceObject.put("nettype", deviceInfo.m_deviceNetType);
            deviceObject.put("status", deviceInfo.m_pStatus);
            deviceObject.put("device_type", deviceInfo.m_pDeviceType);
            deviceObject.put("device_model", deviceInfo.m_pModel);
            deviceObject.put("lenovo_id", deviceInfo.m_pLenovoId);
            deviceObject.put("device_ip", deviceInfo.m_ip);
            // Integer.parseInt needs m_port to hold decimal digits; "8080", for example, becomes
            // the JSON number 8080. Null or non-numeric text throws NumberFormatException, which
            // no catch in this class handles. The parser's getString reads the number back as
            // "8080".
            deviceObject.put("device_port", Integer.parseInt(deviceInfo.m_port));
            deviceObject.put("device_lanport", deviceInfo.m_LanPort);
            deviceObject.put("device_longitude", deviceInfo.m_deviceLongitude);
            deviceObject.put("device_tatitude", deviceInfo.m_deviceLatitude);
            if (pid != null) {
                deviceObject.put("pid", pid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes m_pServiceList into a services array with one object per service. An empty list
     * adds no key at all, rather than an empty array. The list must be non-null, since size() is
     * called before any check.
     */
    private static void writeServiceInfo(JSONObject deviceObject, SFDeviceInfo deviceInfo) {
        List<SFServiceInfo> list = deviceInfo.m_pServiceList;
        int size = list.size();
        if (size > 0) {
            try {
                JSONArray serviceArray = new JSONArray();
                for (SFServiceInfo serviceInfo : list) {
                    String serviceName = serviceInfo.getServiceName();
                    String serviceId = serviceInfo.getServiceId();
                    JSONObject serviceObject = new JSONObject();
                    serviceObject.put("service_name", serviceName);
                    serviceObject.put("service_id", serviceId);
                    serviceObject.put("service_status", serviceInfo.getStatus());
                    serviceObject.put("service_type", serviceInfo.getServiceType());
                    int dataPort = serviceInfo.getDataPort();
                    // Ports are written only when positive, so zero or a negative value leaves the
                    // key out. For example, dataPort 0 and commandPort 5000 yield only
                    // command_port 5000.
                    if(dataPort > 0) serviceObject.put("data_port", dataPort);
                    int cmdPort = serviceInfo.getCommandPort();
                    if(cmdPort > 0) serviceObject.put("command_port", cmdPort);
                    serviceArray.put(serviceObject);
                }
                deviceObject.put("services", serviceArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
