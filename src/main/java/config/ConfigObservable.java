package config;

import java.util.ArrayList;

public interface ConfigObservable {

    interface ConfigListener {
        void onConfigChanged(boolean isChanged, ArrayList<Integer> chapters);
    }
}
