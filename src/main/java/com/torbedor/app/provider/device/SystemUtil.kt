/*
 * Gives a random four-digit string: nextInt(9000) yields 0 to 8999, and adding 1000 gives 1000 to
 * 9999.
 */
package com.torbedor.app.provider.device

import kotlin.random.Random

internal object SystemUtil {

    fun getRandom(): String = (1000 + Random.nextInt(9000)).toString()
}
