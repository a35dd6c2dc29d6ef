/*
 * Sends exit_dialog behavior events through BEvent, with show, open or exit as the value for each
 * tracked action.
 */
package track;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class ExitDialogTrack {

    public static void trackShow() {
        BEvent.event("exit_dialog", "show");
    }

    public static void trackOpenClick() {
        BEvent.event("exit_dialog", "open");
    }

    public static void trackExitClick() {
        BEvent.event("exit_dialog", "exit");
    }
}
