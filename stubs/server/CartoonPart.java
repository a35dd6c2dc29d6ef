// Stands in for the app's servers: the comics' requests (a comic's contents, a chapter's pages,
// the page pictures, buying a chapter or a batch of them, the danmu of a page), answered from the
// comics the part is given and what it was sent. Buying answers unpaid.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CartoonPart implements Part {

    public static final String CHAPTERS = "/cartoon/chapters";
    public static final String CHAPTER = "/cartoon/chapter";
    public static final String PAGE = "/cartoon/page";
    public static final String ORDER = "/cartoon/order";
    public static final String DANMU = "/cartoon/danmu";
    public static final String DANMU_PUBLISH = "/cartoon/danmu/publish";

    private static volatile CartoonPart sCurrent;

    private final Map<String, int[]> comics = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, List<String>> danmu = new HashMap<>();
    private final List<String> pages = new ArrayList<>();

    public static CartoonPart current() {
        return sCurrent;
    }

    public synchronized void addComic(String id, String name, int chapterCount, int pagesPerChapter, int feeFrom) {
        comics.put(id, new int[]{chapterCount, pagesPerChapter, feeFrom});
        names.put(id, name);
    }

    synchronized String nameOf(String id) {
        return names.get(id);
    }

    public synchronized List<String> pagesServed() {
        return new ArrayList<>(pages);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(CHAPTERS, this::chapters);
        LocalServer.register(CHAPTER, this::chapter);
        LocalServer.register(PAGE, this::page);
        LocalServer.register(ORDER, this::order);
        LocalServer.register(DANMU, this::danmu);
        LocalServer.register(DANMU_PUBLISH, this::publish);
        LocalServer.register("/order/cartoonBatch", request -> StorePart.payPage(request, "/order/cartoonBatch", "批量购买",
                "《" + names.getOrDefault(request.param("bid", ""), "") + "》第" + request.param("cid", "1") + "话起的章节"));
    }

    static LocalServer.Answer answer(int code, String msg, Object body) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (body != null) {
            json.put("body", body);
        }
        return LocalServer.Answer.json(json);
    }

    private boolean isFee(String id, int chapter) {
        int feeFrom = comics.get(id)[2];
        return feeFrom > 0 && chapter >= feeFrom;
    }

    private synchronized LocalServer.Answer chapters(LocalServer.Request request) throws Exception {
        String id = request.param("bid", "");
        int[] comic = comics.get(id);
        if (comic == null) {
            return answer(404, "no such comic", null);
        }
        JSONArray list = new JSONArray();
        for (int c = 1; c <= comic[0]; c++) {
            list.put(new JSONObject().put("id", c).put("name", "第" + c + "话").put("fee_type", isFee(id, c) ? 1 : 0)
                    .put("page_count", comic[1]));
        }
        return answer(0, "", new JSONObject().put("name", names.get(id)).put("chapters", list));
    }

    private synchronized LocalServer.Answer chapter(LocalServer.Request request) throws Exception {
        String id = request.param("bid", "");
        int chapter = request.intParam("cid", 0);
        int[] comic = comics.get(id);
        if (comic == null || chapter < 1 || chapter > comic[0]) {
            return answer(404, "no such chapter", null);
        }
        JSONObject body = new JSONObject().put("book_name", names.get(id)).put("chapter_name", "第" + chapter + "话")
                .put("read_type", 0).put("open_type", 0).put("line", false);
        JSONArray list = new JSONArray();
        if (isFee(id, chapter)) {
            body.put("fee_type", 1).put("pay", new JSONObject().put("free_for_guest", false).put("actions", new JSONArray()
                    .put(new JSONObject().put("type", "api_command")
                            .put("url", LocalServer.baseUrl() + ORDER + "?bid=" + id + "&cid=" + chapter))));
        } else {
            body.put("fee_type", 0);
            for (int p = 1; p <= comic[1]; p++) {
                List<String> comments = danmu.get(id + ":" + chapter + ":" + p);
                list.put(new JSONObject().put("url", LocalServer.baseUrl() + PAGE + "?bid=" + id + "&cid=" + chapter + "&pid=" + p)
                        .put("width", 60).put("height", 80).put("danmu_count", comments == null ? 0 : comments.size()));
            }
        }
        return answer(0, "", body.put("pages", list));
    }

    private synchronized LocalServer.Answer page(LocalServer.Request request) throws Exception {
        String id = request.param("bid", "");
        int chapter = request.intParam("cid", 0);
        int page = request.intParam("pid", 0);
        if (!comics.containsKey(id) || isFee(id, chapter)) {
            return LocalServer.Answer.notFound();
        }
        pages.add(id + ":" + chapter + ":" + page);
        int rgb = 0x336699 + chapter * 0x101010 + page * 0x050A0F;
        return new LocalServer.Answer(200, "image/png", png(60, 80, rgb & 0xFFFFFF));
    }

    private synchronized LocalServer.Answer order(LocalServer.Request request) throws Exception {
        return answer(4, "余额不足", null);
    }

    private synchronized LocalServer.Answer danmu(LocalServer.Request request) throws Exception {
        List<String> comments = danmu.get(request.param("bid", "") + ":" + request.param("cid", "") + ":" + request.param("pid", ""));
        JSONArray list = new JSONArray();
        if (comments != null) {
            for (String comment : comments) {
                list.put(new JSONObject().put("content", comment));
            }
        }
        return answer(0, "", new JSONObject().put("list", list));
    }

    private synchronized LocalServer.Answer publish(LocalServer.Request request) throws Exception {
        String content = request.param("content", "").trim();
        if (content.isEmpty()) {
            return answer(1, "empty", null);
        }
        String key = request.param("bid", "") + ":" + request.param("cid", "") + ":" + request.param("pid", "");
        if (!danmu.containsKey(key)) {
            danmu.put(key, new ArrayList<String>());
        }
        danmu.get(key).add(content);
        return answer(0, "", "");
    }

    static byte[] png(int width, int height, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24 & 0xFF);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }
}
