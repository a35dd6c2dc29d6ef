/*
 * Constant string accessors. commandKey returns the same "transact_command" string as
 * AdBundleKeys.commandKey, and the others return fixed names.
 */
package adconfig

object AdParams {

    fun commandKey(): String = "transact_command"

    fun resultKey(): String = "command_middle_ad_try_insert"

    fun insertCommand(): String = "command_middle_ad_insert"

    fun transactCommand(): String = "command_middle_ad_inserted"

    fun middleAdPosId(): String = "short_play_middle_feed"

    fun rewardAdPosId(): String = "short_play_middle_reward"
}
