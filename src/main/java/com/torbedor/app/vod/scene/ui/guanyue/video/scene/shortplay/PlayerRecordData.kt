/*
 * Holds one day's short play record (date string, watched milliseconds and start count) and lets
 * it pass through a Parcel.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import android.os.Parcel
import android.os.Parcelable

/**
 * 短剧播放记录
 */
data class PlayerRecordData(
    var timestamp: String = "", // 记录日期
    var duration: Long = 0, // 播放时长 ms
    var startCount: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(timestamp)
        parcel.writeLong(duration)
        parcel.writeInt(startCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PlayerRecordData> {
        /**
         * Reads the fields in the same order writeToParcel writes them, and a null date string
         * becomes empty.
         */
        override fun createFromParcel(parcel: Parcel): PlayerRecordData =
            PlayerRecordData(parcel.readString() ?: "", parcel.readLong(), parcel.readInt())

        override fun newArray(size: Int): Array<PlayerRecordData?> = arrayOfNulls(size)
    }
}
