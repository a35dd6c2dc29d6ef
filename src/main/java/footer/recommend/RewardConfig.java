/*
 * Holds the incentive-draw configuration read through fastjson. The JSONField names map JSON keys
 * onto public fields of the outer class and of its nested ChapterActInfo, RegistryData,
 * ChapterGift and TagItem types. shouldShowTask combines the tag list with RegistryData to decide
 * whether a task is shown for a given chapter, given how many rewards have already been reached.
 */
package footer.recommend;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 激励抽奖活动 - 配置信息
 */
public class RewardConfig {

    @JSONField(name = "registryData")
    public RegistryData registryData;                  //激励活动配置
    @JSONField(name = "tag")
    public ArrayList<TagItem> tags;                    //底部推荐策略配置
    @JSONField(name = "chapterActInfo")
    public ChapterActInfo chapterActInfo;              //底部激励文案

    public ChapterActInfo getChapterActInfo() {
        return chapterActInfo;
    }

    public RegistryData getRegistryData() {
        return registryData;
    }

    public ArrayList<TagItem> getTags() {
        return tags;
    }

    /**
     * @param chapterId 章节id
     * @param count     已经达到的激励次数
     */
    public boolean shouldShowTask(int chapterId, int count) {
        //没有标签的直接过滤
        if (getTags() == null || getTags().size() == 0) {
            // A missing or empty tag list blocks the task before any frequency or interval check
            // runs.
            return false;
        }

        if (getRegistryData() != null) {
            // frequency caps the rewards per book. With frequency 2, counts 0 and 1 pass and count
            // 2 stops here. A frequency of 0 blocks every non-negative count.
            if (count >= getRegistryData().getFrequency()) {
                //当前次数已达到配置返回false,不展示
                return false;
            }
            //根据章节id和配置信息来判断，是否展示
            int interval = getRegistryData().getInterval();
            // An interval of 0 lets every chapter qualify, and it also keeps the modulo below from
            // dividing by zero.
            if (interval == 0) {
                return true;
            }
            // chapterId is treated as zero-based. With interval 3, chapterIds 2, 5 and 8 give 3, 6
            // and 9 and return true, while chapterId 3 gives 4 % 3 = 1 and returns false.
            return (chapterId + 1) % interval == 0;
        }
        // Without RegistryData, any config that has tags shows the task on every chapter, with no
        // count limit.
        return true;
    }

    public void setChapterActInfo(ChapterActInfo chapterActInfo) {
        this.chapterActInfo = chapterActInfo;
    }

    public void setRegistryData(RegistryData registryData) {
        this.registryData = registryData;
    }

    public void setTags(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    /**
     * 激励文案
     */
    public static class ChapterActInfo {
        @JSONField(name = "actId")
        public String actId; //活动ID
        @JSONField(name = "desc")
        public String desc; // 文案
        @JSONField(name = "canThisBookDraw")
        public boolean canThisBookDraw; // 本书是否可领取
        @JSONField(name = "canAllBookDraw")
        public boolean canAllBookDraw; // 全局是否可领取
        @JSONField(name = "readChapter")
        public int readChapter; // 章节
        @JSONField(name = "receivedChapter")
        public int receivedChapter; // 已经领取的章节
        /**
         * TaskDialogRunnable shows its dialog only when the stored config's chapterGifts list is
         * non-null and non-empty.
         */
        @JSONField(name = "chapterGifts")
        public ArrayList<ChapterGift> chapterGifts;
        @JSONField(name = "drawChapterList")//激励用户还未领取的抽奖章节
        public ArrayList<ChapterGift> drawChapterList;
        /**
         * Must be above zero for TaskDialogRunnable to show the dialog, which passes it on as
         * param_amount.
         */
        @JSONField(name = "drawAmount")
        public int drawAmount;  //激励用户可领取的金额

        @JSONField(name = "lastChapterId")
        public String lastChapterId; // chapter of the last claimed reward

        public String getLastChapterId() {
            return lastChapterId;
        }

        public String getActId() {
            return actId;
        }

        public ArrayList<ChapterGift> getChapterGifts() {
            return chapterGifts;
        }

        public String getDesc() {
            return desc;
        }

        public int getDrawAmount() {
            return drawAmount;
        }

        public ArrayList<ChapterGift> getDrawChapterList() {
            return drawChapterList;
        }

        public int getReadChapter() {
            return readChapter;
        }

        public int getReceivedChapter() {
            return receivedChapter;
        }

        public boolean isCanAllBookDraw() {
            return canAllBookDraw;
        }

        public boolean isCanThisBookDraw() {
            return canThisBookDraw;
        }

        public void setActId(String actId) {
            this.actId = actId;
        }

        public void setCanAllBookDraw(boolean canAllBookDraw) {
            this.canAllBookDraw = canAllBookDraw;
        }

        public void setCanThisBookDraw(boolean canThisBookDraw) {
            this.canThisBookDraw = canThisBookDraw;
        }

        public void setChapterGifts(ArrayList<ChapterGift> chapterGifts) {
            this.chapterGifts = chapterGifts;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDrawAmount(int drawAmount) {
            this.drawAmount = drawAmount;
        }

        public void setDrawChapterList(ArrayList<ChapterGift> drawChapterList) {
            this.drawChapterList = drawChapterList;
        }

        public void setReadChapter(int readChapter) {
            this.readChapter = readChapter;
        }

        public void setReceivedChapter(int receivedChapter) {
            this.receivedChapter = receivedChapter;
        }
    }

    /**
     * 活动配置信息
     */
    public static class RegistryData {
        @JSONField(name = "frequency")
        public int frequency; //一本书几次
        @JSONField(name = "interval")
        public int interval; //每隔多少章

        public int getFrequency() {
            return frequency;
        }

        public int getInterval() {
            return interval;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }
    }

    /**
     * 章节奖励信息
     */
    public static class ChapterGift {
        @JSONField(name = "amount")
        public int amount;   //金币数量
        @JSONField(name = "chapter")
        public int chapter;  //章节

        public int getAmount() {
            return amount;
        }

        public int getChapter() {
            return chapter;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }
    }

    /**
     * 底部推荐策略配置
     */
    public static class TagItem {

        /**
         * shouldShowTask checks only whether the tag list exists and has items; it never reads
         * title or url.
         */
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "url")
        public String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
