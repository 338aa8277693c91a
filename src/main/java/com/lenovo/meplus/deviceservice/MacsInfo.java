/*
 * Parcelable holder for a network interface name and a MAC address string, written to and read
 * from a Parcel in that order.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

public class MacsInfo implements Parcelable
{

    /**
     * Android unparcels through a static CREATOR field; MacsInfoCreator builds each instance with
     * the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new MacsInfoCreator();
	private String interf; 
    private String mac;

    public MacsInfo()
    {

    }

    public MacsInfo(Parcel in)
    {
    	readFromParcel(in);
    }
    
    private void readFromParcel(Parcel in)
    {
    	interf = in.readString();
    	mac = in.readString();
    }
    
    public int describeContents() {
        return 0;
    }

    public String getInterface()
    {
    	return interf;
    }
    
    public String getMacAddress()
    {
        return mac;
    }

    
    public void setInterface(String phy)
    {
    	interf = phy;
    }
    
    public void setMacAddress(String macs)
    {
        mac = macs;
    }

    
    
    /**
     * Writes interf then mac, the same order readFromParcel reads them; swapping either side would
     * swap the two fields.
     */
    public void writeToParcel(Parcel out, int flags)
    {
    	out.writeString(interf);
    	out.writeString(mac);
    }

}
