/*
 * Groups three data holders with public fields and no logic. One holds book, chapter and voice
 * names plus two flags. Another holds a title and a list of entries, each with an id, a name and a
 * cover.
 */
package com.torbedor.iReader.read.Tts.bean;

import java.util.List;

public class TTSPlayPage {

    public static class VoicePlay {
        public String bookName;
        public String chapterName;
        public String voiceName;
        public boolean isForbidTTS;
        public boolean isInBookShelf;
    }

    public static class RecommendBean {
        public String title;
        public List<RecommendItemBean> books;
    }

    public static class RecommendItemBean {
        public String id;
        public String name;
        public String cover;
    }
}
