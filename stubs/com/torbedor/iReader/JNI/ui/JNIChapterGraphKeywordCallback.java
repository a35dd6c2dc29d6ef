// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the callback through which the engine asks the reader for a chapter's graph keywords.
package com.torbedor.iReader.JNI.ui;

import java.util.List;

public interface JNIChapterGraphKeywordCallback {

    List<String> loadChapterGraphKeyword(int chapIdx);
}
