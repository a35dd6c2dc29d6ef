/*
 * Builds and binds RecyclerView items for ShortVideoItem cards. Each card has the same block tree
 * as the feed delegate: a video and cover layer and an info layer. Binding uses the item's own
 * mediaId() and toMediaSource(false), and rebinds the player only when that id changes. Two
 * private putData helpers write data into the item's BlockManager, found through a view tag.
 * Attach and detach callbacks record the window state under "is_attach_from_window".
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
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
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

import model.ShortVideoItem

import player.VideoViewProvider

//短视频Card
class ShortVideoDelegate(val block: ((BlockManager) -> Unit) = {}) : ItemViewDelegate<ShortVideoItem, ShortVideoDelegate.ViewHolder>() {
    // The holder keeps the VideoView so binding can read and replace its data source directly.
    inner class ViewHolder(override val videoView: VideoView, itemView: View) : RecyclerView.ViewHolder(itemView), VideoViewProvider {

    }

    //创建View
    private fun createVideoView(context: Context): View {
        val blockManager = BlockManager(context)
        val videoViewBlock = VideoViewBlock(VideoView(context))
        blockManager.addBlock(DataLFragment())
        // Caller blocks are added after DataLFragment and before the video and info blocks.
        block.invoke(blockManager)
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
            // Read back in onCreateViewHolder; the returned view must carry this tag or the cast
            // there fails.
            setTag(R.id.video_view, videoViewBlock.videoView())
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            // Both putData helpers find the BlockManager through this tag.
            setTag(R.id.light_fragmentManager, blockManager)
        }
        //videoView关联blockManager
        videoViewBlock.videoView().setTag(R.id.light_fragmentManager, blockManager)
        val view = blockManager.createViewInGroup(containerView)
        // A null createViewInGroup result falls back to the container, which holds both tags.
        return view ?: containerView
    }

    /**
     * view创建 view
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = createVideoView(context)
        val videoView = itemView.getTag(R.id.video_view) as VideoView
        return ViewHolder(videoView, itemView)
    }

    // Does nothing if itemView has no BlockManager tag.
    private fun putData(holder: ViewHolder, key: String, data: Any) {
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(key, data)
    }

    // Data must be non-null: the !! throws on null whenever a BlockManager is tagged.
    private fun putData(holder: ViewHolder, data: Any?) {
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(data!!)
    }

    /**
     * view绑定数据
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ShortVideoItem) {
        val videoView = holder.videoView
        // The comparison below relies on item.mediaId() matching the mediaId that
        // item.toMediaSource builds.
        val bindDataSource: MediaSource? = videoView.getDataSource()
        if (bindDataSource == null) {//没有绑定视频数据
            videoView.bindDataSource(item.toMediaSource(false))
        } else if (!TextUtils.equals(item.mediaId(), bindDataSource.mediaId)) {
            //视频地址发生改变
            videoView.stopPlayback()
            // Stopping first ensures the old video does not keep playing after the holder is
            // reused for another item.
            videoView.bindDataSource(item.toMediaSource(false))
        }

        // This runs on every bind, even when the source is unchanged, so blocks always get the
        // current item.
        putData(holder, item)
        putData(holder, "view_holder_bind", true)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Set to true on every attach, so blocks can tell a card now in the window from one that
        // has left it.
        putData(holder, "is_attach_from_window", true)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Set to false on detach; the player's source stays bound and only the flag changes.
        putData(holder, "is_attach_from_window", false)
    }


}
