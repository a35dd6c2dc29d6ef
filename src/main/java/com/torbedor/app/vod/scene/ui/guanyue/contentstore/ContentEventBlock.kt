/*
 * Handles user events for the content store's short-play list. Exposure and click send tracking
 * events through ThirdPartyTracker with a shared payload, and a click also opens the detail page.
 * handleCollectStatus aligns an item's collected flag and count with whether the short-play shelf
 * holds it. handleCollectClick toggles the flag, adjusts the count, reports the change to the view
 * model and adds the item to or removes it from the shelf.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import com.torbedor.app.contentstore.view.block.EventBlock
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.iReader.adThird.ThirdPartyTracker
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.bookshelf.item.ShortPlayShelfItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.sls.util.putIfAbsent
import com.torbedor.utils.ToastUtil

import model.ShortPlay

import org.json.JSONObject

/**
 * 书城短剧列表 EventBlock.
 */
class ContentEventBlock(
    private val viewModel: ContentTabViewModel,
    private val barTab: String,
    private val topTab: String,
    private val topTabId: String,
) : EventBlock() {

    /**
     * The base payload shared by exposure and click; the click path adds bar_tab on top of it.
     */
    private fun buildShortPlayJson(data: ShortPlay) = JSONObject().apply {
        putIfAbsent(this, "position", "duanju")
        putIfAbsent(this, "top_tab", topTab)
        putIfAbsent(this, "top_tab_id", topTabId)
        putIfAbsent(this, "duanju_name", data.title)
        putIfAbsent(this, "duanju_id", data.id.toString())
    }

    override fun onItemExposed(data: ShortPlay) {
        ThirdPartyTracker.trackEvent(EV_SHORT_PLAY_EXPOSE, buildShortPlayJson(data))
    }

    override fun onItemClicked(data: ShortPlay) {
        // Navigation is skipped when no context is attached, but the click is still tracked.
        context?.let {
            ShortPlayDetailFragment.start(it, data.id)
        }
        val json = buildShortPlayJson(data).also { putIfAbsent(it, "bar_tab", barTab) }
        ThirdPartyTracker.trackEvent(EV_SHORT_PLAY_CLICK, json)
    }

    override fun handleCollectStatus(data: ShortPlay): ShortPlay {
        // The shelf is the source of truth; e.g. shelf holds the item, collected false, count 10
        // gives count 11 and collected true. Not on the shelf with collected true gives count 9.
        // If both already agree, the count is unchanged.
        val isExist = ShortPlayUtil.isExistInShortPlayShelf(data.id.toString())
        if (!isExist && data.collected) {
            data.count--
        } else if (isExist && !data.collected) {
            data.count++
        }
        data.collected = isExist
        return data
    }

    /**
     * 收藏点击处理：切换收藏状态并更新计数.
     *
     * 收藏时加入短剧书架，取消收藏时从短剧书架移除.
     *
     * @return 更新后的 [ShortPlay]
     */
    override fun handleCollectClick(data: ShortPlay): ShortPlay {
        // 1. 收藏状态切换
        data.collected = !data.collected
        // 2. 计数更新
        if (data.collected) {
            ToastUtil.showShort("追剧成功，已添加到「书架-短剧」")
            data.count++
            viewModel.reportCollectAdd(data.id.toString())
            // 加入短剧书架
            val readHistory = PluginRely.getBookReadHistory(data.id.toString())
            // The shelf entry resumes at the last read chapter, falling back to 1. Values of 1 or
            // less are clamped to 1, e.g. chapIndex 0 becomes 1 and 7 stays 7.
            val chapter = readHistory?.chapIndex ?: 1
            val chapterToInsert = if (chapter > 1) chapter else 1
            val shortPlayShelfItem = ShortPlayShelfItem.Builder()
                .setBookId(data.id)
                .setChapterIndex(chapterToInsert)
                .setBookName(data.title)
                .setCover(data.cover)
                .build()
            ShortPlayUtil.addShortPlayToShelf(shortPlayShelfItem)
        } else {
            // The uncollect path mirrors the add: it lowers the count, reports the removal and
            // deletes the shelf entry.
            data.count--
            viewModel.reportCollectRemove(data.id.toString())
            // 从短剧书架移除
            ShortPlayUtil.deleteDrama(data.id.toString())
        }
        return data
    }

    /**
     * Event names used for list-item exposure and click tracking.
     */
    companion object {
        private const val EV_SHORT_PLAY_EXPOSE = "get_duanju_content"
        private const val EV_SHORT_PLAY_CLICK = "click_duanju_content"
    }
}
