/*
 * Turns received JSON text, such as the strings MessageGenerator builds, into a LeMessage. parse
 * reads message_type and the optional protocol_version and session_id, then branches on the type.
 * A request keeps only from_device, bald keeps srcpid and contents, offline keeps device_id, and
 * any other type is read as a full device description into an SFDeviceInfo attached to the
 * message. Any JSONException, including one for a missing required key, is logged and yields null.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.util.Log;

import com.lenovo.meplus.deviceservice.MacsInfo;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    private static final String TAG = "SFIGRSBus1";

    private MessageParser() {
    }

    /**
     * Parses a received JSON network message; returns null if it is malformed.
     */
    public static LeMessage parse(String message) {
        try {
            LeMessage leMessage = new LeMessage();
            JSONObject json = new JSONObject(message);
            // message_type is required; getString throws when it is absent, which ends parsing
            // with a null result.
            String messageType = json.getString("message_type");
            leMessage.setMessageType(messageType);

            String protocolVersion = null;
            if (json.has("protocol_version")) {
                protocolVersion = json.getString("protocol_version");
                leMessage.setVersion(protocolVersion);
            }
            if (json.has("session_id")) {
                // getString turns a JSON number into its text, so a session_id of 1234 written as
                // a number by MessageGenerator arrives as "1234" and parses to 1234L. Text such as
                // "abc" leaves the id at 0.
                String str = json.getString("session_id");
                long sessionID = 0;
                if (str != null) {
                    try {
                        sessionID = Long.parseLong(str);
                    } catch (NumberFormatException e) {
                        // not a number: session id stays 0
                    }
                }
                leMessage.setSessionId(sessionID);
            }

            // Only request is matched ignoring case; bald and offline must match exactly, so
            // "Offline" falls through to the device branch.
            if ("request".equalsIgnoreCase(messageType)) {
                if (json.has("from_device")) {
                    leMessage.setDeviceId(json.getString("from_device"));
                }
            } else if (messageType.equals("bald")) {
                leMessage.setFromPid(json.getString("srcpid"));
                leMessage.setMessage(json.getString("contents"));
            } else if (messageType.equals("offline")) {
                String deviceId = json.getString("device_id");
                leMessage.setDeviceId(deviceId);
            } else {

                // For ping, pong, online and any other unmatched type, device_id is required,
                // while every other field is optional and left unset when absent.
                SFDeviceInfo deviceInfo = new SFDeviceInfo();
                String deviceId = json.getString("device_id");
                leMessage.setDeviceId(deviceId);
                deviceInfo.m_pDeviceId = deviceId;
                deviceInfo.m_protocolVersion = protocolVersion;
                if (json.has("build_version")) {
                    deviceInfo.buildVersion = json.getString("build_version");
                }
                if (json.has("device_alias")) {
                    deviceInfo.m_deviceAlias = json.getString("device_alias");
                }
                if (json.has("device_model")) {
                    deviceInfo.m_pModel = json.getString("device_model");
                }
                if (json.has("lenovo_id")) {
                    deviceInfo.m_pLenovoId = json.getString("lenovo_id");
                }
                if (json.has("device_ip")) {
                    deviceInfo.m_ip = json.getString("device_ip");
                }
                if (json.has("device_port")) {
                    deviceInfo.m_port = json.getString("device_port");
                }
                if (json.has("nettype")) {
                    deviceInfo.setNetType(json.getString("nettype"));
                }
                if (json.has("status")) {
                    deviceInfo.setStatus(json.getString("status"));
                }else{
                    deviceInfo.setStatus("online");
                }
                if (json.has("device_type")) {
                    deviceInfo.setDeviceType(json.getString("device_type"));
                }
                if (json.has("services")) {
                    JSONArray jsonArray = json.getJSONArray("services");
                    int arrayLength = jsonArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jSONObject = jsonArray.getJSONObject(i);
                        // Only service_name and service_id are read, and both are required in each
                        // entry; status, type and ports sent alongside them are not copied.
                        String serviceName = jSONObject.getString("service_name");
                        String serviceID = jSONObject.getString("service_id");
                        SFServiceInfo serviceInfo = new SFServiceInfo();
                        serviceInfo.setServiceId(serviceID);
                        serviceInfo.setServiceName(serviceName);
                        deviceInfo.registerService(serviceInfo);
                    }
                }

                if (json.has("device_mac")) {
                    // Each device_mac entry must be an object with interface and mac; the pairs
                    // are appended to m_Macs in array order.
                    JSONArray array = json.getJSONArray("device_mac");
                    int leg = array.length();
                    for (int i = 0; i < leg; i++) {
                        JSONObject macObject = array.getJSONObject(i);
                        String iface = macObject.getString("interface");
                        String mac = macObject.getString("mac");
                        MacsInfo info = new MacsInfo();
                        info.setInterface(iface);
                        info.setMacAddress(mac);
                        deviceInfo.m_Macs.add(info);
                    }
                }
                leMessage.setDeviceInfo(deviceInfo);
            }
            return leMessage;
        } catch (JSONException e) {
            Log.e(TAG, "MessageParser :" + e.toString());
        }
        // This line is reached only after a JSONException, since the successful path returns from
        // inside the try.
        Log.i(TAG, "MessageParser :JSONException:no value for deviceInfo");
        return null;
    }

}
