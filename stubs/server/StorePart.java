// Stands in for the app's servers: the book store's channel list (the library page's tabs),
// answered for the user who asks.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /store/channels answers the store's channels (id, name and the address of the channel's page
 * on this server), each page address carrying the user "usr" who asked; the short-play channel
 * (SHORTPLAY01) follows when VideoPart holds the content store's tabs.
 */
public class StorePart implements Part {

    public static final String CHANNELS = "/store/channels";
    private static final String[][] CHANNEL_LIST = {{"choice", "精选"}, {"male", "男生"}, {"female", "女生"}};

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
    }
}
