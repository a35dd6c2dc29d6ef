// Stands in for the app's servers: the book store's channel list (the library page's tabs),
// answered for the user who asks, the channels' pages, which link each book to its page, a book's
// page, whose buttons hand the app its commands (the page's script bridge, ireader), and the books
// of a scanned code.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class StorePart implements Part {

    public static final String CHANNELS = "/store/channels";
    public static final String CHANNEL = "/store/channel";
    public static final String BOOK_DETAIL = "/book/detail";
    public static final String QR_BOOKS = "/qr/books";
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
                    page.append("<a href=\"").append(book.getString("url")).append("\">");
                    bookOf(page, book).append("</a>");
                }
                return html(page);
            }
        });
        LocalServer.register(BOOK_DETAIL, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONObject book = ShelfPart.current().book(request.intParam("bid", 0));
                if (book == null) {
                    return LocalServer.Answer.notFound();
                }
                StringBuilder page = new StringBuilder("<html><head><title>").append(book.getString("name"))
                        .append("</title></head><body>");
                bookOf(page, book).append("<p>").append(book.getString("desc")).append("</p>");
                // an online book is downloaded onto the shelf, and read chapter by chapter
                String[][] buttons = {{"立即阅读", ShelfPart.readCommand(book).toString()},
                        {"加入书架", ShelfPart.downloadCommand(book).toString()}, {"下载", ShelfPart.downloadCommand(book).toString()}};
                for (String[] button : buttons) {
                    page.append("<button value=\"").append(button[1].replace("&", "&amp;").replace("\"", "&quot;"))
                            .append("\" onclick=\"ireader.do_command(this.value)\">").append(button[0]).append("</button>");
                }
                return html(page);
            }
        });
        LocalServer.register(QR_BOOKS, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                // the code's books (bids), each downloaded by the app's command
                JSONArray list = new JSONArray();
                for (String id : request.param("bids", "").split(",")) {
                    JSONObject book = id.trim().isEmpty() ? null : ShelfPart.current().book(Integer.parseInt(id.trim()));
                    if (book != null) {
                        list.put(new JSONObject().put("BookId", book.getInt("id")).put("BookName", book.getString("name"))
                                .put("FileName", book.getString("name")).put("DownloadType", 1).put("SourceType", 5)
                                .put("Data", ShelfPart.downloadCommand(book).getJSONObject("Data")));
                    }
                }
                return LocalServer.Answer.json(new JSONObject().put("Action", "QRDownload").put("Data", new JSONObject().put("List", list)));
            }
        });
    }

    private static StringBuilder bookOf(StringBuilder page, JSONObject book) throws Exception {
        return page.append("<div><img src=\"").append(LocalServer.baseUrl()).append(ShelfPart.BOOK_COVER)
                .append("?bid=").append(book.getInt("id")).append("\"><p>").append(book.getString("name"))
                .append("</p><p>").append(book.getString("author")).append("</p></div>");
    }

    private static LocalServer.Answer html(StringBuilder page) {
        return new LocalServer.Answer(200, "text/html; charset=utf-8",
                page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
