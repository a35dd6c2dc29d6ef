package model

/** One tab of the content store. */
data class ChannelItemModel(
    val channelId: String,
    val name: String,
    val type: String,
    val icon: String,
    val url: String
)
