// Stand-in for the video player kit's media source (com.bytedance.playerkit.player.source): what a
// player plays (id and cover).
package com.bytedance.playerkit.player.source;


public class MediaSource {

    private final String mMediaId;
    private String mCoverUrl;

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
    }
}
