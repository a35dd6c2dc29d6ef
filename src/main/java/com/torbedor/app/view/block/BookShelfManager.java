/*
 * Key-value board shared by blocks, with an RxJava stream per key for change notices. putData
 * stores a value and pushes it to that key's subject if a stream was requested. Payloads are keyed
 * by their class name, and intents and bundles are stored whole and then spread key by key.
 * getObservable creates a PublishSubject on first request, so a stream delivers only values put
 * after subscribing, filtered to the requested type.
 */
package com.torbedor.app.view.block;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class BookShelfManager {

    private final Map<String, Object> mData = new HashMap<>();
    private final Map<String, Subject<Object>> mSubjects = new HashMap<>();

    public static String keyOf(Class<?> cls) {
        return cls.getName();
    }

    public void putData(String key, Object value) {
        mData.put(key, value);
        Subject<Object> subject = mSubjects.get(key);
        // Null values are stored, so hasData reports the key, but they are not emitted, because
        // RxJava subjects reject null.
        if (subject != null && value != null) {
            subject.onNext(value);
        }
    }

    public void putPayload(Object payload) {
        if (payload != null) {
            // Keyed by the runtime class, so a subclass instance is not found under its
            // superclass's key.
            putData(keyOf(payload.getClass()), payload);
        }
    }

    public void putIntent(Intent intent) {
        if (intent != null) {
            putData(keyOf(Intent.class), intent);
            // Extras go into the same flat map as all other data, so an extra whose key matches an
            // existing entry overwrites it.
            putArguments(intent.getExtras());
        }
    }

    public void putArguments(Bundle arguments) {
        if (arguments != null) {
            putData(keyOf(Bundle.class), arguments);
            for (String key : arguments.keySet()) {
                putData(key, arguments.get(key));
            }
        }
    }

    public Object getData(String key) {
        return mData.get(key);
    }

    public boolean hasData(String key) {
        return mData.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> getObservable(String key, final Class<T> cls) {
        Subject<Object> subject = mSubjects.get(key);
        if (subject == null) {
            subject = PublishSubject.create();
            mSubjects.put(key, subject);
        }
        // Values of other types are dropped, so a stream for one key and type skips values stored
        // under that key with a different type.
        return subject.filter(value -> cls.isInstance(value) || isBoxOf(cls, value)).map(value -> (T) value);
    }

    static boolean isBoxOf(Class<?> cls, Object value) {
        // Five primitive types are mapped, e.g. int.class matches a stored Integer; any other
        // class returns false.
        if (!cls.isPrimitive() || value == null) {
            return false;
        }
        Class<?> box = value.getClass();
        return (cls == boolean.class && box == Boolean.class) || (cls == int.class && box == Integer.class)
                || (cls == long.class && box == Long.class) || (cls == float.class && box == Float.class)
                || (cls == double.class && box == Double.class);
    }
}
