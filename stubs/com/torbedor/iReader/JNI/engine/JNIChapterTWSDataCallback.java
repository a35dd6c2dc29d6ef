// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the engine asks it for a chapter's text/audio alignment (read-along) while laying the chapter out.
package com.torbedor.iReader.JNI.engine;

import java.util.List;

public interface JNIChapterTWSDataCallback {

    List<JNITwsJsonData> getChapterTWSData(int chapterIndex);
}
