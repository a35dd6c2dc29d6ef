package ttsmenu;

/**
 * 听书/朗读菜单（WindowReadTTS）上的操作
 */
public interface TtsMenuCallback {

    void onSpeedChanged(int speed);

    /** 退出朗读 */
    void onQuit();

    /** 关掉听书页 */
    void back();

    /** 定时关闭 */
    void onTimeoutClick();

    void onBackClick();

    /** 下载语音包 */
    void onVoiceDownloadClick();

    /** 选择发音人 */
    void onVoiceClick();

    /** 切换朗读方式：0/1 真人，2 AI，3 机器 */
    void onStartWaySelected(int way);

    /** 打开播放页 */
    void onInfoClick();

    /** 购买听书 */
    void onOrderClick();

    void onRefresh();
}
