/*
 * Describes one peer device as a Parcelable record: string attributes, a connection type, a LAN
 * port, a list of SFServiceInfo entries and a vector of MacsInfo entries. The CREATOR and the
 * readFromParcel/writeToParcel pair carry it across process boundaries, and they must keep the
 * same field order because a parcel stores no field names. registerService and unregisterService
 * edit the service list, keyed by service id. createMeplusDevice turns the record into a
 * MeplusDevice by mapping the status and type strings onto enums and copying the MAC addresses and
 * services.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.MeplusDevice.MeplusDeviceType;
import com.lenovo.meplus.deviceservice.MeplusDevice.MeplusService;
import com.lenovo.meplus.deviceservice.MeplusRuntime.MeplusEntityStatus;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SFDeviceInfo implements Parcelable {

    public static final String BUSY = "busy";
    public static final int CONNECT_TYPE_LAN = 2;
    public static final int CONNECT_TYPE_USB = 4;
    public static final int CONNECT_TYPE_WAN = 1;
    /**
     * Rebuilds an instance by reading the parcel in the order writeToParcel wrote it; newArray
     * only sizes an array whose slots start as null.
     */
    public static final Creator<SFDeviceInfo> CREATOR = new Creator<SFDeviceInfo>() {
        @Override
        public SFDeviceInfo createFromParcel(Parcel parcel) {
            return new SFDeviceInfo(parcel);
        }

        @Override
        public SFDeviceInfo[] newArray(int size) {
            return new SFDeviceInfo[size];
        }
    };
    public static final String HCC = "hcc";
    public static final String LEAVE = "leave";
    public static final String NETTYPE_3G = "3G";
    public static final String NETTYPE_LAN = "LAN";
    public static final String NETTYPE_UNKNOWN = "UNKNOWN";
    public static final String NETTYPE_WIFI = "WiFi";
    public static final String OFFLINE = "offline";
    public static final String ONLINE = "online";
    public static final String PAD = "pad";
    public static final String PC = "pc";
    public static final String PHONE = "phone";
    public static final String TV = "tv";
    public String buildVersion;
    public String m_desc;
    public String m_deviceAlias;
    public String m_deviceLatitude;
    public String m_deviceNetType;
    public String m_deviceLongitude;
    public String m_devicePublicIp;
    public String m_downloadPath;
    public String m_ip;
    /**
     * Starts at 0, which matches none of the CONNECT_TYPE constants, until setConnectMethod or a
     * parcel sets it.
     */
    private int m_ConnectType = 0;
    public int m_LanPort = 32331;
    public String m_pDeviceType;
    public String m_pDeviceId;
    public String m_pLenovoId;
    public String m_pModel;
    public String m_pStatus;
    public String m_pUserUid;
    /**
     * Raw list expected to hold only SFServiceInfo objects; registerService keeps service ids
     * unique in it, and writeToParcel needs every element to be Parcelable.
     */
    public List m_pServiceList = new Vector();
    /**
     * Raw vector expected to hold MacsInfo objects; createMeplusDevice casts each element, so any
     * other type throws ClassCastException there.
     */
    public Vector m_Macs = new Vector();
    public String m_port;
    public String m_protocolType;
    public String m_protocolVersion;

    public SFDeviceInfo() {
    }

    public SFDeviceInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads in exactly the order writeToParcel writes: seventeen strings, the connect type int,
     * buildVersion, the LAN port int, then the two arrays. Moving any single read shifts every
     * later value into the wrong field.
     */
    private void readFromParcel(Parcel parcel) {
        m_pUserUid = parcel.readString();
        m_pDeviceType = parcel.readString();
        m_pStatus = parcel.readString();
        m_pDeviceId = parcel.readString();
        m_pLenovoId = parcel.readString();
        m_pModel = parcel.readString();
        m_ip = parcel.readString();
        m_port = parcel.readString();
        m_desc = parcel.readString();
        m_deviceAlias = parcel.readString();
        m_downloadPath = parcel.readString();
        m_protocolType = parcel.readString();
        m_devicePublicIp = parcel.readString();
        m_deviceNetType = parcel.readString();
        m_protocolVersion = parcel.readString();
        m_deviceLongitude = parcel.readString();
        m_deviceLatitude = parcel.readString();
        m_ConnectType = parcel.readInt();
        buildVersion = parcel.readString();
        m_LanPort = parcel.readInt();

        // read SFServiceInfo array.
        Parcelable[] serviceList = parcel
                .readParcelableArray(SFServiceInfo.class.getClassLoader());
        // Each element is cast and appended to the empty Vector the field initializer created, so
        // the parcel must carry SFServiceInfo objects here and MacsInfo objects in the next array.
        for (Parcelable parcelable : serviceList) {
            SFServiceInfo info = (SFServiceInfo) parcelable;
            m_pServiceList.add(info);
        }

        // read MacsInfo array;
        Parcelable[] macsList = parcel
                .readParcelableArray(MacsInfo.class.getClassLoader());
        for (Parcelable parcelable : macsList) {
            MacsInfo info = (MacsInfo) parcelable;
            m_Macs.add(info);
        }

    }

    /**
     * Builds a new MeplusDevice from the current fields. The device id and connect type are always
     * copied, while the optional text fields have their setters skipped when null.
     */
    public MeplusDevice createMeplusDevice() {

        MeplusDevice meplusDevice = new MeplusDevice();
        meplusDevice.setDeviceId(m_pDeviceId);
        meplusDevice.setConnectedChannel(m_ConnectType);

        if (m_pModel != null) {
            meplusDevice.setDeviceModel(m_pModel);
        }
        if (m_deviceAlias != null) {
            meplusDevice.setDeviceName(m_deviceAlias);
        }

        if (m_downloadPath != null) {
            meplusDevice.setDownloadPath(m_downloadPath);
        }

        // Matches case-insensitively, with anything unrecognised falling to OFFLINE: "Online"
        // gives ONLINE, while "away" or null gives OFFLINE. equalsIgnoreCase returns false for a
        // null argument, so no null check is needed.
        if (ONLINE.equalsIgnoreCase(m_pStatus)) {
            meplusDevice.setDeviceStatus(MeplusEntityStatus.ONLINE);
        } else if (LEAVE.equalsIgnoreCase(m_pStatus)) {
            meplusDevice.setDeviceStatus(MeplusEntityStatus.LEAVE);
        } else if (BUSY.equalsIgnoreCase(m_pStatus)) {
            meplusDevice.setDeviceStatus(MeplusEntityStatus.BUSY);
        } else {
            meplusDevice.setDeviceStatus(MeplusEntityStatus.OFFLINE);
        }

        // Uses the same scheme for the type: "PHONE", "pad", "pc" or "hcc" pick their enum, and
        // anything else, including "tv", an unknown string or null, gives TV.
        if (PHONE.equalsIgnoreCase(m_pDeviceType)) {
            meplusDevice.setDeviceType(MeplusDeviceType.PHONE);
        } else if (PAD.equalsIgnoreCase(m_pDeviceType)) {
            meplusDevice.setDeviceType(MeplusDeviceType.PAD);
        } else if (PC.equalsIgnoreCase(m_pDeviceType)) {
            meplusDevice.setDeviceType(MeplusDeviceType.PC);
        } else if (HCC.equalsIgnoreCase(m_pDeviceType)) {
            meplusDevice.setDeviceType(MeplusDeviceType.HCC);
        } else {
            meplusDevice.setDeviceType(MeplusDeviceType.TV);
        }
        if (m_pLenovoId != null) {
            meplusDevice.setLenovoId(m_pLenovoId);
        }
        if (m_protocolVersion != null) {
            meplusDevice.setVersion(m_protocolVersion);
        }

        // Flattens the MacsInfo entries to their address strings in list order, so two entries
        // give a two-element array. A null or empty vector leaves the device's MACs unset.
        if (m_Macs != null && !m_Macs.isEmpty()) {
            String[] mMacs = new String[m_Macs.size()];
            for (int i = 0; i < m_Macs.size(); i++) {
                mMacs[i] = ((MacsInfo) m_Macs.get(i)).getMacAddress();
            }
            meplusDevice.setMacs(mMacs);
        }

        // Each entry of the list getOnlineService returns becomes a MeplusService; the service
        // type string goes into the description.
        List<SFServiceInfo> services = getOnlineService();
        for (int i = 0; i < services.size(); i++) {
            SFServiceInfo sSFServiceInfo = services.get(i);
            MeplusService service = meplusDevice.new MeplusService();
            service.setName(sSFServiceInfo.getServiceName());
            service.setId(sSFServiceInfo.getServiceId());
            service.setStatus(sSFServiceInfo.getStatus());
            service.setDesc(sSFServiceInfo.getServiceType());
            meplusDevice.addService(service);
        }


        return meplusDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAliasName() {
        return m_deviceAlias;
    }

    public int getConnectMethod() {
        return m_ConnectType;
    }

    public String getNetType() {
        return m_deviceNetType;
    }

    public List getOfflineService() {
        return m_pServiceList;
    }

    public List getOnlineService() {
        return m_pServiceList;
    }

    public String getStatus() {
        return m_pStatus;
    }

    /**
     * Adds the service only if it is non-null, its id is neither null nor empty, and no listed
     * service has the same id. On a duplicate the first registered object stays: with "a" listed,
     * registering another "a" changes nothing.
     */
    public void registerService(SFServiceInfo service) {
        if (service == null) {
            return;
        }
        String serviceId = service.getServiceId();
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        Iterator<SFServiceInfo> it = m_pServiceList.iterator();
        while (it.hasNext()) {
            SFServiceInfo info = it.next();
            if (serviceId.equals(info.getServiceId())) {
                return;
            }
        }
        m_pServiceList.add(service);
    }

    public void setConnectMethod(int connectMethod) {
        m_ConnectType = connectMethod;
    }

    public void setDeviceType(String deviceType) {
        m_pDeviceType = deviceType;
    }

    public void setNetType(String netType) {
        m_deviceNetType = netType;
    }

    public void setStatus(String status) {
        m_pStatus = status;
    }

    /**
     * Removes the first listed service whose id equals the given one; null input, an empty id or
     * no match leaves the list unchanged.
     */
    public void unregisterService(SFServiceInfo service) {
        if (service == null) {
            return;
        }
        String serviceId = service.getServiceId();
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        Iterator<SFServiceInfo> it = m_pServiceList.iterator();
        while (it.hasNext()) {
            SFServiceInfo info = it.next();
            if (serviceId.equals(info.getServiceId())) {
                // The return right after remove matters: calling next on this iterator after the
                // list has changed would throw ConcurrentModificationException.
                m_pServiceList.remove(info);
                return;
            }
        }
    }

    /**
     * Writes the fields in the order readFromParcel expects, so a new field must go at the same
     * position in both methods. The lists are written as Parcelable arrays, so an element that is
     * not Parcelable makes toArray throw ArrayStoreException.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_pUserUid);
        parcel.writeString(m_pDeviceType);
        parcel.writeString(m_pStatus);
        parcel.writeString(m_pDeviceId);
        parcel.writeString(m_pLenovoId);
        parcel.writeString(m_pModel);
        parcel.writeString(m_ip);
        parcel.writeString(m_port);

        parcel.writeString(m_desc);
        parcel.writeString(m_deviceAlias);
        parcel.writeString(m_downloadPath);
        parcel.writeString(m_protocolType);
        parcel.writeString(m_devicePublicIp);
        parcel.writeString(m_deviceNetType);

        parcel.writeString(m_protocolVersion);
        parcel.writeString(m_deviceLongitude);
        parcel.writeString(m_deviceLatitude);
        parcel.writeInt(m_ConnectType);
        parcel.writeString(buildVersion);
        parcel.writeInt(m_LanPort);

        // write SFServiceInfo array.
        parcel.writeParcelableArray(
                (Parcelable[]) m_pServiceList.toArray(new Parcelable[m_pServiceList
                        .size()]), flags);

        // write MacsInfo array.
        parcel.writeParcelableArray(
                (Parcelable[]) m_Macs.toArray(new Parcelable[m_Macs
                        .size()]), flags);

    }

}
