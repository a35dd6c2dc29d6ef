// Stand-in for the video player kit's media source (com.bytedance.playerkit.player.source): what a
// player plays (id, address, cache key, cover and extras).
package com.bytedance.playerkit.player.source;

import java.util.HashMap;
import java.util.Map;

public class MediaSource {

    private final String mMediaId;
    private final String mUrl;
    private final String mCacheKey;
    private String mCoverUrl;
    private final Map<String, Object> mExtras = new HashMap<>();

    private MediaSource(String mediaId, String url, String cacheKey) {
        mMediaId = mediaId;
        mUrl = url;
        mCacheKey = cacheKey;
    }

    public static MediaSource createUrlSource(String mediaId, String url, String cacheKey) {
        return new MediaSource(mediaId, url, cacheKey);
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getUrl() {
        return mUrl;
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
