/*
 * Turns nullable remote response objects into non-null model objects: a channel response becomes a
 * list of ChannelItemModel, and a ContentStore becomes a list of ShortPlaySeries, each holding
 * ShortPlay items with their PlayEndTrace entries. Null list entries are skipped. Null fields get
 * defaults: "" for text, -1 for the section index and series id, 0 for counts and false for flags.
 * convertPlayModel is the entry point for sections; it hands each series to convertShortPlay,
 * either directly or through convertLocalSection, depending on the section style.
 */
package com.torbedor.app.contentstore.model.remote

import model.ChannelItemModel
import model.PlayEndTrace
import model.ShortPlay
import model.ShortPlaySeries

/**
 * Content Convert
 */
object DataConvert {

    /**
     * A null response or a null channelList gives an empty list. Null items are skipped, so the
     * result can be shorter than the input, and it keeps the input order.
     */
    fun convertChannelModel(channelResponse: ChannelResponse?): List<ChannelItemModel> {
        val channelItemModels: ArrayList<ChannelItemModel> = arrayListOf<ChannelItemModel>()
        channelResponse?.channelList?.let {
            for (channelItem in it) {
                channelItem?.let { channelItemModels.add(DataConvert.convertChannelItemModel(it)) }
            }
        }
        return channelItemModels
    }

    private fun convertChannelItemModel(channelItem: ChannelItem): ChannelItemModel {
        return ChannelItemModel(
            channelItem.channelId ?: "",
            channelItem.name ?: "",
            channelItem.type ?: "",
            channelItem.icon ?: "",
            channelItem.url ?: ""
        )
    }

    /**
     * The result follows section order, then series order. For example, a "billboard_one_feed"
     * section with 3 series yields 3 entries, each carrying the same section header fields and a
     * single ShortPlay. Any other section with 3 series yields 1 entry holding all 3 plays.
     */
    fun convertPlayModel(contentStore: ContentStore?): List<ShortPlaySeries> {
        val shortPlaySeries = arrayListOf<ShortPlaySeries>()
        contentStore?.section?.let {
            it.forEach { section ->
                section?.let {
                    val series: List<ContentStore.Series?>? = section.seriesList
                    series?.let {
                        // A section whose series list is null or empty is dropped entirely, for
                        // every style, so no ShortPlaySeries without plays is produced here.
                        if (series.isNotEmpty()) {
                            // For feed special
                            if (section.style == "billboard_one_feed") {
                                series.forEach {
                                    it?.let {
                                        val ss = ShortPlaySeries(
                                            section.sectionId ?: "",
                                            section.title ?: "",
                                            section.style ?: "",
                                            section.index ?: -1,
                                            section.subtitle ?: "",
                                            section.icon ?: "",
                                            section.showMore ?: false,
                                            section.moreText ?: "",
                                            section.moreUrl ?: "",
                                            section.showTitle ?: false,
                                            section.background ?: "",
                                            listOf(convertShortPlay(it))
                                        )
                                        shortPlaySeries.add(ss)
                                    }
                                }
                            } else {
                                shortPlaySeries.add(convertLocalSection(section))
                            }
                        }
                    }
                }
            }
        }
        return shortPlaySeries
    }

    /**
     * Copies the section header fields with defaults and converts every non-null series in order.
     * A null seriesList would give an empty play list, but convertPlayModel only calls this with a
     * non-empty one.
     */
    private fun convertLocalSection(section: ContentStore.Section): ShortPlaySeries {
        val series = arrayListOf<ShortPlay>()
        val contentSeries = section.seriesList
        contentSeries?.let {
            it.forEach {
                it?.let {
                    series.add(convertShortPlay(it))
                }
            }
        }

        return ShortPlaySeries(
            section.sectionId ?: "",
            section.title ?: "",
            section.style ?: "",
            section.index ?: -1,
            section.subtitle ?: "",
            section.icon ?: "",
            section.showMore ?: false,
            section.moreText ?: "",
            section.moreUrl ?: "",
            section.showTitle ?: false,
            section.background ?: "",
            series
        )
    }

    /**
     * Only traces whose trace string is non-null and non-empty become PlayEndTrace entries. A null
     * traceList gives an empty list, so ShortPlay always receives a list, never null.
     */
    private fun convertShortPlay(series: ContentStore.Series): ShortPlay {
        val traces = arrayListOf<PlayEndTrace>()
        val contentTraces = series.traceList
        contentTraces?.let {
            it.forEach {
                it?.let {
                    it.trace?.let {
                        if (it.isNotEmpty()) {
                            traces.add(PlayEndTrace(it))
                        }
                    }
                }
            }
        }

        return ShortPlay(
            series.id ?: -1,
            series.name ?: "",
            series.episodeCount ?: 0,
            series.updateCount ?: 0,
            series.cover ?: "",
            series.status ?: 0,
            series.description ?: "",
            series.category ?: "",
            series.tag ?: "",
            series.score ?: "",
            series.playCount ?: 0,
            series.collectCount ?: 0,
            series.collected ?: false,
            series.finished ?: false,
            series.extra ?: "",
            traces
        )
    }
}
