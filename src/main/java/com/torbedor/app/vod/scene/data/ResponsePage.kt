package com.torbedor.app.vod.scene.data

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.data.page.Page

/**
 * A page that a server answer makes: its items and its page info. The fields are transient, so a
 * parser fills only the answer's own fields; copy() on the answer then makes the page.
 */
open class ResponsePage<T>(
    @Transient override val list: List<T>,
    @Transient val page: PageInfo
) : Page<T> {

    override val hasNext: Boolean
        get() = page.hasMore

    /** Where the next page starts (the cursors go back to the server with the next request). */
    data class PageInfo(
        @SerializedName("has_more") @JSONField(name = "has_more") val hasMore: Boolean = false,
        @SerializedName("start_cursor") @JSONField(name = "start_cursor") val startCursor: Int? = null,
        @SerializedName("current_cursor") @JSONField(name = "current_cursor") val currentCursor: Int? = null
    )

    companion object {
        fun defaultPageInfo(): PageInfo = PageInfo()
    }
}
