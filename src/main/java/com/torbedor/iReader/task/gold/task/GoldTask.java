package com.torbedor.iReader.task.gold.task;

/**
 * 听书或阅读的金币任务，记着书号与是否是听书
 */
public class GoldTask extends BaseGoldTask {

    private int mBookId;
    private boolean mListening;

    private GoldTask(String type) {
        super(type);
    }

    /**
     * @param type 任务类型，"2" 为听书
     */
    public static GoldTask create(String type) {
        return new GoldTask(type);
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public int getBookId() {
        return mBookId;
    }

    public void setListening(boolean listening) {
        mListening = listening;
    }

    public boolean isListening() {
        return mListening;
    }
}
