package com.torbedor.utils.extension

import android.content.res.Resources
import kotlin.math.roundToInt

/** This many dp in pixels of the screen. */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
