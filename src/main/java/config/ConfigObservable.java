package config;

import java.util.ArrayList;

/**
 * Tells the reader that the reading settings changed, with the chapters that have to be laid out
 * again.
 */
public interface ConfigObservable {

    /**
     * Hears the settings changed.
     */
    interface ConfigListener {
        void onConfigChanged(boolean isChanged, ArrayList<Integer> chapters);
    }
}
