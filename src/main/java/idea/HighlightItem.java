package idea;

/**
 * 想法列表里的一条：自己的划线想法，或别人的想法
 */
public abstract class HighlightItem {

    public boolean isAuthor;
    public int level;
    public int likeNum;
    public boolean liked;
    public String userVipStatus;

    public abstract long getId();

    /**
     * 所在段落的分组号
     */
    public abstract double getGroupId();

    public abstract String getUnique();

    public abstract String getSummary();

    public abstract String getRemark();

    public CharSequence getRemarkFormat() {
        return null;
    }

    public abstract boolean isPrivate();

    public boolean isPercent() {
        return false;
    }

    public boolean isOrthersIdea() {
        return false;
    }

    public String getCycleId() {
        return null;
    }

    public String getTopicId() {
        return null;
    }

    public String getNickName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserAvatarUrl() {
        return null;
    }
}
