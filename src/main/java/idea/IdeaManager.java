/*
 * Sends idea and highlight edits to local storage, then tells one listener which chapter changed.
 * Highlights are written through DBAdapter and pushed to the chapter banner. Percent ideas go to
 * their own table. The two show methods load nothing themselves. They read the lists straight from
 * the banner and hand them to the callback at once, with null as the first argument.
 */
package idea;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import java.util.ArrayList;

import banner.ChapterBanner;
import z6.PercentIdeaDB;

public class IdeaManager {

    public interface OnIdeaChangeListener {
        void onIdeaChanged(boolean changed, ArrayList<Integer> chapters);
    }

    private final ChapterBanner mBanner;
    private final OnIdeaChangeListener mListener;

    public IdeaManager(ChapterBanner banner, OnIdeaChangeListener listener) {
        mBanner = banner;
        mListener = listener;
    }

    /**
     * Puts the single chapter in a list and always reports changed as true. Nothing happens when
     * no listener was given.
     */
    private void changed(int chapter) {
        if (mListener != null) {
            ArrayList<Integer> chapters = new ArrayList<>();
            chapters.add(chapter);
            mListener.onIdeaChanged(true, chapters);
        }
    }

    public void refreshHighlight(BookHighLight highLight) {
        DBAdapter.getInstance().updateHighLight(highLight);
        mBanner.updateHighlight(highLight);
        // A highlight with no idea attached reports chapter 0.
        changed(highLight.mIdea == null ? 0 : highLight.mIdea.chapterId);
    }

    public void updateIdea(LocalIdeaBean idea, boolean privately, Object extra) {
        // Private ideas get note type 1 and public ones get 2. This happens before the type check,
        // so it is set on every idea passed in.
        idea.noteType = privately ? 1 : 2;
        // Ideas that are neither percent ideas nor highlights get their note type set but are not
        // stored or reported.
        if (idea instanceof PercentIdeaBean) {
            PercentIdeaDB.getInstance().insert((PercentIdeaBean) idea);
            changed(((PercentIdeaBean) idea).chapterId);
        } else if (idea instanceof BookHighLight) {
            refreshHighlight((BookHighLight) idea);
        }
    }

    public void updatePercentIdea(PercentIdeaBean idea, int type) {
        // The mapping runs opposite to updateIdea's. Type 1 stores note type 2, and any other type
        // stores 1.
        idea.noteType = type == 1 ? 2 : 1;
        PercentIdeaDB.getInstance().insert(idea);
        changed(idea.chapterId);
    }

    public void publishIdea(LocalIdeaBean idea, boolean notify) {
        // Publishing stores the idea as public, so it gets note type 2.
        updateIdea(idea, false, null);
    }

    public void showHighlightIdeas(int chapter, double groupId, BookHighLight highLight, int requestId, int count,
            String source, BookBrowserFragment.IdeaListCallback callback) {
        if (callback != null) {
            callback.onDataLoaded(null, mBanner.getIdeaList(chapter, groupId, highLight));
        }
    }

    public void showChapterIdeas(int chapter, float fromPercent, float toPercent, int requestId, int count,
            String source, BookBrowserFragment.IdeaListCallback callback) {
        if (callback != null) {
            callback.onDataLoaded(null, mBanner.getPageIdeaList(chapter, fromPercent, toPercent));
        }
    }
}
