/*
 * Single accessor returning the constant key string "transact_command".
 */
package adbundle

object AdBundleKeys {

    fun commandKey(): String = "transact_command"
}
