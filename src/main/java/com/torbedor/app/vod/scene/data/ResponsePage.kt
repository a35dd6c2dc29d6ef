/*
 * Page of results holding its items and cursor info, with hasNext taken from the has_more flag.
 * The two fields are transient, so Gson leaves them out. PageInfo maps snake_case JSON names for
 * both Gson and fastjson, and defaults to has_more false with null cursors.
 */
package com.torbedor.app.vod.scene.data

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.data.page.Page

open class ResponsePage<T>(
    @Transient override val list: List<T>,
    @Transient val page: PageInfo
) : Page<T> {

    override val hasNext: Boolean
        get() = page.hasMore

    data class PageInfo(
        @SerializedName("has_more") @JSONField(name = "has_more") val hasMore: Boolean = false,
        @SerializedName("start_cursor") @JSONField(name = "start_cursor") val startCursor: Int? = null,
        @SerializedName("current_cursor") @JSONField(name = "current_cursor") val currentCursor: Int? = null
    )

    companion object {
        /**
         * A page info with no more data and no cursors.
         */
        fun defaultPageInfo(): PageInfo = PageInfo()
    }
}
