/*
 * Base type for one highlight or note in the idea lists. Subclasses must supply the id, group id,
 * unique key, summary, remark and privacy flag. Every other getter returns null or false until a
 * subclass overrides it. The public fields hold author, level, like and VIP data that callers set
 * directly.
 */
package idea;

public abstract class HighlightItem {

    public boolean isAuthor;
    public int level;
    public int likeNum;
    public boolean liked;
    public String userVipStatus;

    public abstract long getId();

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
