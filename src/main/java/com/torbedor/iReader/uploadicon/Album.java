/*
 * Describes an image, or a folder of images, and carries it between components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order. mMimeType is not written; the
 * constructor rebuilds it from the extension. mPhotos nests further Album entries through the same
 * CREATOR.
 */
package com.torbedor.iReader.uploadicon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album implements Parcelable {

    public String mCoverUrl;
    public String mExt;
    public String mName;
    public String mMimeType;
    public int mOrientation;
    public int mPhotoWidth;
    public int mPhotoHeight;
    // The folder the picture is in; for a folder's entry in the album picker, its pictures.
    public String mAlbumName;
    public ArrayList<Album> mPhotos;

    public Album(String coverUrl, String ext, String name) {
        mCoverUrl = coverUrl;
        mExt = ext;
        mName = name;
        // For example, ext "JPG" gives "image/jpg"; a null extension leaves the type null.
        mMimeType = ext == null ? null : "image/" + ext.toLowerCase();
    }

    public String getCover() {
        return mCoverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCoverUrl);
        dest.writeString(mExt);
        dest.writeString(mName);
        dest.writeInt(mOrientation);
        dest.writeInt(mPhotoWidth);
        dest.writeInt(mPhotoHeight);
        dest.writeString(mAlbumName);
        // A null list is written as a marker, so createTypedArrayList returns null for it rather
        // than an empty list.
        dest.writeTypedList(mPhotos);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings come back as cover,
            // extension and name, matching the write order.
            Album album = new Album(in.readString(), in.readString(), in.readString());
            album.mOrientation = in.readInt();
            album.mPhotoWidth = in.readInt();
            album.mPhotoHeight = in.readInt();
            album.mAlbumName = in.readString();
            album.mPhotos = in.createTypedArrayList(Album.CREATOR);
            return album;
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
