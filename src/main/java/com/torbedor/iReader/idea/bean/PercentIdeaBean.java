/*
 * Note anchored to a chapter percentage; that percent doubles as its group id, and isPercent
 * always answers true.
 */
package com.torbedor.iReader.idea.bean;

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
