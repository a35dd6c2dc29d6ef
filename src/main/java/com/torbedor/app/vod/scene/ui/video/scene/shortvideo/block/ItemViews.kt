/*
 * Builds the centered white text view with a dark drop shadow that the overlay blocks share, so
 * their labels stand out over video.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

internal fun overlayText(context: Context, size: Float): TextView {
    return TextView(context).apply {
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setShadowLayer(2f, 0f, 1f, Color.parseColor("#99000000"))
    }
}
