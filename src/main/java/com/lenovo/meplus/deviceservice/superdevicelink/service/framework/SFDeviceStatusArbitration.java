/*
 * Tracks, for each device, the status reported by each protocol type, and answers whether all of a
 * device's protocols share a given status. devProtMap maps a device ID to a protocolMgr, which
 * holds a Vector of type/status records. Every public method locks devProtMap, so updates and
 * reads are serialized. changeProtocolStatus creates the device entry and protocol on first sight,
 * starting at "offline", and then sets the status. getProtocolStatus reports "offline" for
 * anything unknown. Protocol types are matched ignoring case.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;
import java.util.Vector;

public class SFDeviceStatusArbitration {
    private static final String TAG = "ARBIT1";
    private static final String CLS = " arbitration--> ";
    LogUtils mLog = LogUtils.getLogUtils();
    /**
     * Keys are device IDs and values are protocolMgr objects. The map itself is also the lock for
     * all public methods.
     */
    private HashMap devProtMap;

    public SFDeviceStatusArbitration() {
        devProtMap = new HashMap();
    }

    /**
     * Takes no lock itself. Callers hold devProtMap's monitor.
     */
    private boolean isIdExist(String deviceID, String protocalType) {
        protocolMgr pMgr = (protocolMgr) devProtMap.get(deviceID);
        return pMgr != null && pMgr.isExist(protocalType);
    }

    /**
     * Returns false for an unknown device. Example: protocols at "online" and "offline" with
     * status "online" give a count of 1 against a size of 2, so the result is false.
     */
    public boolean arbitrateANDLogic(String deviceID, String status) {
        mLog.printAndSave(TAG, CLS + "AND logic of " + deviceID);
        boolean result = false;
        synchronized (devProtMap) {
            if (devProtMap.containsKey(deviceID)) {
                protocolMgr pMgr = (protocolMgr) devProtMap.get(deviceID);
                result = pMgr.ANDLogic(status);
            }
            return result;
        }
    }

    public void changeProtocolStatus(String deviceID, String protocalType, String status) {
        synchronized (devProtMap) {
            protocolMgr pMgr;
            if (!devProtMap.containsKey(deviceID)) {
                mLog.printAndSave(TAG, CLS + "add pMgr ==== " + deviceID);
                pMgr = new protocolMgr();
                // A new protocol starts at "offline" and is overwritten a few lines below with the
                // requested status.
                pMgr.addNewProtocol(protocalType);
                devProtMap.put(deviceID, pMgr);
            } else {
                // Runs inside the synchronized block, which meets isIdExist's locking requirement.
                if (!isIdExist(deviceID, protocalType)) {
                    mLog.printAndSave(TAG, CLS + "modify pMgr for new type ==== " + protocalType + " " + status + " for " + deviceID);
                    pMgr = (protocolMgr) devProtMap.get(deviceID);
                    pMgr.addNewProtocol(protocalType);
                }
            }
            mLog.printAndSave(TAG, CLS + "set status: " + protocalType + " " + status);
            // Looked up again after the branches so that both the new-device and existing-device
            // paths end with the current manager.
            pMgr = (protocolMgr) devProtMap.get(deviceID);
            pMgr.setStatusByProtocol(protocalType, status);
        }
    }

    /**
     * Returns "offline" when the device or the protocol has never been recorded. Otherwise it
     * returns the stored text as it is, which may differ in case.
     */
    public String getProtocolStatus(String deviceID, String protocalType) {
        String result = "offline";
        synchronized (devProtMap) {
            if (isIdExist(deviceID, protocalType)) {
                protocolMgr pMgr = (protocolMgr) devProtMap.get(deviceID);
                result = pMgr.getStatusByProtocol(protocalType);
            }
        }
        return result;
    }

    /**
     * Plain holder for one protocol's type and status. Both are null until set.
     */
    class protocolAttr {
        private String pType;
        private String pStatus;

        final String getStatus() {
            return pStatus;
        }

        final String getType() {
            return pType;
        }

        final void setStatus(String status) {
            pStatus = status;
        }

        final void setType(String type) {
            pType = type;
        }
    }

    class protocolMgr {
        private Vector Protocols;

        protocolMgr() {
            Protocols = new Vector();
        }

        /**
         * A device with no protocols gives 0 == 0 and so returns true. A stored null status throws
         * NullPointerException here, while a null argument never counts as a match.
         */
        final boolean ANDLogic(String status) {
            int i;
            int count;
            for (i = 0, count = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getStatus().equalsIgnoreCase(status)) {
                    count++;
                }
            }
            mLog.printAndSave(TAG, CLS + "AND-OK protocol count : " + count);
            return (count == Protocols.size());
        }

        /**
         * The duplicate check ignores case, so adding "xmpp" when "XMPP" exists returns false and
         * changes nothing.
         */
        final boolean addNewProtocol(String type) {
            for (int i = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getType().equalsIgnoreCase(type)) {
                    mLog.printAndSave(TAG, CLS + "exist same protocol");
                    return false;
                }
            }
            protocolAttr protocol = new protocolAttr();
            protocol.setType(type);
            protocol.setStatus("offline");
            Protocols.addElement(protocol);
            mLog.printAndSave(TAG, CLS + "add a new protocol : " + protocol.getType());
            return true;
        }

        /**
         * Returns null when the type is absent. getProtocolStatus checks isExist first, so it
         * never passes that null on.
         */
        final String getStatusByProtocol(String pType) {
            for (int i = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getType().equalsIgnoreCase(pType)) {
                    return ((protocolAttr) Protocols.get(i)).getStatus();
                }
            }
            mLog.printAndSave(TAG, CLS + "No such Protocol!");
            return null;
        }

        final boolean isExist(String type) {
            for (int i = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getType().equalsIgnoreCase(type)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes the first record whose type matches ignoring case. removeElement finds that same
         * object, because protocolAttr keeps Object's identity equality.
         */
        private boolean removeProtocol(String type) {
            protocolAttr pTmp;
            if (Protocols == null || Protocols.isEmpty()) {
                return false;
            }

            for (int i = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getType().equalsIgnoreCase(type)) {
                    pTmp = (protocolAttr) Protocols.get(i);
                    return Protocols.removeElement(pTmp);
                }
            }
            return false;
        }


        /**
         * If no record matches, the call only logs. changeProtocolStatus always adds the type
         * first, so on that path a record is always found.
         */
        final void setStatusByProtocol(String type, String status) {
            for (int i = 0; i < Protocols.size(); i++) {
                if (((protocolAttr) Protocols.get(i)).getType().equalsIgnoreCase(type)) {
                    ((protocolAttr) Protocols.get(i)).setStatus(status);
                    return;
                }
            }
            mLog.printAndSave(TAG, CLS + "No such Protocol!");
        }
    }
}
