// Stands in for the app's servers: the backup of a user's shelf, which the app uploads (a form
// whose part "file" is the gzipped shelf) and which a sign-in on another device fetches back, kept
// per user as it was sent.
package server;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShelfBackupPart implements Part {

    public static final String UPLOAD = "/shelf/upload";
    public static final String DOWNLOAD = "/shelf/download";
    public static final String FILE = "/shelf/backup";

    private final Map<String, byte[]> backups = new HashMap<>();

    private synchronized LocalServer.Answer backUp(LocalServer.Request request) throws Exception {
        String user = request.param("usr", "");
        byte[] file = LocalServer.formPart(request.bytes, "file");
        if (user.isEmpty() || file == null) {
            return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no shelf"));
        }
        backups.put(user, file);
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", ""));
    }

    private synchronized LocalServer.Answer backupOf(LocalServer.Request request) throws Exception {
        String user = request.param("usr", "");
        if (!backups.containsKey(user)) {
            // the app's code for "no backup"
            return LocalServer.Answer.json(new JSONObject().put("code", 20711).put("msg", "没有书架备份"));
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "发现书架备份，是否恢复？")
                .put("body", LocalServer.baseUrl() + FILE + "?usr=" + URLEncoder.encode(user, "UTF-8")));
    }

    private synchronized LocalServer.Answer file(LocalServer.Request request) {
        byte[] file = backups.get(request.param("usr", ""));
        return file == null ? LocalServer.Answer.notFound() : new LocalServer.Answer(200, "application/octet-stream", file);
    }

    @Override
    public void register() {
        LocalServer.register(UPLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return backUp(request);
            }
        });
        LocalServer.register(DOWNLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return backupOf(request);
            }
        });
        LocalServer.register(FILE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) {
                return file(request);
            }
        });
    }
}
