/*
 * One content section: display settings such as title, style, more-link and background, plus the
 * ShortPlay items it lists.
 */
package model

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
