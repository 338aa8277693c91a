/*
 * Rebuilds AccountData objects from a Parcel and makes typed arrays of them; createFromParcel and
 * newArray just forward to the two typed helpers.
 */
package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

class AccountDataCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel source) {
        return readAccountData(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createAccountDataArray(size);
    }
    
    public AccountData readAccountData(Parcel data){
        AccountData account = new AccountData();
        // Fields are set directly because they are package-private, and the five reads must follow
        // AccountData.writeToParcel's order or values land in the wrong fields.
        account.userName = data.readString();
        account.group = data.readString();
        account.nickName = data.readString();
        account.active = data.readString();
        account.email = data.readString();
        return account;
    }
    
    public AccountData[] createAccountDataArray(int size){
        return new AccountData[size];
    }
}
