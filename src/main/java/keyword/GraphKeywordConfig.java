package keyword;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether the book's keywords (with their knowledge pages) are marked in the text.
 */
public class GraphKeywordConfig {

    private static final GraphKeywordConfig INSTANCE = new GraphKeywordConfig();

    public static GraphKeywordConfig getInstance() {
        return INSTANCE;
    }

    public boolean isGraphKeywordOpen() {
        return SPHelper.getInstance().getBoolean("graph_keyword_open", false);
    }
}
