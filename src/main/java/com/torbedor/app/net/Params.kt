/*
 * Turns a null string into an empty one; other values pass through unchanged.
 */
package com.torbedor.app.net

fun param(value: String?): String = value ?: ""
