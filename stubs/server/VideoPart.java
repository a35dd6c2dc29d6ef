// Stands in for the app's servers: the short plays' requests (the content store's tabs and pages,
// a play's episodes and the play after it, following and liking, the day's watch record, the
// watch-time task), answered from the catalogue the part is given and what it was sent.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoPart implements Part {

    public static final String NAV = "/bookstore/local/visual/standard/nav/v2";
    public static final String CHANNEL = "/bookstore/local/visual/channel/list/v2";
    public static final String EPISODES = "/bookstore/short_play/v1/episode_list/for_dj";
    public static final String NEXT_PLAY = "/bookstore/recommend/short_play/episode_list/for_dj";
    public static final String COLLECT_ADD = "/bookstore/short_play/collect/add";
    public static final String COLLECT_REMOVE = "/bookstore/short_play/collect/remove";
    public static final String LIKE_ADD = "/bookstore/short_play/like/add";
    public static final String LIKE_REMOVE = "/bookstore/short_play/like/remove";
    public static final String PLAY_RECORD = "/bookstore/short_play/play_record";
    public static final String READ_TASK = "/welfare/read_task";

    private static final int SECTIONS_PER_PAGE = 2;

    private static volatile VideoPart sCurrent;

    private final Map<Integer, JSONObject> plays = new LinkedHashMap<>();
    private final Map<String, String> channels = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> sections = new LinkedHashMap<>();
    private final Set<Integer> collected = new HashSet<>();
    private final Set<String> liked = new HashSet<>();

    public static VideoPart current() {
        return sCurrent;
    }

    public synchronized void addPlay(int id, String name, int episodes) throws Exception {
        plays.put(id, new JSONObject().put("id", id).put("name", name).put("episodes", episodes));
    }

    public synchronized void addChannel(String key, String name) {
        channels.put(key, name);
        sections.put(key, new ArrayList<JSONObject>());
    }

    public synchronized void addSection(String key, String title, String style, int... playIds) throws Exception {
        JSONArray list = new JSONArray();
        for (int id : playIds) {
            list.put(id);
        }
        sections.get(key).add(new JSONObject().put("title", title).put("style", style).put("plays", list));
    }

    public synchronized boolean hasChannels() {
        return !channels.isEmpty();
    }

    public synchronized boolean isCollected(int playId) {
        return collected.contains(playId);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(NAV, request -> nav());
        LocalServer.register(CHANNEL, this::channel);
        LocalServer.register(EPISODES, request -> episodes(request.intParam("play_id", 0), request));
        LocalServer.register(NEXT_PLAY, this::nextPlay);
        LocalServer.register(COLLECT_ADD, request -> mark(collected, request.intParam("play_id", 0), true));
        LocalServer.register(COLLECT_REMOVE, request -> mark(collected, request.intParam("play_id", 0), false));
        LocalServer.register(LIKE_ADD, request -> like(request, true));
        LocalServer.register(LIKE_REMOVE, request -> like(request, false));
        LocalServer.register(PLAY_RECORD, this::record);
        LocalServer.register(READ_TASK, request -> ok(new JSONObject().put("target", 60).put("finished", false)));
    }

    private static LocalServer.Answer ok(Object body) throws Exception {
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "").put("body", body));
    }

    private synchronized LocalServer.Answer nav() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> channel : channels.entrySet()) {
            list.put(new JSONObject().put("channel_id", channel.getKey()).put("name", channel.getValue())
                    .put("type", "short_play").put("icon", "").put("url", ""));
        }
        return ok(new JSONObject().put("channel_list", list));
    }

    private synchronized LocalServer.Answer channel(LocalServer.Request request) throws Exception {
        List<JSONObject> all = sections.get(request.param("key", ""));
        if (all == null) {
            return LocalServer.Answer.json(new JSONObject().put("code", 404).put("msg", "no such channel"));
        }
        int page = Math.max(request.intParam("page", 1), 1);
        int from = (page - 1) * SECTIONS_PER_PAGE;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(from + SECTIONS_PER_PAGE, all.size()); i++) {
            JSONObject section = all.get(i);
            JSONArray series = new JSONArray();
            JSONArray ids = section.getJSONArray("plays");
            for (int j = 0; j < ids.length(); j++) {
                series.put(series(ids.getInt(j)));
            }
            list.put(new JSONObject().put("section_id", request.param("key") + "_" + i).put("title", section.getString("title"))
                    .put("style", section.getString("style")).put("index", i).put("series_list", series));
        }
        boolean hasMore = from + SECTIONS_PER_PAGE < all.size();
        return ok(new JSONObject().put("list", list).put("page_info",
                new JSONObject().put("has_more", hasMore).put("start_cursor", 0).put("current_cursor", from + list.length())));
    }

    private JSONObject series(int id) throws Exception {
        JSONObject play = plays.get(id);
        int episodes = play == null ? 0 : play.getInt("episodes");
        return new JSONObject().put("id", id).put("name", play == null ? "" : play.getString("name"))
                .put("episode_count", episodes).put("update_count", episodes).put("cover", "").put("status", 1)
                .put("description", "").put("category", "短剧").put("tag", "").put("score", "")
                .put("play_count", 0).put("collect_count", collected.contains(id) ? 1 : 0)
                .put("collected", collected.contains(id)).put("finished", true).put("extra", "");
    }

    private synchronized LocalServer.Answer episodes(int playId, LocalServer.Request request) throws Exception {
        JSONObject play = plays.get(playId);
        if (play == null) {
            return LocalServer.Answer.json(new JSONObject().put("code", 404).put("msg", "no such play"));
        }
        int total = play.getInt("episodes");
        int start = Math.max(request.intParam("start_id", 1), 1);
        int end = Math.min(request.intParam("end_id", total), total);
        JSONArray list = new JSONArray();
        for (int order = start; order <= end; order++) {
            int episodeId = playId * 1000 + order;
            boolean like = liked.contains(playId + ":" + episodeId);
            list.put(new JSONObject().put("id", episodeId).put("order", order).put("cover", "")
                    .put("play_url", LocalServer.baseUrl() + "/short_play/video?eid=" + episodeId).put("duration", 60000)
                    .put("favor", new JSONObject().put("status", like).put("count", like ? 1 : 0))
                    .put("collected", collected.contains(playId)));
        }
        return ok(new JSONObject().put("id", playId).put("name", play.getString("name")).put("complete_status", 1).put("cover", "")
                .put("episode_list", list).put("current_count", total).put("target_count", total)
                .put("collect", new JSONObject().put("status", collected.contains(playId)).put("count", collected.contains(playId) ? 1 : 0)));
    }

    private synchronized LocalServer.Answer nextPlay(LocalServer.Request request) throws Exception {
        int last = request.intParam("play_id", 0);
        boolean found = false;
        for (Integer id : plays.keySet()) {
            if (found) {
                return episodes(id, request);
            }
            found = id == last;
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "没有更多短剧"));
    }

    private synchronized LocalServer.Answer mark(Set<Integer> set, int playId, boolean add) throws Exception {
        if (add) {
            set.add(playId);
        } else {
            set.remove(playId);
        }
        return ok("");
    }

    private synchronized LocalServer.Answer like(LocalServer.Request request, boolean add) throws Exception {
        String key = request.param("play_id", "") + ":" + request.param("episode_id", "");
        if (add) {
            liked.add(key);
        } else {
            liked.remove(key);
        }
        return ok("");
    }

    private synchronized LocalServer.Answer record(LocalServer.Request request) throws Exception {
        return ok("");
    }
}
