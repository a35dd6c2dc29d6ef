/*
 * Handles collect and like toggles on the detail page. It updates the matching EpisodeItem objects
 * in the page's data source in place, then sends the change to the server in viewModelScope. It
 * reaches that data through the fragment assigned by of().
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.EpisodeItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter
import kotlinx.coroutines.launch
import m6.BufferingEndTrace

class PlayerItemViewModel : ViewModel(), BufferingEndTrace {

    internal var fragment: ShortPlayDetailFragment? = null

    /**
     * Returns an empty list while the fragment, its view model or the data is missing, so the
     * local update does nothing.
     */
    private fun episodes(playId: Int): List<EpisodeItem> =
        fragment?.viewModel?.dataSource?.value?.filterIsInstance<EpisodeItem>()?.filter { it.playId == playId } ?: emptyList()

    fun updateCollect(collected: Boolean, playId: Int) {
        // Every loaded episode of the play is marked, not just the one on screen.
        episodes(playId).forEach { EpisodeInfoConverter.setCollected(it, collected) }
        viewModelScope.launch {
            if (collected) {
                reportCollectAddRequest(playId.toString())
            } else {
                reportCollectRemoveRequest(playId.toString())
            }
        }
    }

    fun updateLike(liked: Boolean, playId: Int, order: Int) {
        // A like targets one episode. If that order isn't loaded, nothing is updated or sent.
        val episode = episodes(playId).firstOrNull { it.order == order } ?: return
        EpisodeInfoConverter.setLiked(episode, liked)
        viewModelScope.launch {
            httpGeneric<String>("${http().getHostPath()}/bookstore/short_play/like/" + if (liked) "add" else "remove") {
                querys(mapOf("play_id" to playId, "episode_id" to episode.id))
                appendSignParams()
            }
        }
    }

    companion object {
        fun of(fragment: ShortPlayDetailFragment): PlayerItemViewModel {
            // ViewModelProvider returns one instance per fragment, so the fragment reference is
            // reassigned on each call.
            return ViewModelProvider(fragment).get(PlayerItemViewModel::class.java).also { it.fragment = fragment }
        }
    }
}
