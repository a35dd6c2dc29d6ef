/*
 * Loads a channel list and per-channel paged series lists over HTTP on the IO dispatcher and
 * publishes them through LiveData. loadTabData fills channels, while loadPageData requests one
 * page for a key and keeps the returned page info per key as cursors for the next page. It then
 * writes the result into that key's LiveData from getPageLiveData. When a load fails or no further
 * page exists, the current list or an empty one is posted, so observers still get an update.
 * Collect reports run the inherited request functions in the same scope.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.contentstore.model.remote.ChannelResponse
import com.torbedor.app.contentstore.model.remote.ContentStore
import com.torbedor.app.contentstore.model.remote.DataConvert
import com.torbedor.app.vod.scene.data.ResponsePage
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import m6.BufferingEndTrace
import m6.ContentTabSource
import model.ChannelItemModel
import model.ShortPlaySeries

class ContentTabViewModel : ViewModel(), BufferingEndTrace, ContentTabSource {

    companion object {
        private const val FIRST_PAGE_INDEX = 1
    }

    override val channels = MutableLiveData<List<ChannelItemModel>>()
    private val pageLiveDataByKey: MutableMap<String, MutableLiveData<List<ShortPlaySeries>>> = mutableMapOf()
    override val firstPageIndex: Int
        get() = FIRST_PAGE_INDEX
    /**
     * Holds the last page info per channel key; null means no cursor is known, so the next
     * non-first page request sends cursors of 0.
     */
    private val pageInfos: MutableMap<String, ResponsePage.PageInfo?> = mutableMapOf()
    var currentTab: String = ""

    override fun loadTabData() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = "${http().getHostPath()}/bookstore/local/visual/standard/nav/v2"
                val response = httpGeneric<ChannelResponse>(url) {
                    appendSignParams()
                }.getOrNull()
                val channelList = DataConvert.convertChannelModel(response)
                channels.postValue(channelList)
            } catch (e: Exception) {
                // Any failure in the request or the conversion posts an empty list, so observers
                // of channels always receive a value.
                channels.postValue(emptyList())
            }
        }
    }

    override fun loadPageData(key: String, pageIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = "${http().getHostPath()}/bookstore/local/visual/channel/list/v2"
                val param = mutableMapOf<String, String>().apply {
                    put("key", key)
                    put("page", pageIndex.toString())
                }
                // A first-page request clears the stored cursor, so a refresh starts paging over
                // for that key.
                if (pageIndex == firstPageIndex) {
                    pageInfos[key] = null
                } else {
                    // Only an explicit false stops the request; a missing page info still lets the
                    // request go out.
                    if (pageInfos[key]?.hasMore == false) {
                        ToastUtil.centerShow("没有更多短剧，看看其他频道吧")
                        getPageLiveData(key).postValue(getPageLiveData(key).value ?: emptyList())
                        return@launch
                    }
                    param["start_cursor"] = (pageInfos[key]?.startCursor ?: 0).toString()
                    param["current_cursor"] = (pageInfos[key]?.currentCursor ?: 0).toString()
                }
                val response = httpGeneric<ContentStore>(url) {
                    querys(param)
                    appendSignParams()
                }.getOrNull()?.copy()

                // The toast shows only when hasMore is not true and the list is empty, for example
                // when the response is null.
                if (response?.pageInfo?.hasMore != true && response?.list.isNullOrEmpty()) {
                    ToastUtil.centerShow("没有更多短剧，看看其他频道吧")
                }
                // A null response stores null here, so the next load-more request sends cursors of
                // 0 instead of stopping.
                pageInfos[key] = response?.pageInfo
                val liveData = getPageLiveData(key)
                val sampleList = mutableListOf<ShortPlaySeries>()
                // Later pages append to the existing list and the first page replaces it: with 10
                // items shown and 5 returned for page 2, 15 are posted.
                if (pageIndex != firstPageIndex) {
                    sampleList.addAll(liveData.value ?: emptyList())
                }
                sampleList.addAll(DataConvert.convertPlayModel(response))
                getPageLiveData(key).postValue(sampleList)
            } catch (e: Exception) {
                ToastUtil.centerShow("加载失败，请稍后再试")
                getPageLiveData(key).postValue(getPageLiveData(key).value ?: emptyList())
            }

        }
    }

    // Creates the live data for a channel key on first access
    override fun getPageLiveData(key: String): MutableLiveData<List<ShortPlaySeries>> {
        val data: MutableLiveData<List<ShortPlaySeries>>
        if (pageLiveDataByKey[key] == null) {
            data = MutableLiveData()
            pageLiveDataByKey[key] = data
        } else {
            data = pageLiveDataByKey[key]!!
        }
        return data
    }

    /**
     * The launch returns at once and the result of the report is not used.
     */
    fun reportCollectAdd(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            reportCollectAddRequest(id)
        }
    }

    fun reportCollectRemove(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            reportCollectRemoveRequest(id)
        }
    }
}
