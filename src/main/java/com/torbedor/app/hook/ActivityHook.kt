/*
 * Tells whether a class name starts with one of a fixed set of package prefixes; a null name gives
 * false.
 */
package com.torbedor.app.hook

object ActivityHook {

    /**
     * Each prefix ends with a dot, so only classes inside those packages match, not packages whose
     * names merely begin the same way.
     */
    private val HOOK_PACKAGES = listOf(
        "com.bytedance.sdk.openadsdk.",
        "com.qq.e.ads.",
        "com.kwad.sdk.",
        "com.baidu.mobads.",
        "com.jd.ad.",
        "com.tencent.klevin."
    )

    fun isHookPath(className: String?): Boolean {
        return className != null && HOOK_PACKAGES.any { className.startsWith(it) }
    }
}
