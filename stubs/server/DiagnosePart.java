// Stands in for the app's servers: the requests of the network check (part "pages", P3), answered
// here.
package server;

import org.json.JSONObject;

public class DiagnosePart implements Part {

    public static final String LINK = "/diagnose/link";
    public static final String DOWNLOAD = "/diagnose/download";
    public static final int DOWNLOAD_SIZE = 16 * 1024;

    private static volatile DiagnosePart sCurrent;

    private int linkRequests;
    private int downloadRequests;

    public static DiagnosePart current() {
        return sCurrent;
    }

    public synchronized int linkRequests() {
        return linkRequests;
    }

    public synchronized int downloadRequests() {
        return downloadRequests;
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(LINK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (DiagnosePart.this) {
                    linkRequests++;
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "ok"));
            }
        });
        LocalServer.register(DOWNLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (DiagnosePart.this) {
                    downloadRequests++;
                }
                byte[] block = new byte[DOWNLOAD_SIZE];
                java.util.Arrays.fill(block, (byte) 'x');
                return new LocalServer.Answer(200, "application/octet-stream", block);
            }
        });
    }
}
