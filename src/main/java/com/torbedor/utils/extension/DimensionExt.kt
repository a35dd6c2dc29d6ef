/*
 * Converts a dp count to pixels using the system density, rounded; for example, 10 at density 2.75
 * gives 27.5, which rounds to 28.
 */
package com.torbedor.utils.extension

import android.content.res.Resources
import kotlin.math.roundToInt

fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
