/*
 * Reads position and duration ints from a bundle; a null bundle or a missing key leaves 0.
 */
package playinfo;

import android.os.Bundle;

public class PlayPositionInfo {

    public int position;
    public int duration;

    public PlayPositionInfo(Bundle info) {
        if (info != null) {
            position = info.getInt("position");
            duration = info.getInt("duration");
        }
    }
}
