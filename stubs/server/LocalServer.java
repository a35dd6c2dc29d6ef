// Stands in for the app's servers: one small HTTP server on this machine's loopback that keeps in
// memory what the app sends it and computes its answers from that. Each part of the app registers
// the requests its screens make (see Part and Parts).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class LocalServer {

    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    public static final class Request {
        public final Map<String, String> params;
        public final String body;
        public final byte[] bytes;

        Request(Map<String, String> params, byte[] bytes) throws UnsupportedEncodingException {
            this.params = params;
            this.bytes = bytes;
            this.body = new String(bytes, "UTF-8");
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null ? otherwise : value;
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }
    }

    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", utf8(String.valueOf(json)));
        }

        public static Answer notFound() {
            return new Answer(404, "text/plain; charset=utf-8", utf8("not found"));
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<String, Handler>();
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static int sPort;

    private LocalServer() {
    }

    public static final String PROPERTY_SERVER_URL = "ireader.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18080";

    public static int start() {
        synchronized (LOCK) {
            if (sServer != null) {
                return sPort;
            }
            try {
                HttpServer server;
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), configuredPort()), 0);
                } catch (IOException taken) {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    System.setProperty(PROPERTY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
                }
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                sExecutor = Executors.newCachedThreadPool();
                server.setExecutor(sExecutor);
                server.start();
                sServer = server;
                sPort = server.getAddress().getPort();
                registerParts();
                return sPort;
            } catch (IOException e) {
                throw new IllegalStateException("local server cannot listen", e);
            }
        }
    }

    private static int configuredPort() {
        try {
            return java.net.URI.create(System.getProperty(PROPERTY_SERVER_URL, DEFAULT_SERVER_URL)).getPort();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + start();
    }

    public static void reset() {
        synchronized (LOCK) {
            HANDLERS.clear();
            if (sServer != null) {
                registerParts();
            }
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (sServer != null) {
                sServer.stop(0);
                sExecutor.shutdownNow();
                sServer = null;
                sExecutor = null;
                HANDLERS.clear();
            }
        }
    }

    public static void register(String path, Handler handler) {
        synchronized (LOCK) {
            HANDLERS.put(path, handler);
        }
    }

    private static void registerParts() {
        for (Part part : Parts.all()) {
            part.register();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            Request request = new Request(params, readAll(in));
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(request.body, params);
            }
            // One request at a time: the parts' state is plain collections.
            synchronized (LOCK) {
                Handler handler = HANDLERS.get(path);
                answer = handler == null ? Answer.notFound() : handler.handle(request);
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain; charset=utf-8", utf8(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(answer.body);
        } finally {
            out.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // The bytes of the part "name" of a multipart form, or null when the form has none.
    public static byte[] formPart(byte[] body, String name) throws UnsupportedEncodingException {
        String text = new String(body, "ISO-8859-1");
        int lineEnd = text.indexOf("\r\n");
        int start = text.indexOf("name=\"" + name + "\"");
        if (lineEnd < 0 || start < 0 || text.indexOf("\r\n\r\n", start) < 0) {
            return null;
        }
        start = text.indexOf("\r\n\r\n", start) + 4;
        int end = text.indexOf("\r\n" + text.substring(0, lineEnd), start);
        return end < 0 ? null : text.substring(start, end).getBytes("ISO-8859-1");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
