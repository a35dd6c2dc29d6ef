// Stand-in for the video player kit's event (com.bytedance.playerkit.utils.event): a numbered
// event of a player or of its view, sent through the Dispatcher that obtained it.
package com.bytedance.playerkit.utils.event;

public class Event {

    int mCode;
    Object mOwner;
    Dispatcher mDispatcher;

    public Event() {
    }

    public Event(int code) {
        mCode = code;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }

    public <T> T owner(Class<T> cls) {
        return cls.isInstance(mOwner) ? cls.cast(mOwner) : null;
    }

    public void dispatch() {
        if (mDispatcher != null) {
            mDispatcher.dispatchEvent(this);
        }
    }
}
