/*
 * Serializable holder for the page index to request next, fixed at construction.
 */
package msgdata;

import java.io.Serializable;

public class MsgPageResult implements Serializable {

    private final int mNextPageIndex;

    public MsgPageResult(int nextPageIndex) {
        mNextPageIndex = nextPageIndex;
    }

    public int getNextPageIndex() {
        return mNextPageIndex;
    }
}
