/*
 * Immutable channel entry made of id, name, type, icon and URL strings.
 */
package model

data class ChannelItemModel(
    val channelId: String,
    val name: String,
    val type: String,
    val icon: String,
    val url: String
)
