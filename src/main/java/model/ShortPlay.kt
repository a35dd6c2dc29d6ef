/*
 * Short-play entry whose derived properties format its raw fields for display. count and collected
 * are var and can change in place; collectText, hideCollect and isFollowed then reflect the new
 * values.
 */
package model

data class ShortPlay(
    val id: Int,
    val name: String,
    val episodeCount: Int,
    val updateCount: Int,
    val cover: String,
    val status: Int,
    val description: String,
    val category: String,
    val tag: String,
    val score: String,
    val playCount: Int,
    var count: Int,
    var collected: Boolean,
    val finished: Boolean,
    val extra: String,
    val traces: List<PlayEndTrace>
) {
    val title: String get() = name

    val coverUrl: String get() = cover

    /**
     * Example: finished with episodeCount 80 gives 全80集; unfinished with updateCount 12 gives
     * 更新至12集.
     */
    val episodes: String get() = if (finished) "全${episodeCount}集" else "更新至${updateCount}集"

    val hotTag: String get() = "${playCount}次播放"

    val isHotTagHidden: Boolean get() = playCount <= 0

    val likeTag: String get() = score

    val isLikeTagHidden: Boolean get() = score.isEmpty()

    val intro: String get() = description

    /**
     * Empty parts drop out: category "Drama" with an empty tag gives "Drama".
     */
    val tags: String get() = listOf(category, tag).filter { it.isNotEmpty() }.joinToString(" ")

    val isFollowed: Boolean get() = collected

    fun collectText(): String = "${count}人在追"

    fun hideCollect(): Boolean = count <= 0
}
