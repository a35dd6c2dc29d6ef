// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a page that the reader inserts at a chapter's end.
package com.torbedor.iReader.JNI.ui;

public class JNIChapterPatchItem {
}
