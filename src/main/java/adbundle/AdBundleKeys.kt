package adbundle

/** The keys of the bundles sent to the ad plug-in. */
object AdBundleKeys {

    fun commandKey(): String = "transact_command"
}
