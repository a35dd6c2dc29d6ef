package com.torbedor.iReader.read.Tts.bean;

import java.util.List;

/**
 * 听书播放页的数据：正在播的章节和发音，和下面推荐的书
 */
public class TTSPlayPage {

    public VoicePlay voicePlay;
    public RecommendBean recommend;

    public static class VoicePlay {
        public String bookName;
        public String chapterName;
        public String voiceName;
        /** 这本书不许朗读 */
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
