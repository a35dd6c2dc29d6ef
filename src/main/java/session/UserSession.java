package session;

import android.text.TextUtils;

public class UserSession {

    private String mUserName;
    private int mChapterIndex = -1;
    private int mPageIndex;
    private boolean mLastChapter;
    private float mStartPercent;
    private float mEndPercent;
    private boolean mRunning = true;
    private boolean mReleased;

    public boolean isSameUser(String userName) {
        return TextUtils.equals(mUserName, userName);
    }

    public void onReadProgress(int chapterIndex, int pageIndex, boolean lastChapter, float startPercent, float endPercent) {
        if (!mRunning || mReleased) {
            return;
        }
        mChapterIndex = chapterIndex;
        mPageIndex = pageIndex;
        mLastChapter = lastChapter;
        mStartPercent = startPercent;
        mEndPercent = endPercent;
    }

    public void pause() {
        mRunning = false;
    }

    public void resume() {
        mRunning = true;
    }

    public void stop() {
        mRunning = false;
    }

    public void release(boolean keepProgress, boolean notify) {
        mReleased = true;
        mRunning = false;
        if (!keepProgress) {
            mChapterIndex = -1;
            mStartPercent = mEndPercent = 0;
        }
    }
}
