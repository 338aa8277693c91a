package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One shared media folder of the box, passed as a Parcel. MediaDirDataCreator fills the fields
 * directly, in writeToParcel order. shareType holds the letters of the media kinds the folder
 * shows ("A" all, "P", "M", "V" ...), or "" when it is not shared.
 */
public class MediaDirData implements Parcelable {

    String name;
    String path;
    String parentPath;
    String thumbnailPath;
    String coverUrl;
    String shareType;
    String title;
    String createTime;
    String modifyTime;
    String owner;
    int fileCount;
    /**
     * Row state of a checkable list; it is not parcelled.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A folder counts as checked while it has a share type.
     */
    public void updateCheckState() {
        checked = !TextUtils.isEmpty(shareType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(parentPath);
        dest.writeString(thumbnailPath);
        dest.writeString(coverUrl);
        dest.writeString(shareType);
        dest.writeString(title);
        dest.writeString(createTime);
        dest.writeString(modifyTime);
        dest.writeString(owner);
        dest.writeInt(fileCount);
    }

    public static final Parcelable.Creator CREATOR = new MediaDirDataCreator();
}
