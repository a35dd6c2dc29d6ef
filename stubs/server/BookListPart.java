// Stands in for the app's servers: the book-list requests (the channel and its search, creating
// and editing lists, adding books, my lists, comments) and the user's cloud: its shelf of books
// (which the lists add from), the files of the books bought, reserved books and notes; a public
// list's share page.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BookListPart implements Part {

    static final int MAX_BOOKS = 300;
    static final int CHANNEL_SECTION_SIZE = 10;
    static final String CHANNEL_SECTION_ID = "new";
    static final String CHANNEL_SECTION_NAME = "最新书单";

    static final int CODE_NAME_TAKEN = 31213;
    static final int CODE_NAME_EMPTY = 31214;
    static final int CODE_NO_LIST = 31221;
    static final int CODE_TOO_MANY_BOOKS = 31230;
    static final int CODE_EMPTY_COMMENT = 31240;
    static final int CODE_NO_COMMENT = 31241;
    static final int CODE_LIKED = 31201;

    static final class Book {
        String id;
        String name;
        String author;
        int type;
        String content = "";
    }

    static final class NoteBook {
        String id;
        String name;
        String author;
        long time;
        final List<String> notes = new ArrayList<String>();
    }

    static final class BookList {
        int id;
        String owner;
        int type;
        String name;
        String description;
        String isPublic = "public";
        String canAdd = "yes";
        final List<String> tags = new ArrayList<String>();
        final List<String> bookIds = new ArrayList<String>();
        final Map<String, String> intros = new LinkedHashMap<String, String>();
        final Set<String> favUsers = new LinkedHashSet<String>();
        final Set<String> likeUsers = new HashSet<String>();
        String createTime;
        String updateTime;
    }

    static final class Comment {
        int id;
        int listId;
        int parent;
        String user;
        String content;
        String bookId;
        String time;
        final Set<String> likeUsers = new HashSet<String>();
    }

    private final Map<Integer, BookList> lists = new LinkedHashMap<Integer, BookList>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
    private final Map<String, Book> books = new LinkedHashMap<String, Book>();
    private final Map<String, List<String>> cloudShelves = new LinkedHashMap<String, List<String>>();
    private final Map<String, Map<String, JSONObject>> reserves = new LinkedHashMap<String, Map<String, JSONObject>>();
    private final Map<String, Map<String, NoteBook>> notes = new LinkedHashMap<String, Map<String, NoteBook>>();
    private int nextId = 1;

    @Override
    public void register() {
        LocalServer.register("/cloud/books/add", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return addCloudBook(r);
            }
        });
        LocalServer.register("/cloud/books", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return cloudBooks(r);
            }
        });
        LocalServer.register("/cloud/books/file", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return bookFile(r);
            }
        });
        LocalServer.register("/cloud/delete", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return deleteFromCloud(r);
            }
        });
        LocalServer.register("/cloud/reserve", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return reserve(r);
            }
        });
        LocalServer.register("/cloud/reserves", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return listReserves(r);
            }
        });
        LocalServer.register("/cloud/notes/add", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return addNote(r);
            }
        });
        LocalServer.register("/cloud/notebooks", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return noteBooks(r);
            }
        });
        // the server keeps no marks of a comic, so a delete has nothing to remove
        LocalServer.register("/cloud/marks/delete", r -> ok(null));
        LocalServer.register("/booklist/share", this::sharePage);
        LocalServer.register("/cloud/notes/file", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return notesFile(r);
            }
        });
        LocalServer.register("/booklist/create", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return create(r);
            }
        });
        LocalServer.register("/booklist/addBooks", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return addBooks(r);
            }
        });
        LocalServer.register("/booklist/my", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return myLists(r, false);
            }
        });
        LocalServer.register("/booklist/collect", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return myLists(r, true);
            }
        });
        LocalServer.register("/booklist/deleteMy", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return deleteMy(r);
            }
        });
        LocalServer.register("/booklist/deleteCollect", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return deleteCollect(r);
            }
        });
        LocalServer.register("/booklist/channel", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return channel(r);
            }
        });
        LocalServer.register("/booklist/channelMore", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return channelMore(r);
            }
        });
        LocalServer.register("/booklist/searchTag", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return searchTags(r);
            }
        });
        LocalServer.register("/booklist/search", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return search(r);
            }
        });
        LocalServer.register("/booklist/suggest", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return suggest(r);
            }
        });
        LocalServer.register("/booklist/detail", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return detail(r);
            }
        });
        LocalServer.register("/booklist/books", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return listBooks(r);
            }
        });
        LocalServer.register("/booklist/update", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return update(r);
            }
        });
        LocalServer.register("/booklist/updateSwitch", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return updateSwitch(r);
            }
        });
        LocalServer.register("/booklist/deleteBook", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return deleteBook(r);
            }
        });
        LocalServer.register("/booklist/comments", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return listComments(r);
            }
        });
        LocalServer.register("/booklist/comment/add", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return addComment(r);
            }
        });
        LocalServer.register("/booklist/comment/like", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return likeComment(r);
            }
        });
        LocalServer.register("/booklist/comment/delete", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return deleteComment(r);
            }
        });
        LocalServer.register("/booklist/comment/detail", new LocalServer.Handler() {
            public LocalServer.Answer handle(LocalServer.Request r) throws Exception {
                return commentDetail(r);
            }
        });
    }

    // ---- the cloud shelf

    private LocalServer.Answer addCloudBook(LocalServer.Request r) throws JSONException {
        Book book = new Book();
        book.id = r.param("book_id", "");
        book.name = r.param("name", "");
        book.author = r.param("author", "");
        book.type = r.intParam("type", 0);
        book.content = r.param("content", "");
        if (book.id.isEmpty()) {
            return error(-1, "book_id");
        }
        books.put(book.id, book);
        List<String> shelf = shelf(r.param("user_name", ""));
        if (!shelf.contains(book.id)) {
            shelf.add(book.id);
        }
        return ok(null);
    }

    private LocalServer.Answer cloudBooks(LocalServer.Request r) throws JSONException {
        List<String> shelf = shelf(r.param("user_name", ""));
        int size = Math.max(1, r.intParam("size", 20));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray array = new JSONArray();
        for (String id : slice(shelf, (page - 1) * size, size)) {
            Book book = books.get(id);
            array.put(new JSONObject().put("book_id", id).put("name", book.name).put("author", book.author).put("type", book.type));
        }
        return ok(new JSONObject().put("page", page).put("total_page", (shelf.size() + size - 1) / size)
                .put("total", shelf.size()).put("books", array));
    }

    private LocalServer.Answer bookFile(LocalServer.Request r) {
        String id = r.param("book_id", "");
        Book book = books.get(id);
        if (book == null || !shelf(r.param("user_name", "")).contains(id)) {
            return LocalServer.Answer.notFound();
        }
        if (book.type == 0) {
            return new LocalServer.Answer(403, "text/plain; charset=utf-8", LocalServer.utf8("not bought"));
        }
        return new LocalServer.Answer(200, "application/octet-stream", LocalServer.utf8(book.content));
    }

    private LocalServer.Answer deleteFromCloud(LocalServer.Request r) throws JSONException {
        String user = r.param("user_name", "");
        String kind = r.param("kind", "shelf");
        for (String id : ids(r.param("ids"))) {
            if ("reserve".equals(kind)) {
                reservesOf(user).remove(id);
            } else if ("note".equals(kind)) {
                notesOf(user).remove(id);
            } else {
                shelf(user).remove(id);
            }
        }
        return ok(null);
    }

    private LocalServer.Answer reserve(LocalServer.Request r) throws JSONException {
        String id = r.param("book_id", "");
        if (id.isEmpty()) {
            return error(-1, "book_id");
        }
        reservesOf(r.param("user_name", "")).put(id, new JSONObject().put("book_id", id).put("name", r.param("name", ""))
                .put("author", r.param("author", "")).put("on_sale", "1".equals(r.param("on_sale", "0"))));
        return ok(null);
    }

    private LocalServer.Answer listReserves(LocalServer.Request r) throws JSONException {
        JSONArray array = new JSONArray();
        int onSale = 0;
        for (JSONObject book : reservesOf(r.param("user_name", "")).values()) {
            array.put(book);
            onSale += book.getBoolean("on_sale") ? 1 : 0;
        }
        return ok(new JSONObject().put("tip", onSale > 0 ? onSale + "本预约的书已上架" : "").put("books", array));
    }

    private LocalServer.Answer addNote(LocalServer.Request r) throws JSONException {
        String id = r.param("book_id", "");
        if (id.isEmpty()) {
            return error(-1, "book_id");
        }
        Map<String, NoteBook> mine = notesOf(r.param("user_name", ""));
        NoteBook book = mine.get(id);
        if (book == null) {
            book = new NoteBook();
            book.id = id;
            mine.put(id, book);
        }
        book.name = r.param("name", "");
        book.author = r.param("author", "");
        book.time = System.currentTimeMillis();
        book.notes.add(r.param("content", ""));
        return ok(null);
    }

    private LocalServer.Answer noteBooks(LocalServer.Request r) throws JSONException {
        List<NoteBook> mine = new ArrayList<NoteBook>(notesOf(r.param("user_name", "")).values());
        Collections.reverse(mine);
        JSONArray array = new JSONArray();
        for (NoteBook book : mine) {
            array.put(new JSONObject().put("book_id", book.id).put("name", book.name).put("author", book.author)
                    .put("count", book.notes.size()).put("update_time", book.time));
        }
        return ok(new JSONObject().put("books", array));
    }

    private LocalServer.Answer notesFile(LocalServer.Request r) {
        NoteBook book = notesOf(r.param("user_name", "")).get(r.param("book_id", ""));
        if (book == null) {
            return LocalServer.Answer.notFound();
        }
        StringBuilder text = new StringBuilder(book.name);
        for (String note : book.notes) {
            text.append("\n\n").append(note);
        }
        return new LocalServer.Answer(200, "text/plain; charset=utf-8", LocalServer.utf8(text.toString()));
    }

    // ---- lists

    private LocalServer.Answer create(LocalServer.Request r) throws JSONException {
        String user = r.param("user_name", "");
        String name = r.param("name", "").trim();
        if (name.isEmpty()) {
            return error(CODE_NAME_EMPTY, "书单名称不能为空");
        }
        if (nameTaken(user, name, 0)) {
            return error(CODE_NAME_TAKEN, "书单名称已存在");
        }
        BookList list = new BookList();
        list.id = nextId++;
        list.owner = user;
        list.type = r.intParam("type", 1);
        list.name = name;
        list.description = r.param("description", "");
        list.createTime = now();
        list.updateTime = list.createTime;
        for (String id : ids(r.param("book_ids"))) {
            if (!list.bookIds.contains(id) && list.bookIds.size() < MAX_BOOKS) {
                list.bookIds.add(id);
            }
        }
        lists.put(list.id, list);
        return ok(new JSONObject().put("id", list.id));
    }

    private LocalServer.Answer addBooks(LocalServer.Request r) throws JSONException {
        BookList list = ownList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        List<String> adding = new ArrayList<String>();
        for (String id : ids(r.param("book_ids"))) {
            if (!list.bookIds.contains(id) && !adding.contains(id)) {
                adding.add(id);
            }
        }
        if (list.bookIds.size() + adding.size() > MAX_BOOKS) {
            return error(CODE_TOO_MANY_BOOKS, "书单最多" + MAX_BOOKS + "本书");
        }
        list.bookIds.addAll(adding);
        list.updateTime = now();
        return ok(null);
    }

    private LocalServer.Answer myLists(LocalServer.Request r, boolean collected) throws JSONException {
        String user = r.param("user_name", "");
        List<BookList> found = new ArrayList<BookList>();
        for (BookList list : newestFirst()) {
            if (collected ? list.favUsers.contains(user) : user.equals(list.owner)) {
                found.add(list);
            }
        }
        JSONArray array = new JSONArray();
        for (BookList list : slice(found, r.intParam("start", 1) - 1, r.intParam("size", 10))) {
            array.put(listJson(list).put("create_by", list.owner).put("favorite_time", list.updateTime));
        }
        return ok(new JSONObject().put("total", found.size()).put("book_lists", array));
    }

    private LocalServer.Answer deleteMy(LocalServer.Request r) throws JSONException {
        BookList list = ownList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        lists.remove(list.id);
        for (Comment comment : new ArrayList<Comment>(comments.values())) {
            if (comment.listId == list.id) {
                comments.remove(comment.id);
            }
        }
        return ok(null);
    }

    private LocalServer.Answer deleteCollect(LocalServer.Request r) throws JSONException {
        BookList list = lists.get(r.intParam("booklist_id", 0));
        if (list == null || !list.favUsers.remove(r.param("user_name", ""))) {
            return error(CODE_NO_LIST, "没有收藏这个书单");
        }
        return ok(null);
    }

    // ---- the channel and its search

    private LocalServer.Answer channel(LocalServer.Request r) throws JSONException {
        List<BookList> shown = publicLists(null);
        int size = Math.min(CHANNEL_SECTION_SIZE, shown.size());
        JSONArray sections = new JSONArray();
        if (!shown.isEmpty()) {
            sections.put(new JSONObject().put("id", CHANNEL_SECTION_ID).put("class_name", CHANNEL_SECTION_NAME)
                    .put("size", size).put("has_more", shown.size() > size ? "yes" : "no")
                    .put("booklist_info", page(shown, 0, size)));
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "OK").put("body", sections));
    }

    private LocalServer.Answer channelMore(LocalServer.Request r) throws JSONException {
        List<BookList> shown = publicLists(r.param("tag"));
        return ok(new JSONObject().put("booklist_info",
                page(shown, r.intParam("start", 1) - 1, r.intParam("size", CHANNEL_SECTION_SIZE))));
    }

    private LocalServer.Answer searchTags(LocalServer.Request r) throws JSONException {
        Set<String> tags = new LinkedHashSet<String>();
        for (BookList list : publicLists(null)) {
            tags.addAll(list.tags);
        }
        JSONArray groups = new JSONArray();
        if (!tags.isEmpty()) {
            groups.put(new JSONObject().put("name", "标签").put("values", new JSONArray(tags)));
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "OK").put("body", groups));
    }

    private LocalServer.Answer search(LocalServer.Request r) throws JSONException {
        String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<BookList> found = new ArrayList<BookList>();
        if (!keyword.isEmpty()) {
            for (BookList list : publicLists(null)) {
                if (list.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(list);
                }
            }
        }
        int size = Math.max(1, r.intParam("size", 20));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray array = new JSONArray();
        for (BookList list : slice(found, (page - 1) * size, size)) {
            array.put(listJson(list).put("tags", join(list.tags)));
        }
        return ok(new JSONObject().put("total", found.size()).put("page", page)
                .put("page_count", (found.size() + size - 1) / size).put("book_lists", array));
    }

    private LocalServer.Answer suggest(LocalServer.Request r) throws JSONException {
        String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        JSONArray words = new JSONArray();
        for (BookList list : publicLists(null)) {
            if (!keyword.isEmpty() && list.name.toLowerCase(Locale.ROOT).contains(keyword) && words.length() < 10) {
                words.put(new JSONObject().put("name", list.name).put("type", 0));
            }
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "OK").put("body", words));
    }

    // ---- a list's detail

    private LocalServer.Answer detail(LocalServer.Request r) throws JSONException {
        BookList list = visibleList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        int size = Math.max(1, r.intParam("size", 20));
        JSONObject body = listJson(list);
        body.put("total", list.bookIds.size()).put("status", "").put("can_add", list.canAdd)
                .put("user_name", list.owner).put("update_time", list.updateTime)
                .put("tags", new JSONArray(list.tags)).put("books", booksJson(list, slice(list.bookIds, 0, size)));
        List<String> added = addedThroughComments(list);
        body.put("addition_books", new JSONObject().put("total", added.size()).put("addition_books", booksJson(list, added)));
        return ok(body);
    }

    private LocalServer.Answer sharePage(LocalServer.Request r) throws Exception {
        BookList list = lists.get(r.intParam("id", 0));
        if (list == null || !"public".equals(list.isPublic)) {
            return StorePart.page("书单", "<p>书单不存在</p>");
        }
        StringBuilder page = new StringBuilder("<p>").append(StorePart.text(list.description)).append("</p>");
        for (String id : list.bookIds) {
            Book book = books.get(id);
            page.append("<p>").append(StorePart.text(book == null ? id : book.name + " " + book.author)).append("</p>");
        }
        return StorePart.page(list.name, page.toString());
    }

    private LocalServer.Answer listBooks(LocalServer.Request r) throws JSONException {
        BookList list = visibleList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        int size = Math.max(1, r.intParam("size", 20));
        int page = Math.max(1, r.intParam("page", 1));
        // This request's answer says success with an empty "msg".
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "")
                .put("body", booksJson(list, slice(list.bookIds, (page - 1) * size, size))));
    }

    private LocalServer.Answer update(LocalServer.Request r) throws JSONException {
        BookList list = ownList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        String name = r.param("name");
        if (name != null) {
            name = name.trim();
            if (name.isEmpty()) {
                return error(CODE_NAME_EMPTY, "书单名称不能为空");
            }
            if (nameTaken(list.owner, name, list.id)) {
                return error(CODE_NAME_TAKEN, "书单名称已存在");
            }
            list.name = name;
        }
        String description = r.param("description");
        if (description != null) {
            list.description = description;
        }
        JSONArray intros = new JSONArray(r.param("book_intros", "[]"));
        for (int i = 0; i < intros.length(); i++) {
            JSONObject intro = intros.getJSONObject(i);
            if (list.bookIds.contains(intro.optString("book_id"))) {
                list.intros.put(intro.optString("book_id"), intro.optString("description"));
            }
        }
        list.updateTime = now();
        return ok(null);
    }

    private LocalServer.Answer updateSwitch(LocalServer.Request r) throws JSONException {
        BookList list = ownList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        list.canAdd = "yes".equalsIgnoreCase(r.param("can_add", list.canAdd)) ? "yes" : "no";
        list.isPublic = "private".equalsIgnoreCase(r.param("is_public", list.isPublic)) ? "private" : "public";
        return ok(null);
    }

    private LocalServer.Answer deleteBook(LocalServer.Request r) throws JSONException {
        BookList list = ownList(r);
        String bookId = r.param("book_id", "");
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        boolean removed = list.bookIds.remove(bookId);
        for (Comment comment : comments.values()) {
            if (comment.listId == list.id && bookId.equals(comment.bookId)) {
                comment.bookId = null;
                removed = true;
            }
        }
        return removed ? ok(null) : error(-1, "书单里没有这本书");
    }

    // ---- comments

    private LocalServer.Answer listComments(LocalServer.Request r) throws JSONException {
        BookList list = visibleList(r);
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        List<Comment> top = new ArrayList<Comment>();
        for (Comment comment : comments.values()) {
            if (comment.listId == list.id && comment.parent == 0) {
                top.add(0, comment);
            }
        }
        int size = Math.max(1, r.intParam("size", 20));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray array = new JSONArray();
        for (Comment comment : slice(top, (page - 1) * size, size)) {
            array.put(commentJson(comment, r.param("user_name", "")));
        }
        return ok(new JSONObject().put("count", top.size()).put("list", array));
    }

    private LocalServer.Answer addComment(LocalServer.Request r) throws JSONException {
        BookList list = visibleList(r);
        String content = r.param("content", "").trim();
        if (list == null) {
            return error(CODE_NO_LIST, "书单不存在");
        }
        if (content.isEmpty()) {
            return error(CODE_EMPTY_COMMENT, "评论内容不能为空");
        }
        int parent = 0;
        try {
            parent = Integer.parseInt(r.param("parent", "0"));
        } catch (NumberFormatException e) {
            parent = 0;
        }
        if (parent != 0 && !comments.containsKey(parent)) {
            return error(CODE_NO_COMMENT, "评论不存在");
        }
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.listId = list.id;
        comment.parent = parent;
        comment.user = r.param("user_name", "");
        comment.content = content;
        String bookId = r.param("book_id", "");
        comment.bookId = "yes".equals(list.canAdd) && !bookId.isEmpty() ? bookId : null;
        comment.time = now();
        comments.put(comment.id, comment);
        return ok(commentJson(comment, comment.user));
    }

    private LocalServer.Answer likeComment(LocalServer.Request r) throws JSONException {
        Comment comment = comments.get(r.intParam("cmnt_id", 0));
        if (comment == null) {
            return error(CODE_NO_COMMENT, "评论不存在");
        }
        if (!comment.likeUsers.add(r.param("user_name", ""))) {
            return error(CODE_LIKED, "已经赞过了");
        }
        return ok(null);
    }

    private LocalServer.Answer deleteComment(LocalServer.Request r) throws JSONException {
        Comment comment = comments.get(r.intParam("cmnt_id", 0));
        if (comment == null || !comment.user.equals(r.param("user_name", ""))) {
            return error(CODE_NO_COMMENT, "评论不存在");
        }
        for (Comment reply : descendants(comment)) {
            comments.remove(reply.id);
        }
        comments.remove(comment.id);
        return ok(null);
    }

    private LocalServer.Answer commentDetail(LocalServer.Request r) throws JSONException {
        Comment comment = comments.get(r.intParam("cmnt_id", 0));
        String user = r.param("user_name", "");
        JSONObject body = new JSONObject();
        JSONArray rows = new JSONArray();
        if (comment == null) {
            return ok(body.put("cmnt", new JSONObject()).put("reply_list", rows));
        }
        BookList list = lists.get(comment.listId);
        JSONArray added = new JSONArray();
        if (comment.bookId != null && list != null) {
            added = booksJson(list, Collections.singletonList(comment.bookId));
        }
        body.put("cmnt", commentJson(comment, user).put("addition_books", added));
        int page = Math.max(1, r.intParam("page", 1));
        for (Comment reply : slice(replies(comment), (page - 1) * 20, 20)) {
            JSONArray under = new JSONArray();
            List<Comment> below = descendants(reply);
            for (Comment child : below) {
                under.put(commentJson(child, user));
            }
            rows.put(commentJson(reply, user).put("reply", below.size()).put("reply_list", under));
        }
        return ok(body.put("reply_list", rows));
    }

    // ---- helpers

    private JSONObject listJson(BookList list) throws JSONException {
        int commentCount = 0;
        for (Comment comment : comments.values()) {
            if (comment.listId == list.id && comment.parent == 0) {
                commentCount++;
            }
        }
        return new JSONObject().put("id", String.valueOf(list.id)).put("name", list.name)
                .put("description", list.description).put("count", list.bookIds.size())
                .put("comment_num", commentCount).put("like", list.likeUsers.size())
                .put("fav_num", list.favUsers.size()).put("user_nick", list.owner).put("user_level", 1)
                .put("cover", "").put("type", String.valueOf(list.type)).put("is_public", list.isPublic)
                .put("create_time", list.createTime).put("update_time", list.updateTime)
                .put("tags", new JSONArray(list.tags));
    }

    private JSONObject page(List<BookList> shown, int from, int size) throws JSONException {
        JSONArray array = new JSONArray();
        for (BookList list : slice(shown, from, size)) {
            array.put(listJson(list));
        }
        return new JSONObject().put("total", shown.size()).put("book_lists", array);
    }

    private JSONArray booksJson(BookList list, List<String> ids) throws JSONException {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            Book book = books.get(id);
            String intro = list.intros.get(id);
            array.put(new JSONObject().put("book_id", id).put("name", book == null ? id : book.name)
                    .put("author", book == null ? "" : book.author).put("cover", "")
                    .put("description", intro == null ? "" : intro).put("like", 0));
        }
        return array;
    }

    private JSONObject commentJson(Comment comment, String user) throws JSONException {
        return new JSONObject().put("id", String.valueOf(comment.id)).put("content", comment.content)
                .put("time", comment.time).put("avatar", "").put("avatarFrame", "")
                .put("user_nick", comment.user).put("user_name", comment.user)
                .put("parent", comment.parent == 0 ? "" : String.valueOf(comment.parent))
                .put("reply", replies(comment).size()).put("agree", comment.likeUsers.size());
    }

    private List<Comment> replies(Comment comment) {
        List<Comment> direct = new ArrayList<Comment>();
        for (Comment reply : comments.values()) {
            if (reply.parent == comment.id) {
                direct.add(reply);
            }
        }
        return direct;
    }

    private List<Comment> descendants(Comment comment) {
        List<Comment> all = new ArrayList<Comment>();
        for (Comment reply : replies(comment)) {
            all.add(reply);
            all.addAll(descendants(reply));
        }
        return all;
    }

    private List<String> addedThroughComments(BookList list) {
        List<String> added = new ArrayList<String>();
        for (Comment comment : comments.values()) {
            if (comment.listId == list.id && comment.bookId != null && !list.bookIds.contains(comment.bookId)
                    && !added.contains(comment.bookId)) {
                added.add(comment.bookId);
            }
        }
        return added;
    }

    private List<BookList> newestFirst() {
        List<BookList> all = new ArrayList<BookList>(lists.values());
        Collections.reverse(all);
        return all;
    }

    private List<BookList> publicLists(String tag) {
        List<BookList> shown = new ArrayList<BookList>();
        for (BookList list : newestFirst()) {
            if ("public".equals(list.isPublic) && list.type == 1 && (tag == null || list.tags.contains(tag))) {
                shown.add(list);
            }
        }
        return shown;
    }

    private BookList visibleList(LocalServer.Request r) {
        BookList list = lists.get(r.intParam("booklist_id", 0));
        if (list == null || (!"public".equals(list.isPublic) && !list.owner.equals(r.param("user_name", "")))) {
            return null;
        }
        return list;
    }

    private BookList ownList(LocalServer.Request r) {
        BookList list = lists.get(r.intParam("booklist_id", 0));
        return list != null && list.owner.equals(r.param("user_name", "")) ? list : null;
    }

    private boolean nameTaken(String user, String name, int except) {
        for (BookList list : lists.values()) {
            if (list.id != except && list.owner.equals(user) && list.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private List<String> shelf(String user) {
        List<String> shelf = cloudShelves.get(user);
        if (shelf == null) {
            shelf = new ArrayList<String>();
            cloudShelves.put(user, shelf);
        }
        return shelf;
    }

    private Map<String, JSONObject> reservesOf(String user) {
        if (!reserves.containsKey(user)) {
            reserves.put(user, new LinkedHashMap<String, JSONObject>());
        }
        return reserves.get(user);
    }

    private Map<String, NoteBook> notesOf(String user) {
        if (!notes.containsKey(user)) {
            notes.put(user, new LinkedHashMap<String, NoteBook>());
        }
        return notes.get(user);
    }

    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static <T> List<T> slice(List<T> all, int from, int size) {
        int start = Math.max(0, Math.min(from, all.size()));
        return all.subList(start, Math.max(start, Math.min(all.size(), start + Math.max(0, size))));
    }

    private static String join(List<String> words) {
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            text.append(text.length() > 0 ? "、" : "").append(word);
        }
        return text.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private static LocalServer.Answer ok(JSONObject body) throws JSONException {
        JSONObject json = new JSONObject().put("code", 0).put("msg", "OK");
        if (body != null) {
            json.put("body", body);
        }
        return LocalServer.Answer.json(json);
    }

    private static LocalServer.Answer error(int code, String msg) throws JSONException {
        return LocalServer.Answer.json(new JSONObject().put("code", code).put("msg", msg));
    }
}
