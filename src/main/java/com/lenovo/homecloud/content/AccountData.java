/*
 * Holds one account's user name, group, nickname, active flag and email as strings, and flattens
 * them into an Android Parcel so they can cross process or Intent boundaries. writeToParcel emits
 * the five strings in a fixed order, and AccountDataCreator, reached through CREATOR, reads them
 * back in that same order into the package-private fields.
 */
package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountData implements Parcelable {
    
    String userName;
    String group;
    String nickName;
    String active;
    String email;
    
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public String getActive() {
        return active;
    }
    public void setActive(String active) {
        this.active = active;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // The order is userName, group, nickName, active, email, and the reader depends on it.
        dest.writeString(userName);
        dest.writeString(group);
        dest.writeString(nickName);
        dest.writeString(active);
        dest.writeString(email);
    }
    
    public static final Parcelable.Creator CREATOR = new AccountDataCreator();
}
