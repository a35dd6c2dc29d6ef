/*
 * Broadcasts shelf source changes and source clicks to java.util.Observer listeners. Each message
 * is a Bundle with dataType, sourceType and isInitialSticky. The last source set is kept, so a
 * newly registered observer gets it at once with the sticky flag true. Clicks are passed on live
 * only and never replayed.
 */
package shelfcore;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public class ShelfDataSource extends Observable {

    public static final int DATA_TYPE_SOURCE = 1;
    public static final int DATA_TYPE_CLICK = 2;

    private static final ShelfDataSource sInstance = new ShelfDataSource();

    private String mCurrentSource;

    public static ShelfDataSource getInstance() {
        return sInstance;
    }

    public void register(Observer observer) {
        addObserver(observer);
        // Nothing is replayed before any source is set, and the replay goes only to the new
        // observer, not to all of them.
        if (mCurrentSource != null) {
            observer.update(this, buildData(DATA_TYPE_SOURCE, mCurrentSource, true));
        }
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    public void setCurrentSource(String sourceType) {
        mCurrentSource = sourceType;
        notify(DATA_TYPE_SOURCE, sourceType);
    }

    public void recordClick(String sourceType) {
        notify(DATA_TYPE_CLICK, sourceType);
    }

    private void notify(int dataType, String sourceType) {
        // setChanged must come first, or Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(buildData(dataType, sourceType, false));
    }

    private static Bundle buildData(int dataType, String sourceType, boolean sticky) {
        Bundle data = new Bundle();
        data.putInt("dataType", dataType);
        data.putString("sourceType", sourceType);
        data.putBoolean("isInitialSticky", sticky);
        return data;
    }
}
