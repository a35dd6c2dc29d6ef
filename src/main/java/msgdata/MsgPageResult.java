package msgdata;

import java.io.Serializable;

/**
 * Where the next page of a message list starts; -1 when there is none.
 */
public class MsgPageResult implements Serializable {

    private final int mNextPageIndex;

    public MsgPageResult(int nextPageIndex) {
        mNextPageIndex = nextPageIndex;
    }

    public int getNextPageIndex() {
        return mNextPageIndex;
    }
}
