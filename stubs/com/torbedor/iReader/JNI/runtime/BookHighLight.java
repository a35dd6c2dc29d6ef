// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// a highlight (an underlined or coloured passage, with or without an idea) as the engine draws it
// and the highlight table keeps it.
package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public class BookHighLight extends LocalIdeaBean {

    public static final int TYPE_MARK = 0;
    public static final int TYPE_IDEA = 1;

    // Where the idea of the highlight stands in the book, for sharing it.
    public static class IdeaInfo {
        public int noteType = 1;
        public int chapterId;
        public String chapterName;
        public int paragraphId;
        public int paragraphOffset;
        public long notesId;
    }

    public int color;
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
