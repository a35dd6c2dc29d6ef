/*
 * Singleton that asks whether a book has a related book and answers the callback with a new, empty
 * Relation or null.
 */
package sb;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.voice.entity.Relation;

import org.json.JSONObject;

import http.HttpEventListener;
import http.HttpTask;

public class RelationManager {

    public static final String PATH = "/book/relation?bid=";

    public interface RelationCallback {
        void onRelation(Relation relation);
    }

    private static final RelationManager INSTANCE = new RelationManager();

    public static RelationManager getInstance() {
        return INSTANCE;
    }

    /**
     * bookId, type and source go into the query string as given.
     */
    public void requestRelation(final int bookId, final int type, int source, final RelationCallback callback) {
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Without a callback the answer is discarded, though the request was still sent.
                if (callback == null) {
                    return;
                }
                int relatedId = 0;
                if (event == 5) {
                    try {
                        JSONObject body = new JSONObject((String) data).optJSONObject("body");
                        relatedId = body == null ? 0 : body.optInt("relatedId");
                    } catch (Exception e) {
                        relatedId = 0;
                    }
                } else if (event != 0) {
                    return;
                }
                // Example: relatedId 12 gives a Relation; 0, -3 or a missing id gives null.
                callback.onRelation(relatedId > 0 ? new Relation() : null);
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE + PATH + bookId + "&type=" + type + "&src=" + source));
    }
}
