/*
 * Callback interface for speech menu actions, from speed and voice choices to timeout, order,
 * info, refresh and quit.
 */
package ttsmenu;

public interface TtsMenuCallback {

    void onSpeedChanged(int speed);

    void onQuit();

    void back();

    void onTimeoutClick();

    void onBackClick();

    void onVoiceDownloadClick();

    void onVoiceClick();

    void onStartWaySelected(int way);

    void onInfoClick();

    void onOrderClick();

    void onRefresh();
}
