package com.torbedor.iReader.app;

/**
 * Keys and flags shared by the app's screens.
 */
public class CONSTANT {
    /** How many times the shelf has started (0, 1, then 2 for every later start), in SPHelper. */
    public static final String IREADER_RUN_TIMES = "ireader_run_times";
    /** Read-aloud arguments of the reader. */
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";

    /** Set when the app is asked to land on the welfare tab; the main screen then opens there. */
    public static boolean IS_JUMP_TO_WELFARE = false;
}
