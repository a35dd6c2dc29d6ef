/*
 * Minimal video item contract: a string uid.
 */
package com.torbedor.app.vod.scene.api

interface VodItem {
    val uid: String
}
