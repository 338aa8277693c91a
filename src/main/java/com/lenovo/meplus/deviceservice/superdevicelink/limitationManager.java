/*
 * Tracks a channel limit for each app and derives a combined limitation from them. Each app's
 * limit is split into USB, LAN and WAN flags taken from bits 4, 2 and 1. The three counters hold
 * how many apps leave each channel open, meaning their flag is zero. getLimitation sets a
 * channel's bit only when that channel's counter is zero. The create, remove and add-on methods
 * keep the counters in step with the map.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import java.util.HashMap;

class limitationManager {
    final SuperDeviceLinkService service;
    
    private HashMap limitMap;
    private int cableCount;
    private int lanCount;
    private int wanCount;
    
    limitationManager(SuperDeviceLinkService aService) {    
        service = aService;
        
        cableCount = 0;
        lanCount = 0;
        wanCount = 0;
        limitMap = new HashMap();
    }

    /**
     * Only clears stored flags: a channel that is closed in the stored entry but open in the new
     * limit becomes open, and its counter rises. Channels the new limit closes keep their stored
     * state, and an unknown app only logs. For example, stored {4,0,1} with limit 2 becomes
     * {0,0,0}, raising cableCount and wanCount.
     */
    private void addOnAppsLimitation(String appId, int limit) {
        int[] mask = new int[3];//0 for usb, 1 for lan, 2 for wan
        mask[0] = limit & 0x00000004;
        mask[1] = limit & 0x00000002;
        mask[2] = limit & 0x00000001;
        int[] limitItem;
        if (limitMap.containsKey(appId) == true) {
            limitItem = (int[]) limitMap.get(appId);
            if ((mask[0] == 0) && (limitItem[0] != 0)) {
                limitItem[0] = 0;
                cableCount++;
            }
            if ((mask[1] == 0) && (limitItem[1] != 0)) {
                limitItem[1] = 0;
                lanCount++;
            }
            if ((mask[2] == 0) && (limitItem[2] != 0)) {
                limitItem[2] = 0;
                wanCount++;
            }
        } else {
            service.mLog.printAndSave("superdevicelink1",
                    "SuperDeviceLinkService: App not exist, can't add on limit");
        }
    }

    /**
     * true merges the limit through addOnAppsLimitation; false replaces the entry with a fresh one
     * built from the limit.
     */
    final void changeAppLimitation(String appId, int limit, boolean more_restriction) {
        if (more_restriction == true) {
            addOnAppsLimitation(appId, limit);
        }else {
            removeAppsLimitation(appId);
            createAppsLimitation(appId, limit);
        }
    }
    
    private int countCable() {
        if (getCableCount() > 0) {
            return 0;
        } else {
            return 1;
        }
    }
    
    private int countLan() {
        if (getLanCount() > 0) {
            return 0;
        } else {
            return 1;
        }
    }
    
    private int countWan() {
        if (getWanCount() > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Ignores an app that is already present and returns the map size either way. For example,
     * limit 6 stores {4,2,0} and raises only wanCount.
     */
    final int createAppsLimitation(String appId, int limit) {
        int[] mask = new int[3];// 0 for usb, 1 for lan, 2 for wan
        mask[0] = limit & 0x00000004;
        mask[1] = limit & 0x00000002;
        mask[2] = limit & 0x00000001;
        if (!limitMap.containsKey(appId)) {
            limitMap.put(appId, mask);
            if (mask[0] == 0) {
                cableCount++;
            }
            if (mask[1] == 0) {
                lanCount++;
            }
            if (mask[2] == 0) {
                wanCount++;
            }
        }
        return this.limitMap.size();
    }

    final int getCableCount() {
        return cableCount;
    }
    
    final int getLanCount() {
        return lanCount;
    }
    
    /**
     * For example, counts of 0 cable, 2 LAN and 1 WAN give 4|0|0 = 4.
     */
    final int getLimitation() {
        return (((countCable() << 2) | (countLan() << 1)) | (countWan()));
    }
    
    final int getWanCount() {
        return wanCount;
    }

    /**
     * Undoes create's counting for the stored flags and drops the entry; an unknown id changes
     * nothing. Returns the remaining map size.
     */
    final int removeAppsLimitation(String appId) {
        int[] oldLimit;
        if (limitMap.containsKey(appId)) {
            oldLimit = (int[]) this.limitMap.get(appId);
            if (oldLimit[0] == 0) {
                cableCount--;
            } 
            if (oldLimit[1] == 0) {
                lanCount--;
            }
            if (oldLimit[2] == 0) {
                wanCount--;
            }
            limitMap.remove(appId);
        }
        return limitMap.size();
    }
}
