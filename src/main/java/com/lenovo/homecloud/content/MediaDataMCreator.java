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
        // Reads strings from filePath to location, then the longs size and dateModified, then ints
        // from rating to playCount, then remoteUrl. This must mirror MediaDataM.writeToParcel
        // exactly; reordering either side shifts every later field.
        MediaDataM mediaData = new MediaDataM();
        mediaData.filePath = data.readString();
        mediaData.fileName = data.readString();
        mediaData.title = data.readString();
        mediaData.artist = data.readString();
        mediaData.album = data.readString();
        mediaData.genre = data.readString();
        mediaData.year = data.readString();
        mediaData.mimeType = data.readString();
        mediaData.dateAdded = data.readString();
        mediaData.thumbnailPath = data.readString();
        mediaData.resolution = data.readString();
        mediaData.codec = data.readString();
        mediaData.location = data.readString();
        mediaData.size = data.readLong();
        mediaData.dateModified = data.readLong();
        mediaData.rating = data.readInt();
        mediaData.width = data.readInt();
        mediaData.height = data.readInt();
        // favorite is copied as a raw int. isFavorite treats only 1 as true.
        mediaData.favorite = data.readInt();
        mediaData.playCount = data.readInt();
        mediaData.remoteUrl = data.readString();
        return mediaData;
    }
    
    public MediaDataM[] createMediaDataMArray(int size){
        return new MediaDataM[size];
    }
}
