/*
 * Holds preference key strings and one mutable static flag, initially false, that other code can
 * read and set.
 */
package com.torbedor.iReader.app;

public class CONSTANT {
    public static final String IREADER_RUN_TIMES = "ireader_run_times";
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";

    public static boolean IS_JUMP_TO_WELFARE = false;
}
