/*
 * Rebuilds MediaDirData objects from a Parcel and makes typed arrays of them; createFromParcel and
 * newArray forward to the typed helpers.
 */
package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

class MediaDirDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readMediaDirData(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createMediaDirDataArray(size);
    }
    
    public MediaDirData readMediaDirData(Parcel data){
        // Reads ten strings and then fileCount as an int, setting the fields directly. This order
        // must match the order the Parcel was written in, or every later field takes a neighbour's
        // value.
        MediaDirData mediaDir = new MediaDirData();
        mediaDir.name = data.readString();
        mediaDir.path = data.readString();
        mediaDir.parentPath = data.readString();
        mediaDir.thumbnailPath = data.readString();
        mediaDir.coverUrl = data.readString();
        mediaDir.shareType = data.readString();
        mediaDir.title = data.readString();
        mediaDir.createTime = data.readString();
        mediaDir.modifyTime = data.readString();
        mediaDir.owner = data.readString();
        mediaDir.fileCount = data.readInt();
        return mediaDir;
    }
    
    public MediaDirData[] createMediaDirDataArray(int size){
        return new MediaDirData[size];
    }
}
