// Stands in for the app's servers: the web pages the reader opens. A word's knowledge page links each
// chapter of the book that names the word; a chapter's keywords are those of the words the part is given
// (the entries of its knowledge pages) that the chapter names; a fee page lists a book's chapters to buy
// from a chapter on, and its buy is answered unpaid: nothing is bought.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

public class ReadPagesPart implements Part {

    public static final String KNOWLEDGE = "/knowledge/page";
    public static final String KEYWORDS = "/knowledge/keywords";
    public static final String PACK_ORDER = "/order/pack";

    private static volatile ReadPagesPart sCurrent;

    private final Set<String> words = new LinkedHashSet<>();

    public static ReadPagesPart current() {
        return sCurrent;
    }

    public synchronized void addWord(String word) {
        words.add(word);
    }

    private synchronized LocalServer.Answer keywords(LocalServer.Request request) throws Exception {
        String text = DataPart.current().chapter(request.intParam("bid", 0), request.intParam("cid", 0));
        JSONArray list = new JSONArray();
        for (String word : words) {
            if (text != null && text.contains(word)) {
                list.put(word);
            }
        }
        return CartoonPart.answer(0, "", new JSONObject().put("keywords", list));
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(KEYWORDS, this::keywords);
        LocalServer.register(KNOWLEDGE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                int book = request.intParam("bid", 0);
                String word = request.param("query", "");
                StringBuilder body = new StringBuilder();
                String text;
                for (int c = 1; !word.isEmpty() && (text = DataPart.current().chapter(book, c)) != null; c++) {
                    if (text.contains(word)) {
                        body.append("<p><a href=\"").append(LocalServer.baseUrl()).append(KNOWLEDGE).append("?bid=").append(book)
                                .append("&query=").append(URLEncoder.encode(word, "UTF-8")).append("&jumpChapter=").append(c)
                                .append("\">").append(title(text)).append("</a></p>");
                    }
                }
                return StorePart.page(word, body.toString());
            }
        });
        LocalServer.register(PACK_ORDER, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                int book = request.intParam("bid", 0);
                int from = Math.max(1, request.intParam("cid", 1));
                if ("pay".equals(request.param("act"))) {
                    return StorePart.page("购买失败", "<p>余额不足，未能购买</p>");
                }
                StringBuilder body = new StringBuilder();
                String text;
                for (int c = from; (text = DataPart.current().chapter(book, c)) != null; c++) {
                    body.append("<p>").append(title(text)).append("</p>");
                }
                body.append("<a href=\"").append(LocalServer.baseUrl()).append(PACK_ORDER).append("?act=pay&bid=").append(book)
                        .append("&cid=").append(from).append("\">购买</a>");
                return StorePart.page("批量购买", body.toString());
            }
        });
    }

    private static String title(String chapter) {
        return chapter.split("\n", 2)[0].trim();
    }
}
