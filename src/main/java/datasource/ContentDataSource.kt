/*
 * Contract for channel-keyed, paged lists of short-play series exposed as LiveData. loadState may
 * return null.
 */
package datasource

import androidx.lifecycle.LiveData
import model.ShortPlaySeries

interface ContentDataSource {

    fun firstPage(): Int

    fun pageData(channelId: String): LiveData<List<ShortPlaySeries>>

    fun loadState(channelId: String): LiveData<Boolean>?

    fun loadPage(channelId: String, page: Int)
}
