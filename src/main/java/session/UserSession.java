package session;

import android.text.TextUtils;

/**
 * The reading of one signed-in user in the reader: the chapter and the part of it read last, and
 * whether it is counting (paused while the reader is in the background).
 */
public class UserSession {

    private final String mUserName;
    private int mChapterIndex = -1;
    private int mPageIndex;
    private boolean mLastChapter;
    private float mStartPercent;
    private float mEndPercent;
    private boolean mRunning = true;
    private boolean mReleased;

    public UserSession(String userName) {
        mUserName = userName;
    }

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

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public boolean isLastChapter() {
        return mLastChapter;
    }

    public float getStartPercent() {
        return mStartPercent;
    }

    public float getEndPercent() {
        return mEndPercent;
    }

    public boolean isRunning() {
        return mRunning && !mReleased;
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

    /**
     * Ends the session; keepProgress false forgets where the user was.
     */
    public void release(boolean keepProgress, boolean notify) {
        mReleased = true;
        mRunning = false;
        if (!keepProgress) {
            mChapterIndex = -1;
            mStartPercent = mEndPercent = 0;
        }
    }
}
