/*
 * Mutable record of chapter, paragraph, and start and end times.
 */
package v8;

public class ReadData {

    public int chapterId;
    public int paraId;
    public int paraIndex;
    public int startTime;
    public int endTime;
}
