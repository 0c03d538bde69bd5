/*
 * Parcelable holder for an album: its name, a count kept as a string, the id of its first photo
 * and a list of photo ids. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR lets Android rebuild an Album from a Parcel.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album implements Parcelable {
    private String albumName;
    private String count;
    private int firstPhotoId;
    private ArrayList<Integer> photoList = new ArrayList<>();
    public Album() {
    }

    /**
     * The read order must match writeToParcel; a fresh list is created for readList to fill.
     */
    public Album(Parcel in) {
        this.albumName = in.readString();
        this.count = in.readString();
        this.firstPhotoId = in.readInt();
        this.photoList = new ArrayList<Integer>();
        in.readList(this.photoList, Integer.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumName);
        dest.writeString(this.count);
        dest.writeInt(this.firstPhotoId);
        dest.writeList(this.photoList);
    }

    @Override
    public String toString() {
        // Reports only the size of photoList, not the ids in it.
        return "PhotoAibum [albumName =" + this.albumName + ", count=" + this.count + ", firstPhotoId="
                + this.firstPhotoId + ", photoList.size() =" + this.photoList.size() + "]";
    }

    public static final Parcelable.Creator<Album> CREATOR =
            new Parcelable.Creator<Album>() {
                public Album createFromParcel(Parcel in) {
                    return new Album(in);
                }

                public Album[] newArray(int size) {
                    return new Album[size];
                }
            };
}
