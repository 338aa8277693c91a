package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind MediaDataM.CREATOR. It assigns the package-private fields directly.
 */
class MediaDataMCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readMediaDataM(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createMediaDataMArray(size);
    }
    
    public MediaDataM readMediaDataM(Parcel data){
        // Reads strings from bookmark to extension, then the longs duration and size, then ints
        // from rating to sourceType, then mimeType. This must mirror MediaDataM.writeToParcel
        // exactly; reordering either side shifts every later field.
        MediaDataM mediaData = new MediaDataM();
        mediaData.bookmark = data.readString();
        mediaData.url = data.readString();
        mediaData.metadata = data.readString();
        mediaData.title = data.readString();
        mediaData.thumbnailUrl = data.readString();
        mediaData.timeText = data.readString();
        mediaData.year = data.readString();
        mediaData.artist = data.readString();
        mediaData.album = data.readString();
        mediaData.objectId = data.readString();
        mediaData.objectType = data.readString();
        mediaData.codec = data.readString();
        mediaData.extension = data.readString();
        mediaData.duration = data.readLong();
        mediaData.size = data.readLong();
        mediaData.rating = data.readInt();
        mediaData.width = data.readInt();
        mediaData.height = data.readInt();
        // menuBarOpen is copied as a raw int. isMenuBarOpen treats only 1 as true.
        mediaData.menuBarOpen = data.readInt();
        mediaData.sourceType = data.readInt();
        mediaData.mimeType = data.readString();
        return mediaData;
    }
    
    public MediaDataM[] createMediaDataMArray(int size){
        return new MediaDataM[size];
    }
}
