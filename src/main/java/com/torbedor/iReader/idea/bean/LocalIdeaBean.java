/*
 * Locally stored note tied to a book and a start and end position, exposed through HighlightItem's
 * getters. getGroupId returns a fixed -1, which the percent subclass replaces, and isPrivate is
 * true for every noteType except 2, including the default 1.
 */
package com.torbedor.iReader.idea.bean;

import idea.HighlightItem;

public class LocalIdeaBean extends HighlightItem {

    public long id;
    public long bookId;
    public String positionS;
    public String positionE;
    public String summary;
    public String remark;
    public String remarkSimpleFormat;
    public long style;
    public String unique;
    public String circle_id;
    public int noteType = 1;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public double getGroupId() {
        return -1;
    }

    @Override
    public String getUnique() {
        return unique;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public boolean isPrivate() {
        return noteType != 2;
    }
}
