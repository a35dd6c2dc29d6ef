package datasource

import androidx.lifecycle.LiveData
import model.ChannelItemModel

/** The content store's tabs. */
interface NavDataSource {

    val channels: LiveData<List<ChannelItemModel>>

    fun loadTabData()
}
