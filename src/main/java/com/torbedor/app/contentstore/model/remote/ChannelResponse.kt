package com.torbedor.app.contentstore.model.remote

import com.google.gson.annotations.SerializedName

data class ChannelResponse(
    @SerializedName("channel_list") val channelList: List<ChannelItem?>? = null
)

data class ChannelItem(
    @SerializedName("channel_id") val channelId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("url") val url: String? = null
)
