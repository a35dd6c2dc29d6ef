// Stands in for the app's servers: the book store's channel list (the library page's tabs),
// answered for the user who asks, the channels' pages, and the book that a scanned ISBN finds.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class StorePart implements Part {

    public static final String CHANNELS = "/store/channels";
    public static final String CHANNEL = "/store/channel";
    public static final String BARCODE = "/barcode/search";
    private static final String[][] CHANNEL_LIST = {{"choice", "精选"}, {"male", "男生"}, {"female", "女生"}};
    private static final String[][] TAB_CHANNELS = {{"vip", "会员"}, {"listen", "听书"}};

    @Override
    public void register() {
        LocalServer.register(CHANNELS, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String base = LocalServer.baseUrl();
                String user = request.param("usr", "");
                JSONArray channels = new JSONArray();
                for (String[] channel : CHANNEL_LIST) {
                    channels.put(new JSONObject().put("id", channel[0]).put("name", channel[1])
                            .put("url", base + "/store/channel?key=" + channel[0] + "&usr=" + user));
                }
                // the short-play channel, while the server holds the content store's tabs
                if (VideoPart.current() != null && VideoPart.current().hasChannels()) {
                    channels.put(new JSONObject().put("id", "SHORTPLAY01").put("name", "短剧")
                            .put("url", base + "/store/channel?key=SHORTPLAY01&usr=" + user));
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", channels));
            }
        });
        LocalServer.register(CHANNEL, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String name = null;
                for (String[] channel : CHANNEL_LIST) {
                    name = channel[0].equals(request.param("key")) ? channel[1] : name;
                }
                for (String[] channel : TAB_CHANNELS) {
                    name = channel[0].equals(request.param("key")) ? channel[1] : name;
                }
                if (name == null) {
                    return LocalServer.Answer.notFound();
                }
                StringBuilder page = new StringBuilder("<html><head><title>").append(name)
                        .append("</title></head><body><h1>").append(name).append("</h1>");
                for (JSONObject book : ShelfPart.current().catalogue()) {
                    page.append("<div><img src=\"").append(LocalServer.baseUrl()).append(ShelfPart.BOOK_COVER)
                            .append("?bid=").append(book.getInt("id")).append("\"><p>").append(book.getString("name"))
                            .append("</p><p>").append(book.getString("author")).append("</p></div>");
                }
                return new LocalServer.Answer(200, "text/html; charset=utf-8",
                        page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        LocalServer.register(BARCODE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String isbn = request.param("isbn", "");
                String found = "<p>没有找到ISBN为" + isbn + "的书</p>";
                for (JSONObject book : ShelfPart.current().catalogue()) {
                    if (!isbn.isEmpty() && isbn.equals(book.optString("isbn"))) {
                        found = "<p>" + book.getString("name") + "</p><p>" + book.getString("author") + "</p>";
                    }
                }
                return new LocalServer.Answer(200, "text/html; charset=utf-8", ("<html><head><title>ISBN " + isbn
                        + "</title></head><body>" + found + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
