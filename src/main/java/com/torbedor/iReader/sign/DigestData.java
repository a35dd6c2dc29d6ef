/*
 * A Serializable holder for a digest id and its text, plus optional shelf recommendation details:
 * a URL, or a room id and streamer id. All fields are public and stay null until set.
 */
package com.torbedor.iReader.sign;

import java.io.Serializable;

public class DigestData implements Serializable {

    public static class BookShelfRecInfo implements Serializable {
        public String url;
    }

    public static class BookShelfRecStreamer implements Serializable {
        public String roomId;
        public String streamerId;
    }

    public String mID;
    public String mDigest;
    public BookShelfRecInfo mBookShelfRecInfo;
    public BookShelfRecStreamer mBookShelfRecStreamer;
}
