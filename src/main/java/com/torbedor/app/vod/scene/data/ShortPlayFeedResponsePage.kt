/*
 * Turns one feed page response, with its "list" and "page_info" keys, into a ResponsePage of short
 * plays. The constructor flattens the sections into a single list before passing it to the
 * superclass. If either key is null, the superclass gets an empty list or
 * ResponsePage.defaultPageInfo() instead. Every field carries matching Gson and fastjson names, so
 * both parsers read the same keys.
 */
package com.torbedor.app.vod.scene.data

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import v6.AdItem

/**
 * 接口页数据片段
 */
data class ShortPlayFeedResponsePage(
    @SerializedName("list")
    @JSONField(name = "list")
    val section: List<Section>? = null,
    @SerializedName("page_info")
    @JSONField(name = "page_info")
    val pageInfo: ResponsePage.PageInfo? = null,
) : ResponsePage<ShortPlayFeedResponsePage.ShortPlay>(
    section?.toShortPlayList() ?: emptyList(),
    pageInfo ?: ResponsePage.defaultPageInfo(),
) {
    /**
     * The two counts and the favored and collected flags are var, so they can be updated on an
     * existing item after parsing; every other field is read-only.
     */
    data class ShortPlay(
        @SerializedName("id")
        @JSONField(name = "id")
        val id: Int? = null,
        @SerializedName("short_play_name")
        @JSONField(name = "short_play_name")
        val shortPlayName: String? = null,
        @SerializedName("current_count")
        @JSONField(name = "current_count")
        val currentCount: Int = 0,
        @SerializedName("cover_url")
        @JSONField(name = "cover_url")
        val coverUrl: String? = null,
        @SerializedName("complete_status")
        @JSONField(name = "complete_status")
        val completeStatus: Int = 0,
        @SerializedName("movie_clips_cover")
        @JSONField(name = "movie_clips_cover")
        val movieClipsCover: String? = null,
        @SerializedName("movie_clips_url_h264")
        @JSONField(name = "movie_clips_url_h264")
        val movieClipsUrlH264: String? = null,
        @SerializedName("movie_clips_url_h265")
        @JSONField(name = "movie_clips_url_h265")
        val movieClipsUrlH265: String? = null,
        @SerializedName("first_chapter_url")
        @JSONField(name = "first_chapter_url")
        val firstChapterUrl: String? = null,
        @SerializedName("collect_count")
        @JSONField(name = "collect_count")
        var collectCount: Int = 0,
        @SerializedName("favor_count")
        @JSONField(name = "favor_count")
        var favorCount: Int = 0,
        @SerializedName("favored")
        @JSONField(name = "favored")
        var favored: Boolean = false,
        @SerializedName("collected")
        @JSONField(name = "collected")
        var collected: Boolean = false,
    ) : AdItem()

    /**
     * The extension lives in the companion because the superclass constructor call cannot reach
     * instance members.
     */
    companion object {
        /** Flattens all sections, keeping only short plays that have a first chapter URL. */
        fun List<Section>.toShortPlayList(): List<ShortPlay> {
            // For example, sections [[a, b with a blank URL], null list, [c]] give [a, c], in
            // section order and then list order.
            val shortPlays = mutableListOf<ShortPlay>()
            // A section with a null list adds nothing, and whitespace-only URLs are dropped like
            // null ones.
            this.forEach { section ->
                shortPlays.addAll(section.shortPlayerList.orEmpty().filter { !it.firstChapterUrl.isNullOrBlank() })
            }
            // An empty section list gives an empty result.
            return shortPlays
        }
    }

    /**
     * 数据段
     */
    data class Section(
        @SerializedName("short_plays")
        @JSONField(name = "short_plays")
        val shortPlayerList: List<ShortPlay>? = null
    )

}
