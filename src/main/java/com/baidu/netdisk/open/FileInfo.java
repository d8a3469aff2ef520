/*
 * Carries one path string between processes as a Parcelable. writeToParcel writes only path, and
 * the Parcel constructor reads it back, which CREATOR uses to rebuild instances and arrays.
 */
package com.baidu.netdisk.open;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file entry handed between this app and the NetDisk app.
 */
public class FileInfo implements Parcelable {
    public String path;

    public FileInfo(String path) {
        this.path = path;
    }

    protected FileInfo(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, because any added field has to be written
        // and read in the same order.
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public String toString() {
        return path;
    }
}
