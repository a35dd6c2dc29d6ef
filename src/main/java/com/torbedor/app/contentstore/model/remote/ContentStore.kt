package com.torbedor.app.contentstore.model.remote

import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.data.ResponsePage

data class ContentStore(
    @SerializedName("list") val section: List<Section?>? = null,
    @SerializedName("page_info") val pageInfo: ResponsePage.PageInfo? = null
) : ResponsePage<ContentStore.Section?>(section ?: emptyList(), pageInfo ?: defaultPageInfo()) {

    data class Section(
        @SerializedName("section_id") val sectionId: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("style") val style: String? = null,
        @SerializedName("index") val index: Int? = null,
        @SerializedName("subtitle") val subtitle: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("show_more") val showMore: Boolean? = null,
        @SerializedName("more_text") val moreText: String? = null,
        @SerializedName("more_url") val moreUrl: String? = null,
        @SerializedName("show_title") val showTitle: Boolean? = null,
        @SerializedName("background") val background: String? = null,
        @SerializedName("series_list") val seriesList: List<Series?>? = null
    )

    data class Series(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("episode_count") val episodeCount: Int? = null,
        @SerializedName("update_count") val updateCount: Int? = null,
        @SerializedName("cover") val cover: String? = null,
        @SerializedName("status") val status: Int? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("category") val category: String? = null,
        @SerializedName("tag") val tag: String? = null,
        @SerializedName("score") val score: String? = null,
        @SerializedName("play_count") val playCount: Int? = null,
        @SerializedName("collect_count") val collectCount: Int? = null,
        @SerializedName("collected") val collected: Boolean? = null,
        @SerializedName("finished") val finished: Boolean? = null,
        @SerializedName("extra") val extra: String? = null,
        @SerializedName("trace_list") val traceList: List<Trace?>? = null
    )

    data class Trace(
        @SerializedName("trace") val trace: String? = null
    )
}
