/*
 * Plain holder for one book's play information, filled from a server answer by
 * ChapterLoader.parse; the getters only return their fields.
 */
package sa;

public class BookPlayInfo {

    public String id;
    public String name;
    public String bookId;
    public String bookName;
    public String author;
    public String subtitle;
    public String coverUrl;
    public String playExtra;
    public int playIndex;
    public int mode;
    public String voiceId;
    public String voiceName;
    public int voiceType;
    /**
     * ChapterLoader.parse sets neither this field nor playExtra, so after parsing both keep their
     * defaults.
     */
    public boolean playing;
    public boolean playRecord;
    public boolean realVoice;
    public boolean aiVoice;
    public int tryPlay;

    public boolean isPlaying() {
        return playing;
    }

    public boolean hasPlayRecord() {
        return playRecord;
    }

    public boolean hasRealVoice() {
        return realVoice;
    }

    public boolean hasAiVoice() {
        return aiVoice;
    }

    public int getTryPlay() {
        return tryPlay;
    }
}
