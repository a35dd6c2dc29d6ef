// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// where an audio book's paragraph plays (the reader hands these to the engine).
package com.torbedor.iReader.JNI.engine;

import java.util.List;

public class JNITwsJsonData {

    public int audioBid;
    public int audioChapId;
    public int startTime;
    public int endTime;
    public int paraId;
    public int paraIndex;
    public List<JNITwsSentenceData> sentence_node_list;
}
