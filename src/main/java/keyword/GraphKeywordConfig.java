/*
 * One shared instance that reads a boolean preference each time it is asked. The value is false
 * unless the stored preference says otherwise.
 */
package keyword;

import com.torbedor.iReader.DB.SPHelper;

public class GraphKeywordConfig {

    private static final GraphKeywordConfig INSTANCE = new GraphKeywordConfig();

    public static GraphKeywordConfig getInstance() {
        return INSTANCE;
    }

    public boolean isGraphKeywordOpen() {
        return SPHelper.getInstance().getBoolean("graph_keyword_open", false);
    }
}
