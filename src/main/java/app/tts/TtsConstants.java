package app.tts;

/**
 * 文本转语音功能常量定义
 * <p>
 * 定义 TTS 模块中使用的标记常量。
 * </p>
 */
public class TtsConstants {
    /**
     * 开关关闭标记。
     *
     * @see #FLAG_ON
     */
    public static final int FLAG_OFF = 0;
    /**
     * 开关开启标记。
     *
     * @see #FLAG_OFF
     */
    public static final int FLAG_ON = 1;
}
