package com.torbedor.iReader.knowledge.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The knowledge page of a book's keyword, opened from the reader.
 */
public class ActivityKnowledge extends ActivityBase {
}
