package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;

/**
 * The receivers of the app's in-process actions (ActionManager).
 */
public class ActionObservable {

    public abstract static class ActionReceiver extends BroadcastReceiver {

        /**
         * Stops an ordered broadcast from reaching the receivers after this one; a broadcast that is
         * not ordered goes on.
         */
        public void abortBroadcastImp() {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
