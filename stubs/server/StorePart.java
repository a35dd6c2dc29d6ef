// Stands in for the app's servers: the book store's channel list (the library page's tabs),
// answered for the user who asks, the channels' and the store's other pages (home, categories,
// recommended books, cart, app page), which link each book to its page, a book's page, whose buttons
// hand the app its commands (the page's script bridge, ireader), the search box's words, the book
// that a scanned ISBN finds, the books of a scanned code, and the plain HTML that the server's pages
// share.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorePart implements Part {

    public static final String CHANNELS = "/store/channels";
    public static final String CHANNEL = "/store/channel";
    public static final String HOME = "/store/index";
    public static final String CATEGORY = "/store/category";
    public static final String SPECIAL = "/store/special";
    public static final String SHOP = "/store/shop";
    public static final String MARKET = "/market/index";
    public static final String PRE_WORDS = "/search/prewords";
    public static final String BARCODE = "/barcode/search";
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
                // 精选 lists the store's books, each other channel its own (听书 its listen albums)
                List<JSONObject> own = new ArrayList<>();
                for (JSONObject book : ShelfPart.current().catalogue()) {
                    String category = book.optString("category");
                    if (name.equals(category) || "choice".equals(request.param("key")) && !"听书".equals(category)) {
                        own.add(book);
                    }
                }
                return page(name, books(own, 0));
            }
        });
        LocalServer.register(BOOK_DETAIL, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONObject book = ShelfPart.current().book(request.intParam("bid", 0));
                if (book == null) {
                    return LocalServer.Answer.notFound();
                }
                StringBuilder page = new StringBuilder(books(Collections.singletonList(book), 0))
                        .append("<p>").append(text(book.getString("desc"))).append("</p>");
                // an online book is downloaded onto the shelf, and read chapter by chapter
                String[][] buttons = {{"立即阅读", ShelfPart.readCommand(book).toString()},
                        {"加入书架", ShelfPart.downloadCommand(book).toString()}, {"下载", ShelfPart.downloadCommand(book).toString()}};
                for (String[] button : buttons) {
                    page.append("<button value=\"").append(text(button[1]))
                            .append("\" onclick=\"ireader.do_command(this.value)\">").append(button[0]).append("</button>");
                }
                return page(book.getString("name"), page.toString());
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
        LocalServer.register(HOME, request -> page("书城", channels(request) + books(ShelfPart.current().catalogue(), 0)));
        LocalServer.register(CATEGORY, request -> page("分类", channels(request)));
        LocalServer.register(SPECIAL, request -> page("推荐好书", books(ShelfPart.current().catalogue(), 0)));
        LocalServer.register(SHOP, request -> page("购物车", "<p>购物车里没有书</p>"));
        LocalServer.register(MARKET, request -> {
            // the version that the server offers
            JSONObject offer = ShelfPart.current().offer();
            return page("应用", offer == null ? "<p>当前已是最新版本</p>" : "<p>发现新版本 " + offer.optInt("versionCode") + "</p>");
        });
        LocalServer.register(PRE_WORDS, request -> {
            JSONArray words = new JSONArray();
            for (JSONObject book : ShelfPart.current().catalogue()) {
                words.put(book.getString("name"));
            }
            return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", words));
        });
        LocalServer.register(BARCODE, request -> {
            String isbn = request.param("isbn", "");
            String found = "<p>没有找到ISBN为" + text(isbn) + "的书</p>";
            for (JSONObject book : ShelfPart.current().catalogue()) {
                if (!isbn.isEmpty() && isbn.equals(book.optString("isbn"))) {
                    found = "<p>" + text(book.getString("name")) + "</p><p>" + text(book.getString("author")) + "</p>";
                }
            }
            return page("ISBN " + isbn, found);
        });
    }

    private static String channels(LocalServer.Request request) {
        StringBuilder links = new StringBuilder();
        for (String[] channel : CHANNEL_LIST) {
            links.append("<p><a href=\"").append(CHANNEL).append("?key=").append(channel[0]).append("&usr=")
                    .append(text(request.param("usr", ""))).append("\">").append(channel[1]).append("</a></p>");
        }
        return links.toString();
    }

    // the books as the store's pages list them (cover, name, author), each linked to its page where it has one, all but
    // the one left out
    static String books(List<JSONObject> books, int leftOut) throws Exception {
        StringBuilder list = new StringBuilder();
        for (JSONObject book : books) {
            if (book.getInt("id") != leftOut) {
                String link = book.optString("url");
                list.append(link.isEmpty() ? "" : "<a href=\"" + link + "\">").append("<div><img src=\"").append(ShelfPart.BOOK_COVER)
                        .append("?bid=").append(book.getInt("id")).append("\"><p>").append(text(book.getString("name")))
                        .append("</p><p>").append(text(book.getString("author"))).append("</p></div>").append(link.isEmpty() ? "" : "</a>");
            }
        }
        return list.toString();
    }

    static String list(List<String> items, String none) {
        StringBuilder list = new StringBuilder(items.isEmpty() ? "<p>" + none + "</p>" : "");
        for (String item : items) {
            list.append("<p>").append(text(item)).append("</p>");
        }
        return list.toString();
    }

    static String text(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static LocalServer.Answer page(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + text(title) + "</title></head><body><h1>"
                + text(title) + "</h1>" + body + "</body></html>";
        return new LocalServer.Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // a page that offers to pay (recharge, VIP, a tip, an order): paying is refused, as unpaid
    static LocalServer.Answer payPage(LocalServer.Request request, String path, String title, String offer) {
        if ("pay".equals(request.param("act"))) {
            return page(title, "<p>余额不足，支付未完成</p>");
        }
        return page(title, "<p>" + text(offer) + "</p><form method=\"post\" action=\"" + path + "\"><input type=\"hidden\" "
                + "name=\"act\" value=\"pay\">" + hidden(request, "usr", "bid", "cid") + "<button type=\"submit\">确认支付</button></form>");
    }

    // the request's fields that a page's form sends on
    static String hidden(LocalServer.Request request, String... names) {
        StringBuilder fields = new StringBuilder();
        for (String name : names) {
            fields.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(text(request.param(name, ""))).append("\">");
        }
        return fields.toString();
    }
}
