package com.torbedor.iReader.idea.bean;

import idea.HighlightItem;

/**
 * 本机保存的想法（划线或按进度记的想法）
 */
public class LocalIdeaBean extends HighlightItem {

    public long id;
    public long bookId;
    public String positionS;
    public String positionE;
    public String summary;
    public String remark;
    public String remarkSimpleFormat;
    /**
     * 最后修改的时间
     */
    public long style;
    public String unique;
    public String circle_id;
    /**
     * 1 仅自己可见，2 公开
     */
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
