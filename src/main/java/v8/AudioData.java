/*
 * Timing record for one audio paragraph, filled from one JSON item by DataLoader.parseAudio.
 */
package v8;

import java.util.List;

public class AudioData {

    public String bookIdText;
    public int chapterId;
    public String paraId;
    public int paraIndex;
    public int startTime;
    public int endTime;
    /**
     * Each entry is a two-value pair taken from one sentences node.
     */
    public List<Integer[]> sentences;
}
