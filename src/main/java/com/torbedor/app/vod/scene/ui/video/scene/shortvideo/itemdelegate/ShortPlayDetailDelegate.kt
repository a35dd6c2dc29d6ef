/*
 * Builds and binds the RecyclerView items of a short-play detail pager, one episode per page. Each
 * item is a black RelativeLayout holding a tree of blocks run by a BlockManager, with a VideoView
 * inside. onCreateViewHolder builds that tree and links it to a parent BlockManager found on the
 * enclosing ViewPager2's tag. It then reads the VideoView back from a view tag. Binding stops and
 * rebinds the player only when the episode id differs from the bound mediaId, then pushes the item
 * into the BlockManager. An "updateUrl" payload instead always rebinds and starts playback.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.data.MediaSourceFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CoverBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DataLFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DoubleClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.EpisodeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LazyUIBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LoadingBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.MaskBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.NameBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PauseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayErrorBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayerInfoBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RecordNumberBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RightVBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewParentBlock

import player.VideoViewProvider

/**
 * The block callback receives each item's BlockManager during view creation, so callers can add
 * their own blocks or data; the default does nothing.
 */
class ShortPlayDetailDelegate(val block: ((BlockManager) -> Unit) = {}) : ItemViewDelegate<ShortPlayDetailResponsePage.EpisodeItem, ShortPlayDetailDelegate.ViewHolder>() {

    /**
     * 播放器View
     */
    inner class ViewHolder(override val videoView: VideoView, itemView: View) : RecyclerView.ViewHolder(itemView), VideoViewProvider {}

    //item播放器布局生成
    private fun createVideoView(context: Context, parentBlockManager: BlockManager?): View {
        val blockManager = BlockManager(context)
        // The key is set only when an enclosing pager's BlockManager was found, so blocks must
        // allow it to be missing.
        parentBlockManager?.let { blockManager.putData("parent_block_manager", it) }
        // The VideoView is created here so the same instance can go both into its block and onto
        // the container tag that onCreateViewHolder reads.
        val videoViewBlock = VideoViewBlock(VideoView(context))
        blockManager.addBlock(DataLFragment())
        // Order matters: the callback runs after DataLFragment and before LazyUIBlock, so any
        // blocks it adds sit between those two.
        block.invoke(blockManager)
        blockManager.addBlock(LazyUIBlock())
        // Blocks nest. The video, cover, loading and error blocks go under VideoViewParentBlock,
        // and like and collect go under RightVBlock inside PlayerInfoBlock. Record-number, pause,
        // seek and double-click blocks are chained after them.
        blockManager.addBlock(VideoViewParentBlock()
                        .addBlock(videoViewBlock)
                        .addBlock(CoverBlock())
                        .addBlock(LoadingBlock())
                        .addBlock(PlayErrorBlock())
                )
                .addBlock(PlayerInfoBlock()
                        .addBlock(MaskBlock())
                        .addBlock(RightVBlock()
                                .addBlock(LikeBlock())
                                .addBlock(CollectBlock()))
                        .addBlock(NameBlock())
                        .addBlock(ImmerseBlock())
                        .addBlock(EpisodeBlock()))
                .addBlock(RecordNumberBlock())
                .addBlock(PauseBlock())
                .addBlock(SeekBlock())
                .addBlock(DoubleClickBlock())
        //总容器
        val containerView: RelativeLayout = RelativeLayout(context).apply {
            //背景设置为黑色
            setBackgroundColor(Color.parseColor("#ff000000"))
            id = R.id.item_view_root
            // onCreateViewHolder reads this tag back to get the VideoView without keeping a field.
            setTag(R.id.video_view, videoViewBlock.videoView())
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            // onBindViewHolder finds the BlockManager through this tag on itemView.
            setTag(R.id.light_fragmentManager, blockManager)
        }
        //videoView关联blockManager
        videoViewBlock.videoView().setTag(R.id.light_fragmentManager, blockManager)
        // Whatever view is returned becomes itemView, and onCreateViewHolder casts its video_view
        // tag. The fallback container carries that tag, so a null result still works.
        val view = blockManager.createViewInGroup(containerView)
        return view ?: containerView
    }

    private fun getParentBlockManager(parent: ViewGroup?): BlockManager? {
        // The parent here is the pager's inner RecyclerView, so its parent is the ViewPager2. Any
        // other parent, or a tag that is not a BlockManager, gives null.
        return (parent?.parent as? ViewPager2)?.tag?.let { it as? BlockManager }
    }


    //重置url
    private fun resetMediaSource(holder: ViewHolder, item: ShortPlayDetailResponsePage.EpisodeItem) {
        // Unlike onBindViewHolder, this path does not compare ids: it always stops and rebinds,
        // even for the same episode.
        val videoView = holder.videoView
        //重置播放器配置
        videoView.getDataSource()
        videoView.stopPlayback()
        videoView.bindDataSource(MediaSourceFactory.toMediaSource(item, false))
        //自动播放
        videoView.controller()?.startPlayback()

    }


    /**
     * 创建item布局
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = createVideoView(context, getParentBlockManager(parent))
        val videoView = itemView.getTag(R.id.video_view) as VideoView
        return ViewHolder(videoView, itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ShortPlayDetailResponsePage.EpisodeItem, payloads: List<Any>) {
        // Only the first payload is checked. For example, a change notice with payload "updateUrl"
        // resets the source, while an empty payload list or any other first payload does a full
        // bind.
        if (payloads.size > 0 && "updateUrl" == payloads[0]) {
            resetMediaSource(holder, item)
        } else {
            onBindViewHolder(holder, item)
        }
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ShortPlayDetailResponsePage.EpisodeItem) {
        // Rebinding is skipped when the bound mediaId already equals the episode id, so a recycled
        // holder showing the same episode keeps its player state.
        val videoView = holder.videoView
        val bindDataSource: MediaSource? = videoView.getDataSource()
        // A fresh holder has no source yet, so it is bound without stopping anything.
        if (bindDataSource == null) {//没有绑定视频数据
            videoView.bindDataSource(MediaSourceFactory.toMediaSource(item, false))
        } else if (!TextUtils.equals(item.id.toString(), bindDataSource.mediaId)) {
            //视频地址发生改变
            videoView.stopPlayback()
            // For example, item.id 42 becomes "42". If the holder's bound mediaId is "41", the old
            // playback stops before the new source is bound.
            videoView.bindDataSource(MediaSourceFactory.toMediaSource(item, false))
        }
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(item)
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData("view_holder_bind", true)
    }


}
