package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 短剧播放记录
 */
@Parcelize
data class PlayerRecordData(
    var timestamp: String = "", // 记录日期
    var duration: Long = 0, // 播放时长 ms
    var startCount: Int = 0
) : Parcelable
