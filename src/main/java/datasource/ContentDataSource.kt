package datasource

import androidx.lifecycle.LiveData
import model.ShortPlaySeries

/** The pages of the content store's channels, each channel's list as it grows. */
interface ContentDataSource {

    fun firstPage(): Int

    fun pageData(channelId: String): LiveData<List<ShortPlaySeries>>

    /** Whether the channel has more pages, when the source tells it. */
    fun loadState(channelId: String): LiveData<Boolean>?

    fun loadPage(channelId: String, page: Int)
}
