/*
 * Contract exposing a LiveData list of channels together with a loadTabData trigger.
 */
package datasource

import androidx.lifecycle.LiveData
import model.ChannelItemModel

interface NavDataSource {

    val channels: LiveData<List<ChannelItemModel>>

    fun loadTabData()
}
