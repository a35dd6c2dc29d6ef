// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a highlight (an underlined or coloured passage, with or without an idea) as the engine draws it
// and the highlight table keeps it.
package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public class BookHighLight extends LocalIdeaBean {

    /** A passage that is only marked. */
    public static final int TYPE_MARK = 0;
    /** A passage with an idea written to it. */
    public static final int TYPE_IDEA = 1;

    /**
     * Where the idea of the highlight stands in the book, for sharing it.
     */
    public static class IdeaInfo {
        /** 1 private, 2 public */
        public int noteType = 1;
        /** The chapter, counted from 1; 0 until the idea is placed. */
        public int chapterId;
        public String chapterName;
        public int paragraphId;
        public int paragraphOffset;
        public long notesId;
    }

    public int color;
    /** Set on a highlight that stands where one with an idea already stood. */
    public boolean hasRemark;
    public IdeaInfo mIdea = new IdeaInfo();

    public int getType() {
        return TextUtils.isEmpty(remark) ? TYPE_MARK : TYPE_IDEA;
    }

    @Override
    public double getGroupId() {
        return mIdea == null ? -1 : mIdea.paragraphId;
    }

    @Override
    public boolean isPrivate() {
        return mIdea == null || mIdea.noteType != 2;
    }
}
