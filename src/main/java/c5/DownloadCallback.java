/*
 * Receives ChapterLoader's action code, parsed chapters and message on the main thread.
 */
package c5;

import com.torbedor.iReader.cartoon.ParserPaints;

public interface DownloadCallback {
    void onResult(int action, ParserPaints paints, String msg);
}
