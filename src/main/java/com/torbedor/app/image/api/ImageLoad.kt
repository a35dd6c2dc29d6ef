/*
 * Loads an image URL into an ImageView through a shared loader.
 */
package com.torbedor.app.image.api

import android.widget.ImageView
import com.torbedor.iReader.cache.ImageContainer
import com.torbedor.iReader.cache.ImageListener
import com.torbedor.iReader.cache.VolleyLoader
import com.torbedor.iReader.cache.base.ErrorVolley

fun ImageView.loadImage(url: String?) {
    // The URL is stored in the tag so that a late response for an older URL, arriving after the
    // view was reused, is dropped at the check below.
    tag = url
    if (url.isNullOrEmpty()) {
        // A null or empty URL clears the image, and the tag still records that URL.
        setImageDrawable(null)
        return
    }
    VolleyLoader.getInstance().get(url, null, object : ImageListener {
        override fun onResponse(response: ImageContainer, isImmediate: Boolean) {
            if (url == tag) {
                setImageBitmap(response.mBitmap)
            }
        }

        override fun onErrorResponse(error: ErrorVolley) {
        }
    })
}
