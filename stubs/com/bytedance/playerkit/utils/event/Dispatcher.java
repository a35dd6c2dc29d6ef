// Stand-in for the video player kit's event dispatcher (com.bytedance.playerkit.utils.event): it
// hands each event to its listeners on its looper's thread.
package com.bytedance.playerkit.utils.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of distinct listeners and hands each event to a copy of that list on the looper's
 * thread, posting the call there when an event is dispatched from another thread.
 */
public class Dispatcher {

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler;
    private final List<EventListener> mListeners = new ArrayList<>();

    public Dispatcher(Looper looper) {
        mHandler = new Handler(looper);
    }

    public void addEventListener(EventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        mListeners.remove(listener);
    }

    public void removeAllEventListener() {
        mListeners.clear();
    }

    public <T extends Event> T obtain(Class<T> cls, Object owner) {
        try {
            T event = cls.getDeclaredConstructor().newInstance();
            event.mOwner = owner;
            event.mDispatcher = this;
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    public void dispatchEvent(final Event event) {
        if (Looper.myLooper() == mHandler.getLooper()) {
            for (EventListener listener : new ArrayList<>(mListeners)) {
                listener.onEvent(event);
            }
        } else {
            mHandler.post(() -> dispatchEvent(event));
        }
    }
}
