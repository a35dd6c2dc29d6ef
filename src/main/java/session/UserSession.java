/*
 * Keeps a user name and compares it through TextUtils.equals, which treats two nulls as equal. The
 * reading lifecycle callbacks have empty bodies.
 */
package session;

import android.text.TextUtils;

public class UserSession {

    private String mUserName;

    public boolean isSameUser(String userName) {
        return TextUtils.equals(mUserName, userName);
    }

    public void onReadProgress(int chapterIndex, int pageIndex, boolean lastChapter, float startPercent, float endPercent) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void release(boolean keepProgress, boolean notify) {
    }
}
