/*
 * Builds and binds RecyclerView items for a short-play feed, one ShortPlay per page. Each item
 * gets a BlockManager-driven block tree: a video and cover layer, plus an info layer with head,
 * like, collect, pause, immerse, episode and seek blocks. onBindViewHolder turns each ShortPlay
 * into a URL MediaSource keyed by its id, carrying a VolcConfig extra. It rebinds only when that
 * id differs from the bound one. The item is then pushed into the BlockManager so the blocks can
 * render it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcConfig
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.data.ShortPlayFeedResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CoverBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DataLFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.EpisodeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HeadBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PauseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayerInfoBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RightVBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewParentBlock

import player.VideoViewProvider

/**
 * The block callback lets callers add blocks to each item's BlockManager; it runs after
 * DataLFragment and before the video and info blocks.
 */
class ShortPlayFeedItemDelegate(val block: ((BlockManager) -> Unit) = {}) : ItemViewDelegate<ShortPlayFeedResponsePage.ShortPlay, ShortPlayFeedItemDelegate.ViewHolder>() {
    // Exposes the VideoView through VideoViewProvider so code holding only the holder can reach
    // the player.
    inner class ViewHolder(override val videoView: VideoView, itemView: View) : RecyclerView.ViewHolder(itemView), VideoViewProvider {

    }

    //创建View
    private fun createVideoView(context: Context): View {
        val blockManager = BlockManager(context)
        // Created up front so the same VideoView is both wrapped in its block and tagged on the
        // container.
        val videoViewBlock = VideoViewBlock(VideoView(context))
        blockManager.addBlock(DataLFragment())
        block.invoke(blockManager)
        // Here pause, seek, immerse and episode blocks live inside PlayerInfoBlock, and head, like
        // and collect sit in RightVBlock.
        blockManager.addBlock(VideoViewParentBlock()
                .addBlock(videoViewBlock)
                .addBlock(CoverBlock())
        )
                .addBlock(PlayerInfoBlock()
                        .addBlock(RightVBlock()
                                .addBlock(HeadBlock())
                                .addBlock(LikeBlock())
                                .addBlock(CollectBlock()))
                        .addBlock(PauseBlock())
                        .addBlock(ImmerseBlock())
                        .addBlock(EpisodeBlock())
                        .addBlock(SeekBlock()))
        //总容器
        val containerView = RelativeLayout(context).apply {
            id = R.id.item_view_root
            // onCreateViewHolder casts this tag back to VideoView, so it must be set on the view
            // that is returned.
            setTag(R.id.video_view, videoViewBlock.videoView())
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            // onBindViewHolder reaches the BlockManager only through this tag.
            setTag(R.id.light_fragmentManager, blockManager)
        }
        //videoView关联blockManager
        videoViewBlock.videoView().setTag(R.id.light_fragmentManager, blockManager)
        val view = blockManager.createViewInGroup(containerView)
        // A null result from createViewInGroup falls back to the container, which already carries
        // both tags.
        return view ?: containerView
    }

    //转MediaSource
    private fun toMediaSource(item: ShortPlayFeedResponsePage.ShortPlay): MediaSource {
        // The id string is passed as both the first and third argument. A null firstChapterUrl
        // becomes an empty string, so a source is still created and bound.
        val result = MediaSource.createUrlSource(item.id.toString(), item.firstChapterUrl
                ?: "", item.id.toString())
        result.setCoverUrl(item.coverUrl)
        // Each source gets its own new VolcConfig, stored under the "extra_volc_config" key.
        result.putExtra("extra_volc_config", createVolcConfig())
        return result
    }

    /**
     * 创建VolcConfig
     */
    fun createVolcConfig(): VolcConfig {
        // A new config is built on every call, so the settings below apply to each source
        // separately.
        val volcConfig = VolcConfig()
        //策略模式 软解/硬解
        volcConfig.codecStrategyType = 0
        volcConfig.playerDecoderType = 0
        //编码方式
        volcConfig.sourceEncodeType = 2
        return volcConfig
    }

    /**
     * view创建 view
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = createVideoView(context)
        val videoView = itemView.getTag(R.id.video_view) as VideoView
        // The cast fails if the returned view lacks a VideoView under video_view.
        return ViewHolder(videoView, itemView)
    }

    /**
     * view绑定数据
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ShortPlayFeedResponsePage.ShortPlay) {
        val videoView = holder.videoView
        // The bound source's mediaId is the ShortPlay id string set in toMediaSource, which makes
        // the id comparison below work.
        val bindDataSource: MediaSource? = videoView.getDataSource()
        if (bindDataSource == null) {//没有绑定视频数据
            videoView.bindDataSource(toMediaSource(item))
        } else if (!TextUtils.equals(item.id.toString(), bindDataSource.mediaId)) {
            //视频地址发生改变
            videoView.stopPlayback()
            // A recycled holder showing a different ShortPlay has its playback stopped before the
            // new source replaces the old one.
            videoView.bindDataSource(toMediaSource(item))
        }
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(item)
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData("view_holder_bind", true)

    }

}
