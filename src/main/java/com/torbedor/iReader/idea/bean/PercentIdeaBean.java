package com.torbedor.iReader.idea.bean;

/**
 * An idea about a place of a chapter (a page), not about a selected text: where it is as the
 * chapter and the percent of the chapter, with the chapter's name.
 */
public class PercentIdeaBean extends LocalIdeaBean {

    public int chapterId;
    public String chapterName;
    public float percent;

    @Override
    public double getGroupId() {
        return percent;
    }

    @Override
    public boolean isPercent() {
        return true;
    }
}
