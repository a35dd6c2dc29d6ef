/*
 * Contract for screen size and device identifiers, each read in plain or non-plain form by a flag,
 * plus adding device values to URL parameters.
 */
package com.torbedor.app.device.api

interface IDevice {
    val displayWidth: Int
    val displayHeight: Int

    fun getAndroidId(plaintext: Boolean): String

    fun getOaId(plaintext: Boolean): String

    fun getDeviceId(plaintext: Boolean): String

    fun updateUrlParams(params: MutableMap<String, String>)
}
