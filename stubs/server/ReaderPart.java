// Stands in for the app's servers: the requests of the part "reader" (the DRM server time the
// reader syncs before opening a paid book, and the review of an idea shared on a note card),
// answered from what they were sent.
package server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * /drm/time answers the server's time in seconds. /share/noteCheck keeps each idea it is sent
 * (the form field "content", also read from a raw form body) and passes it (body 1) unless it is
 * empty (body 0).
 */
public class ReaderPart implements Part {

    public static final String DRM_TIME = "/drm/time";
    public static final String SHARE_NOTE_CHECK = "/share/noteCheck";

    private static volatile ReaderPart sCurrent;

    private final List<String> notesChecked = new ArrayList<>();

    /** The part's state since the last start or reset. */
    public static ReaderPart current() {
        return sCurrent;
    }

    /** The ideas sent for review, oldest first. */
    public List<String> notesChecked() {
        synchronized (notesChecked) {
            return new ArrayList<>(notesChecked);
        }
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(DRM_TIME, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String seconds = String.valueOf(System.currentTimeMillis() / 1000L);
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("timeStamp", seconds)));
            }
        });
        LocalServer.register(SHARE_NOTE_CHECK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String content = request.param("content");
                if (content == null) {
                    content = fieldOf(request.body, "content");
                }
                content = content == null ? "" : content.trim();
                synchronized (notesChecked) {
                    notesChecked.add(content);
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", content.isEmpty() ? 0 : 1));
            }
        });
    }

    /** A field of a form body (a=1&b=2), decoded; null when it isn't there. */
    private static String fieldOf(String body, String name) throws Exception {
        if (body == null) {
            return null;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
