/*
 * Parcelable holder of a task's title, reward, and done and total day counts, so it can travel in
 * a Bundle or Intent.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirtyTaskData implements Parcelable {
    public String title;
    public String reward;
    public int doneDays;
    public int totalDays;

    public ThirtyTaskData() {
    }

    /**
     * Reads in the order writeToParcel writes: two strings, then two ints. Changing one order
     * without the other mixes up the fields.
     */
    protected ThirtyTaskData(Parcel in) {
        title = in.readString();
        reward = in.readString();
        doneDays = in.readInt();
        totalDays = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(reward);
        dest.writeInt(doneDays);
        dest.writeInt(totalDays);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };
}
