/*
 * Returns Device's display type for whatever context is passed.
 */
package com.torbedor.app.provider.device

import android.content.Context

internal object DeviceAttributes {

    fun read(context: Context): String = Device.displayType
}
