/*
 * Models the short-play detail response, readable by both Gson and fastjson through the paired
 * name annotations on every JSON field. During construction, filterEpisodes copies the play's id,
 * name, cover, collect state, completion status, record number and current count into each episode
 * and keeps only episodes that have a play URL. hasMoreEpisodes computes the page's hasMore flag.
 * Both results go to the ResponsePage superclass, so every instance, including one made by copy(),
 * runs these helpers again.
 */
package com.torbedor.app.vod.scene.data

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import v6.AdItem

/**
 * The superclass arguments are computed from the raw episodeList, so hasMore is based on all
 * parsed episodes, including any that filterEpisodes later drops.
 */
data class ShortPlayDetailResponsePage(
    @SerializedName("id") @JSONField(name = "id") val id: Int = 0,
    @SerializedName("name") @JSONField(name = "name") val name: String = "",
    @SerializedName("complete_status") @JSONField(name = "complete_status") val completeStatus: Int = -1,
    @SerializedName("cover") @JSONField(name = "cover") val cover: String = "",
    @SerializedName("start_charge_point") @JSONField(name = "start_charge_point") val startChargePoint: Int? = null,
    @SerializedName("episode_list") @JSONField(name = "episode_list") val episodeList: List<EpisodeItem>? = null,
    @SerializedName("collect") @JSONField(name = "collect") val collect: Collect? = null,
    @SerializedName("vip") @JSONField(name = "vip") val vip: Vip? = null,
    @SerializedName("virtual_account") @JSONField(name = "virtual_account") val virtualAccount: VirtualAccount? = null,
    @SerializedName("current_count") @JSONField(name = "current_count") val currentCount: Int = 0,
    @SerializedName("target_count") @JSONField(name = "target_count") val targetCount: Int? = null,
    @SerializedName("first_tag_id") @JSONField(name = "first_tag_id") val firstTagId: String? = null,
    @SerializedName("limit") @JSONField(name = "limit") val limit: Limit? = null,
    @SerializedName("zy_record_numer") @JSONField(name = "zy_record_numer") val recordNumber: String? = null
) : ResponsePage<ShortPlayDetailResponsePage.EpisodeItem>(
    filterEpisodes(
        episodeList, id, currentCount,
        name, collect, completeStatus, recordNumber, cover
    ),
    ResponsePage.PageInfo(
        hasMore = hasMoreEpisodes(episodeList, targetCount)
    )
) {

    // The fields under the existing marker have no JSON annotations, and filterEpisodes overwrites
    // them for every parsed episode.
    data class EpisodeItem(
        @SerializedName("id") @JSONField(name = "id") val id: Int = 0,
        @SerializedName("order") @JSONField(name = "order") val order: Int = 0,
        @SerializedName("cover") @JSONField(name = "cover") val cover: String? = null,
        @SerializedName("play_url") @JSONField(name = "play_url") val playUrl: String? = null,
        @SerializedName("play_url_265") @JSONField(name = "play_url_265") val playUrl265: String? = null,
        @SerializedName("duration") @JSONField(name = "duration") val duration: Long? = null,
        @SerializedName("favor") @JSONField(name = "favor") val favor: Favor? = null,
        @SerializedName("collected") @JSONField(name = "collected") var collected: Boolean = false,
        // 当前集对应短剧信息 //////////////
        var playId: Int = 0,
        var currentCount: Int = 0,
        var playName: String = "",
        var playCollect: Collect? = null,
        var playCompleteStatus: Int = -1,
        var playCover: String = "",
        var recordNumber: String? = ""
    ) : AdItem()

    data class Vip(
        @SerializedName("is_vip") @JSONField(name = "is_vip") val isVip: Boolean = false,
        @SerializedName("expire") @JSONField(name = "expire") val expire: Int? = null
    )

    data class Limit(
        @SerializedName("type") @JSONField(name = "type") val type: Int? = null,
        @SerializedName("date_type") @JSONField(name = "date_type") val dateType: Int? = null,
        @SerializedName("hour") @JSONField(name = "hour") val hour: Int? = null,
        @SerializedName("min") @JSONField(name = "min") val min: Int? = null,
        @SerializedName("limit_count") @JSONField(name = "limit_count") val limitCount: Int? = null,
        @SerializedName("limit_pre") @JSONField(name = "limit_pre") val limitPre: Int? = null,
        @SerializedName("limit_next") @JSONField(name = "limit_next") val limitNext: Int? = null
    )

    data class VirtualAccount(
        @SerializedName("virtual_num") @JSONField(name = "virtual_num") var virtualNum: Int? = null,
        @SerializedName("voucher_num") @JSONField(name = "voucher_num") var voucherNum: Int? = null
    )

    // The fields are vars, so a collect object shared by the detail page and its episodes can be
    // changed in place after parsing.
    data class Collect(
        @SerializedName("status") @JSONField(name = "status") var status: Boolean = false,
        @SerializedName("count") @JSONField(name = "count") var count: Int = 0
    )

    data class Favor(
        @SerializedName("status") @JSONField(name = "status") var status: Boolean = false,
        @SerializedName("count") @JSONField(name = "count") var count: Int = 0
    )


    companion object {

        // Returns the episodes that have a playUrl, each tagged with the owning play's details. A
        // null list yields an empty list.
        private fun filterEpisodes(
            list: List<EpisodeItem>?,
            playId: Int,
            count: Int,
            playName: String,
            collect: Collect?,
            completeStatus: Int,
            recordNumber: String?,
            cover: String
        ): List<EpisodeItem> {
            return (list ?: emptyList()).mapNotNull { episodeItem ->
                episodeItem.apply {
                    this.playId = playId
                    currentCount = count
                    this.playName = playName
                    playCollect = collect
                    playCompleteStatus = completeStatus
                    // this. is needed because the parameter has the same name as the item's
                    // property; without it the assignment would target the parameter.
                    this.recordNumber = recordNumber
                    playCover = cover
                }
                // Only playUrl is checked, so an episode that has only playUrl265 is still
                // dropped. Example: with URLs "a", "" and null, only the first episode is
                // returned.
                if (episodeItem.playUrl.isNullOrEmpty()) null else episodeItem
            }
        }

        // Uses the order of the list's last element, not the highest order. Example: last order 10
        // with targetCount 30 gives true. A null targetCount becomes 0, which always gives false.
        // An empty or null list gives order 0, so the result is true whenever targetCount is
        // positive.
        private fun hasMoreEpisodes(list: List<EpisodeItem>?, targetCount: Int?): Boolean {
            val lastEpisodeOrder = list?.lastOrNull()?.order ?: 0
            return lastEpisodeOrder < (targetCount ?: 0)
        }
    }
}
