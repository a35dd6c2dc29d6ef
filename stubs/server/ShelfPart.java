// Stands in for the app's servers: the bookshelf's requests (its configuration, the free books it
// recommends, the ranking, coins, gifts, price reminders, privileges, updates, unsynced books, book
// authors, covers and commands, update notices, read time, reading tasks, the coins a user appoints
// for the next day, albums opened by key, the app's own update and its download), answered from what
// the server was given and sent.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShelfPart implements Part {

    public static final String FREE_REC_BOOK = "/shelf/freeRecBook";
    public static final String RANK = "/shelf/rank";
    public static final String GOLD_AND_CASH = "/account/goldAndCash";
    public static final String CONFIG = "/shelf/config";
    public static final String GIFT = "/shelf/gift";
    public static final String PRICE_REMIND = "/shelf/priceRemind";
    public static final String COIN_INFO = "/task/coinInfo";
    public static final String GOLD_CONFIG = "/gold/config";
    public static final String COIN_ACTIVITY = "/coin/activity";
    public static final String OPERATE_FLOAT = "/operate/float";
    public static final String PRIVILEGE = "/privilege/info";
    public static final String SOFT_UPDATE = "/soft/update";
    public static final String SOFT_DOWNLOAD = "/soft/download";
    public static final String UNSYNCED = "/cloud/shelf/unsynced";
    public static final String BOOK_INFO = "/book/info";
    public static final String BOOK_COVER = "/book/cover";
    public static final String UPDATE_NOTIFY = "/chapter/updateNotify";
    public static final String VOICE_COVER = "/voice/cover";
    public static final String READ_TIME = "/shelf/readTime";
    public static final String READ_TASK = "/task/read";
    public static final String EXIT_READ = "/task/exitReadAccumulate";
    public static final String APPOINT_COIN = "/task/appointCoin";
    public static final String READ_ALBUM = "/book/read";

    private static volatile ShelfPart sCurrent;

    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, Boolean> updateNotices = new LinkedHashMap<>();
    private final Map<String, JSONObject> bodies = new LinkedHashMap<>();
    private final List<JSONObject> priceReminds = new ArrayList<>();
    private final List<Integer> unsynced = new ArrayList<>();
    private final List<String> appointed = new ArrayList<>();
    // each user's reading by day: the milliseconds of each kind (read, listen, ...) the app uploaded
    private final Map<String, Map<LocalDate, JSONObject>> readTimes = new HashMap<>();
    private byte[] update;
    private String coins = "0";
    private int readMaxCoins = 300;
    private int listenMaxCoins = 200;

    public static ShelfPart current() {
        return sCurrent;
    }

    public void addBook(int id, String name, String author) {
        // the book's page; the server's own lock is taken before this part's, as a request takes them
        String url = LocalServer.baseUrl() + StorePart.BOOK_DETAIL + "?bid=" + id;
        try {
            synchronized (this) {
                books.put(id, new JSONObject().put("id", id).put("name", name).put("author", author)
                        .put("pic", "").put("desc", name + "，" + author).put("url", url)
                        .put("category", "").put("completeState", "连载"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized String coins() {
        return coins;
    }

    public synchronized void setIsbn(int id, String isbn) {
        try {
            books.get(id).put("isbn", isbn);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // the store channel a book is listed in (男生, 女生, 会员; 听书 for a listen album)
    public synchronized void setCategory(int id, String category) {
        try {
            books.get(id).put("category", category);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized List<JSONObject> catalogue() {
        return new ArrayList<>(books.values());
    }

    public synchronized JSONObject book(int id) {
        return books.get(id);
    }

    // a duration the app uploaded (a task of ReadDuration: its type, duration in ms and time), on the day it ended
    public synchronized void addReadTime(String user, JSONObject task) throws Exception {
        LocalDate day = Instant.ofEpochMilli(task.getLong("ts")).atZone(ZoneId.systemDefault()).toLocalDate();
        JSONObject times = readTimes.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(day, d -> new JSONObject());
        times.put(task.getString("type"), times.optLong(task.getString("type")) + task.getLong("duration"));
    }

    // today's read time of each kind and the read time of all days, in seconds
    private synchronized LocalServer.Answer readTime(LocalServer.Request request) throws Exception {
        Map<LocalDate, JSONObject> days = readTimes.getOrDefault(request.param("usr", ""), new HashMap<>());
        JSONObject today = new JSONObject().put("read", 0);
        JSONObject times = days.getOrDefault(LocalDate.now(), new JSONObject());
        for (Iterator<String> types = times.keys(); types.hasNext(); ) {
            String type = types.next();
            today.put(type, times.getLong(type) / 1000);
        }
        long total = 0;
        for (JSONObject day : days.values()) {
            total += day.optLong("read");
        }
        return ok(new JSONObject().put("totalReadTime", total / 1000).put("todayTimelong", today));
    }

    // the commands the app runs for a book: read it online, or download it onto the shelf
    static JSONObject readCommand(JSONObject book) throws Exception {
        return new JSONObject().put("Action", "OnlineRead").put("Data", new JSONObject()
                .put("BookId", book.getInt("id")).put("BookName", book.getString("name")));
    }

    static JSONObject downloadCommand(JSONObject book) throws Exception {
        return new JSONObject().put("Action", "Download").put("Data", new JSONObject().put("DownloadInfo",
                new JSONObject().put("FileId", book.getInt("id")).put("FileName", book.getString("name"))));
    }

    private synchronized LocalServer.Answer cover(LocalServer.Request request) throws Exception {
        int id = request.intParam("bid", 0);
        if (!books.containsKey(id) && ReaderPart.current().book(id) == null) {
            return LocalServer.Answer.notFound();
        }
        // the book's colour comes from its id
        return new LocalServer.Answer(200, "image/png", CartoonPart.png(60, 80, id * 0x9E3779B1 & 0xFFFFFF));
    }

    public synchronized void setBody(String path, JSONObject body) {
        bodies.put(path, body);
    }

    // a newer version of the app, which /soft/update offers and /soft/download hands out
    public synchronized void offerUpdate(int versionCode, byte[] apk) {
        update = apk;
        try {
            bodies.put(SOFT_UPDATE, new JSONObject().put("versionCode", versionCode).put("url", LocalServer.baseUrl() + SOFT_DOWNLOAD));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // what /soft/update offers (the version and its download), null while nothing is
    synchronized JSONObject offer() {
        return bodies.get(SOFT_UPDATE);
    }

    public synchronized void addPriceRemind(JSONObject book) {
        priceReminds.add(book);
    }

    public synchronized void setUnsynced(int... bookIds) {
        unsynced.clear();
        for (int id : bookIds) {
            unsynced.add(id);
        }
    }

    private static LocalServer.Answer ok(Object body) throws Exception {
        JSONObject json = new JSONObject().put("code", 0).put("msg", "");
        if (body != null) {
            json.put("body", body);
        }
        return LocalServer.Answer.json(json);
    }

    private synchronized LocalServer.Answer freeRecBooks(LocalServer.Request request) throws Exception {
        int size = request.intParam("size", 10);
        JSONArray list = new JSONArray();
        for (JSONObject book : books.values()) {
            if (list.length() >= size) {
                break;
            }
            list.put(book);
        }
        return ok(new JSONObject().put("list", list));
    }

    private synchronized LocalServer.Answer rank(LocalServer.Request request) throws Exception {
        int page = Math.max(1, request.intParam("currentPage", 1));
        int pageSize = Math.max(1, request.intParam("pageSize", 10));
        List<JSONObject> all = new ArrayList<>(books.values());
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            list.put(all.get(i));
        }
        return ok(list);
    }

    // one book (bid), with the command of its button, or a list of books (bookIds), each with its command
    private synchronized LocalServer.Answer bookInfo(LocalServer.Request request) throws Exception {
        if (request.param("bid") != null) {
            JSONObject book = books.get(request.intParam("bid", 0));
            return book == null ? LocalServer.Answer.json(new JSONObject().put("code", 404).put("msg", "no such book"))
                    : ok(new JSONObject().put("buttonInfo", new JSONArray().put(new JSONObject().put("cmd", readCommand(book)))));
        }
        JSONArray list = new JSONArray();
        for (String id : request.param("bookIds", "").split(",")) {
            JSONObject book = id.trim().isEmpty() ? null : books.get(Integer.valueOf(id.trim()));
            if (book != null) {
                list.put(new JSONObject().put("bookId", book.getInt("id")).put("author", book.getString("author"))
                        .put("cmd", readCommand(book)));
            }
        }
        return ok(list);
    }

    // a user appoints the coins of a day's reading once; the coins are the next day's, not given here
    private synchronized LocalServer.Answer appoint(LocalServer.Request request) throws Exception {
        String user = request.param("usr", "");
        if (!user.isEmpty() && "appoint".equals(request.param("act")) && !appointed.contains(user)) {
            appointed.add(user);
        }
        boolean can = !user.isEmpty() && !appointed.contains(user);
        return ok(new JSONObject().put("canAppoint", can).put("coin", can ? readMaxCoins : 0));
    }

    private synchronized LocalServer.Answer fixed(String path) throws Exception {
        return ok(bodies.get(path));
    }

    private void registerFixed(final String path) {
        LocalServer.register(path, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return fixed(path);
            }
        });
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(FREE_REC_BOOK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return freeRecBooks(request);
            }
        });
        LocalServer.register(RANK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return rank(request);
            }
        });
        LocalServer.register(BOOK_INFO, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return bookInfo(request);
            }
        });
        LocalServer.register(BOOK_COVER, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return cover(request);
            }
        });
        LocalServer.register(GOLD_AND_CASH, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ShelfPart.this) {
                    return ok(new JSONObject().put("coinAmount", coins).put("cash", "0.00"));
                }
            }
        });
        LocalServer.register(COIN_INFO, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ShelfPart.this) {
                    return ok(new JSONObject().put("readMaxCoins", readMaxCoins)
                            .put("listenMaxCoins", listenMaxCoins).put("bottomTxtType", 0));
                }
            }
        });
        LocalServer.register(PRICE_REMIND, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ShelfPart.this) {
                    return ok(new JSONArray(priceReminds));
                }
            }
        });
        LocalServer.register(UNSYNCED, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ShelfPart.this) {
                    return ok(new JSONArray(unsynced));
                }
            }
        });
        LocalServer.register(SOFT_DOWNLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) {
                synchronized (ShelfPart.this) {
                    return update == null ? LocalServer.Answer.notFound()
                            : new LocalServer.Answer(200, "application/vnd.android.package-archive", update);
                }
            }
        });
        LocalServer.register(UPDATE_NOTIFY, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ShelfPart.this) {
                    String key = request.param("usr", "") + ":" + request.param("bookId", "");
                    if ("set".equals(request.param("act"))) {
                        updateNotices.put(key, "1".equals(request.param("set")));
                    }
                    return ok(new JSONObject().put("state", Boolean.TRUE.equals(updateNotices.get(key))));
                }
            }
        });
        LocalServer.register(VOICE_COVER, this::cover);
        LocalServer.register(READ_TIME, this::readTime);
        // the server keeps no reading task or coins earned by reading: both are none
        LocalServer.register(READ_TASK, request -> ok(new JSONObject().put("readTask", new JSONArray())));
        LocalServer.register(EXIT_READ, request -> ok(new JSONObject().put("accumulateGift", 0)));
        LocalServer.register(APPOINT_COIN, this::appoint);
        LocalServer.register(READ_ALBUM, request -> LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no such album")));
        for (String path : new String[]{CONFIG, GIFT, OPERATE_FLOAT, PRIVILEGE, SOFT_UPDATE, GOLD_CONFIG, COIN_ACTIVITY}) {
            registerFixed(path);
        }
    }
}
