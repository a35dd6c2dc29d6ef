package com.torbedor.app.provider.device

import android.content.Context

internal object DeviceAttributes {

    /**
     * The display type of the screen (its size bucket).
     */
    fun read(context: Context): String = Device.displayType
}
