package adconfig

/** The keys and commands that the play page's middle-feed ads and the ad plug-in exchange. */
object AdParams {

    fun commandKey(): String = "transact_command"

    /** The command asking whether an ad goes after the item, and the key of its answer (0 none, 1 feed ad, 2 reward video). */
    fun resultKey(): String = "command_middle_ad_try_insert"

    fun insertCommand(): String = "command_middle_ad_insert"

    fun transactCommand(): String = "command_middle_ad_inserted"

    fun middleAdPosId(): String = "short_play_middle_feed"

    fun rewardAdPosId(): String = "short_play_middle_reward"
}
