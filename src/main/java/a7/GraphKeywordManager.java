package a7;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class GraphKeywordManager {

    private static final String KEY_OPEN = "graph_keyword_open";
    private static final GraphKeywordManager INSTANCE = new GraphKeywordManager();

    private boolean mRunning;

    public static GraphKeywordManager getInstance() {
        return INSTANCE;
    }

    public boolean isOpen() {
        return SPHelper.getInstance().getBoolean(KEY_OPEN, false);
    }

    public void open(Activity activity) {
        SPHelper.getInstance().setBoolean(KEY_OPEN, true);
    }

    public void close(Activity activity) {
        SPHelper.getInstance().setBoolean(KEY_OPEN, false);
    }

    public boolean isEnabled() {
        return isOpen();
    }

    public boolean isAvailable() {
        return SPHelper.getInstance().getBoolean("graph_keyword_available", false);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public List<String> loadKeywords(String bookId, int chapterIndex, int chapterCount) {
        mRunning = true;
        List<String> keywords = new ArrayList<>();
        String stored = SPHelper.getInstance().getString("graph_keyword_" + bookId + "_" + chapterIndex, "");
        for (String word : stored.split("\n")) {
            if (word.length() > 0) {
                keywords.add(word);
            }
        }
        mRunning = false;
        return keywords;
    }
}
