// Stand-in for the computer's receiving side of WLAN传书 (the page a computer on the same WLAN
// opens, which shows its address as a code for the phone's scanner): a small HTTP server on a loopback
// address of its own that tells the file types it takes (/types), the names of the books it
// has (/books) and keeps each book it is sent (/upload, a form whose part "file" is the book).
package wlan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.LocalServer;

public final class ComputerReceiver {

    private final HttpServer server;
    private final List<String> types;
    private final Map<String, byte[]> books = new LinkedHashMap<>();

    private ComputerReceiver(List<String> types) throws IOException {
        this.types = types;
        server = HttpServer.create(new InetSocketAddress(networkAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), LocalServer.readAll(exchange.getRequestBody())).getBytes("UTF-8");
                } catch (Exception e) {
                    answer = String.valueOf(e).getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    // the computer stands at a loopback address of its own, apart from the app's server (127.0.0.1),
    // as a computer on the WLAN has an address of its own
    private static InetAddress networkAddress() throws IOException {
        return InetAddress.getByAddress(new byte[]{127, 0, 0, 2});
    }

    public static ComputerReceiver start(String... types) throws IOException {
        return new ComputerReceiver(Arrays.asList(types));
    }

    // the address its page shows as a code
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized Map<String, byte[]> books() {
        return new LinkedHashMap<>(books);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String path, byte[] body) throws Exception {
        if ("/types".equals(path)) {
            return new JSONArray(types).toString();
        }
        if ("/books".equals(path)) {
            return new JSONArray(books.keySet()).toString();
        }
        if ("/upload".equals(path)) {
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, "ISO-8859-1"));
            byte[] file = LocalServer.formPart(body, "file");
            if (!name.find() || file == null) {
                return new JSONObject().put("code", 1).put("msg", "没有文件").toString();
            }
            String fileName = new String(name.group(1).getBytes("ISO-8859-1"), "UTF-8");
            if (!types.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase())) {
                return new JSONObject().put("code", 2).put("msg", "不支持的文件类型").toString();
            }
            books.put(fileName, file);
            return new JSONObject().put("code", 0).toString();
        }
        return new JSONObject().put("code", 404).toString();
    }
}
