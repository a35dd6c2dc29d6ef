package model

/** One section of a content store channel (its style picks the card) with its short plays. */
data class ShortPlaySeries(
    val sectionId: String,
    val title: String,
    val style: String,
    val index: Int,
    val subtitle: String,
    val icon: String,
    val showMore: Boolean,
    val moreText: String,
    val moreUrl: String,
    val showTitle: Boolean,
    val background: String,
    val shortPlays: List<ShortPlay>
)
