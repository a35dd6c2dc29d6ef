/*
 * Base receiver whose abortBroadcastImp aborts only during an ordered broadcast, so calling it on
 * a normal broadcast does nothing.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;

public class ActionObservable {

    public abstract static class ActionReceiver extends BroadcastReceiver {

        public void abortBroadcastImp() {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
