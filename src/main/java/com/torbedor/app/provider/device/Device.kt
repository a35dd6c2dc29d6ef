/*
 * Collects device and SIM attributes and writes them as query parameters for network requests,
 * with some identifiers returned either plain or digit-scrambled. Most values are computed once
 * through lazy properties, and p1 is persisted in the device_config key-value store so it survives
 * restarts. getDeviceId falls back from the external device id to the OAID to the Android ID to a
 * fixed string, and the identifiers gated by PrivacyPolicy are read only after the user has
 * agreed. ContextUtils must hold a context before any of this runs, since getApp throws otherwise.
 */
package com.torbedor.app.provider.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import appinfo.AppInfoSource
import privacy.PrivacyPolicy
import com.torbedor.app.device.api.IDevice
import com.torbedor.iReader.app.identity.oaid.OAIDHelper
import com.torbedor.app.net.param
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.utils.ContextUtils
import deviceid.DeviceIdSource
import java.net.URLEncoder

/**
 * Desc: 流量参数
 */
object Device : IDevice {

    private const val KEY_P1 = "p1"

    private val KV_CONFIG_NAME = "device_config"

    private const val SIM_MOBILE = "0" // 中国移动
    private const val SIM_UNICOM = "1" // 中国联通
    private const val SIM_INVALID = "2" // ⽆效的
    private const val SIM_TELECOM = "3" // 中国电信

    /**
     * Prefix marking scrambled output; paramEncrypt of an empty string yields exactly this value,
     * which getDeviceId treats the same as empty.
     */
    private const val PARAM_ENCRYPT_ = "__"

    /**
     * Cache filled by readAndroidId; it stays null until consent is given and the read succeeds,
     * so later calls retry the read.
     */
    private var androidId: String? = null

    /**
     * Each lazy value is evaluated on first use and then fixed for the process lifetime, so a SIM
     * or carrier change after the first call is not seen.
     */
    private val p1: String by lazy { readP1() }
    private val simType: String by lazy { computeSimType() }
    private val simId: String? by lazy { computeSimId() }
    override val displayWidth: Int by lazy { computeDisplayWidth() }
    override val displayHeight: Int by lazy { computeDisplayHeight() }
    val displayType: String by lazy { computeDisplayType() }

    override fun getAndroidId(plaintext: Boolean): String {
        val id = androidId ?: readAndroidId(getApp()) ?: ""
        return if (plaintext) id else paramEncrypt(id)
    }

    override fun getOaId(plaintext: Boolean): String {
        // Always empty, so this returns "" in plaintext mode and "__" otherwise; getDeviceId
        // treats both as no value.
        val oaid = ""
        return if (plaintext) oaid else paramEncrypt(oaid)
    }

    override fun getDeviceId(plaintext: Boolean): String {
        // Example: with no external id and no consent, the OAID gives "__" when scrambled and the
        // Android ID also gives "__", so the fixed all-f string is returned unscrambled.
        var id = DeviceIdSource.getId() ?: ""
        if (id.isNotEmpty()) {
            id = if (plaintext) id else paramEncrypt(id)
        } else {
            id = getOaId(plaintext)
            if (id.isEmpty() || PARAM_ENCRYPT_ == id) {
                id = getAndroidId(plaintext)
                if (id.isEmpty() || PARAM_ENCRYPT_ == id) {
                    id = "ffffffffffffffffffffffff"
                }
            }
        }
        return id
    }

    fun getDeviceInfo(): String? {
        // Returns a settings key matching the brand's navigation-bar setting; brands are compared
        // case-insensitively, and an empty or unmatched brand keeps this default.
        var value = "navigationbar_is_min"
        val mobileInfo = Build.BRAND
        if (TextUtils.isEmpty(mobileInfo)) {
            return value
        }
        if (mobileInfo.equals("HUAWEI", ignoreCase = true)) {
            value = "navigationbar_is_min"
        } else if (mobileInfo.equals("XIAOMI", ignoreCase = true) || mobileInfo.equals(
                "Redmi",
                ignoreCase = true
            )
            || mobileInfo.equals("Meitu", ignoreCase = true)
        ) {
            value = "force_fsg_nav_bar"
        } else if (mobileInfo.equals("VIVO", ignoreCase = true)
            || mobileInfo.equals("OPPO", ignoreCase = true)
        ) {
            value = "navigation_gesture_on"
        } else if (mobileInfo.equals("GIONEE", ignoreCase = true)) {
            value = "gesture_replace_navigation_bar"
        } else if (mobileInfo.equals("OnePlus", ignoreCase = true)) {
            value = "oneplus_fullscreen_gesture_type"
        }
        return value
    }

    override fun updateUrlParams(params: MutableMap<String, String>) {
        // p1 comes from storage or is generated once, so the same value is sent on every request.
        params[KEY_P1] = param(p1)
        params["p5"] = "16"
        params["p9"] = param(simType)
        params["p16"] = param(urlEncode(Build.MODEL))
        params["p21"] = param(DeviceAttributes.read(getApp()))
        params["p22"] = urlEncode(param(Build.VERSION.RELEASE))
        // Before consent these keys are not written, so the map keeps whatever values it already
        // held for them.
        if (isPrivacyAgreed()) {
            params["p31"] = param(getAndroidId(true))
            params["p28"] = param(OAIDHelper.getOAID())
            params["p30"] = param(DeviceIdSource.getId())
            val info = AppInfoSource.getInfo()
            // A null info counts as length 0 and passes this check.
            if ((info?.length ?: 0) < 100) {
                params["p35"] = info
            }
        }
        // Added whether or not consent was given; getDeviceId ends with a fixed string when
        // nothing else is available.
        params["p7"] = param(getDeviceId(true))
        params["p34"] = param(getDeviceInfo())
    }

    fun urlEncode(src: String): String {
        var tmp: String? = null
        try {
            // Empty input becomes "fff" and spaces are removed before encoding; for example,
            // "Pixel 7" becomes "Pixel7".
            val text = if (TextUtils.isEmpty(src)) "fff" else src.replace(" ".toRegex(), "")
            tmp = URLEncoder.encode(text, "utf-8")
        } catch (ignored: Throwable) {
        }
        // If encoding throws, the original string is returned unchanged, spaces included.
        return tmp ?: src
    }

    private fun isPrivacyAgreed() = PrivacyPolicy.isAgreed()

    /**
     * Current epoch milliseconds followed by the value of SystemUtil.getRandom(); this is used
     * only the first time and is then persisted.
     */
    private fun p1Default() = System.currentTimeMillis().toString() + SystemUtil.getRandom()

    private fun simTypeDefault() = SIM_INVALID

    private fun simIdDefault() = ""

    private fun computeSimType(): String {
        val telephonyManager = getTelephonyManager()
        return if (telephonyManager != null) readSimType(telephonyManager)
        else simTypeDefault()
    }

    private fun computeSimId(): String? {
        val telephonyManager = getTelephonyManager()
        return if (telephonyManager != null) readSimId(telephonyManager)
        else simIdDefault()
    }

    private fun computeDisplayWidth(): Int {
        return getApp().resources.displayMetrics.widthPixels
    }

    private fun computeDisplayHeight(): Int {
        return getApp().resources.displayMetrics.heightPixels
    }

    private fun computeDisplayType(): String {
        return readDisplayType(displayWidth, displayHeight)
    }

    @SuppressLint("HardwareIds")
    private fun readAndroidId(context: Context): String? {
        // Without consent no read is attempted and the cache stays null.
        if (!isPrivacyAgreed()) {
            return null
        }
        if (null == androidId) {
            try {
                androidId =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (ignored: Throwable) {
            }
        }
        return androidId
    }

    private fun readP1(): String {
        return DeviceConfigStore.getOrSet(KEY_P1) { p1Default() }
    }

    @SuppressLint("MissingPermission,HardwareIds")
    private fun readSimId(telephonyManager: TelephonyManager): String? {
        var iccid: String? = null
        // Any throwable from the read leaves the result null.
        try {
            iccid = telephonyManager.simSerialNumber
            if (null != iccid) {
                // Strips leading and trailing spaces and control characters.
                iccid = iccid.trim { it <= ' ' }
            }
        } catch (ignored: Throwable) {
        }
        return iccid
    }

    private fun readSimType(telephonyManager: TelephonyManager): String {
        var type = SIM_INVALID
        // A SIM that is not ready and an empty operator code both yield SIM_INVALID.
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            return type
        }
        var operator = telephonyManager.simOperator
        if (TextUtils.isEmpty(operator)) {
            return type
        }
        // An operator code not listed below is returned unchanged as the type.
        type = operator
        when (operator) {
            "46000", "46002", "46007" -> type = SIM_MOBILE
            "46001" -> type = SIM_UNICOM
            "46003", "46005", "46011" -> type = SIM_TELECOM
        }
        return type
    }

    private fun readDisplayType(displayWidth: Int, displayHeight: Int): String {
        // VGA => 640*480 307200
        val screen = displayWidth * displayHeight
        // Buckets by pixel count; for example, 720x720 = 518400 falls in "12" and 1080x1920 =
        // 2073600 in "19".
        return when {
            screen <= 307200 -> "10"
            screen in 307201..518400 -> "12"
            screen in 518401..1024000 -> "16"
            else -> "19"
        }
    }

    /**
     * Throws when ContextUtils has no context, so it must be initialised before any lazy property
     * or method here is used.
     */
    private fun getApp() =
        ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")

    // Prefixes "__" and maps each digit d to replaceNum(d) * 3 % 10; other chars are kept
    private fun paramEncrypt(src: String?): String {
        if (null == src) {
            return ""
        }
        val n = src.length
        val sb = StringBuilder(n)
        sb.append(PARAM_ENCRYPT_)
        for (i in 0 until n) {
            val c = src[i]
            val value = c.code
            if (value in 48..57) {
                val temp = value - '0'.code
                // replaceNum maps d to 9-d, with 0 staying 0, and the result is then multiplied by
                // 3 modulo 10. For "12": 1 gives 9, and 27%10=7; 2 gives 8, and 24%10=4. The
                // result is "__74".
                sb.append(replaceNum(temp) * 3 % 10)
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun replaceNum(num: Int): Int {
        return when (num) {
            0 -> 0
            1 -> 9
            2 -> 8
            3 -> 7
            4 -> 6
            5 -> 5
            6 -> 4
            7 -> 3
            8 -> 2
            9 -> 1
            else -> 0
        }
    }

    private fun getTelephonyManager(): TelephonyManager? {
        val tm = getApp().getSystemService(Context.TELEPHONY_SERVICE)
        // The safe cast yields null if the service is missing or of another type, and
        // computeSimType and computeSimId then fall back to their defaults.
        return tm as? TelephonyManager
    }

    /**
     * Backs p1 with the device_config store; getOrSet writes the generated default only when the
     * key is absent, so the first generated p1 is kept across restarts.
     */
    private object DeviceConfigStore : KVStorage() {

        fun getString(key: String): String? =
            obtainSP(KV_CONFIG_NAME).getString(key, null)

        fun putString(key: String, value: String) {
            val editor = obtainEditor(KV_CONFIG_NAME)
            editor.putString(key, value)
            doCommit(editor)
        }

        fun getOrSet(key: String, defaultValue: () -> String): String =
            getString(key) ?: defaultValue().also { putString(key, it) }

    }
}
