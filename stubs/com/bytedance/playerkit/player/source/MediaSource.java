// Stand-in for the video player kit's media source (com.bytedance.playerkit.player.source): what a
// player plays (id, cover and extras).
package com.bytedance.playerkit.player.source;

import java.util.HashMap;
import java.util.Map;

public class MediaSource {

    private final String mMediaId;
    private String mCoverUrl;
    private final Map<String, Object> mExtras = new HashMap<>();

    private MediaSource(String mediaId) {
        mMediaId = mediaId;
    }

    public static MediaSource createUrlSource(String mediaId, String url, String cacheKey) {
        return new MediaSource(mediaId);
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }
}
