/*
 * Bridges ContentDataSource and NavDataSource onto three members that implementers supply:
 * firstPageIndex, loadPageData and getPageLiveData. Channel ids pass through as keys, and
 * loadState returns null unless overridden.
 */
package m6

import androidx.lifecycle.LiveData
import datasource.ContentDataSource
import datasource.NavDataSource
import model.ShortPlaySeries

interface ContentTabSource : ContentDataSource, NavDataSource {

    val firstPageIndex: Int

    fun loadPageData(key: String, pageIndex: Int)

    fun getPageLiveData(key: String): LiveData<List<ShortPlaySeries>>

    override fun firstPage(): Int = firstPageIndex

    override fun pageData(channelId: String): LiveData<List<ShortPlaySeries>> = getPageLiveData(channelId)

    override fun loadState(channelId: String): LiveData<Boolean>? = null

    override fun loadPage(channelId: String, page: Int) = loadPageData(channelId, page)
}
