package com.torbedor.app.vod.scene.api

/** An item of a video pager; uid tells items apart. */
interface VodItem {
    val uid: String
}
