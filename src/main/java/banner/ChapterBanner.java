package banner;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.ChapterBannerCallback;
import com.torbedor.iReader.read.ui.VoicePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import idea.HighlightItem;
import z6.PercentIdeaDB;

public class ChapterBanner {

    public interface IdeaLoadObserver {

        void onIdeasLoaded(boolean isSuccess, ArrayList<HighlightItem> ideas, int pageNum, int curChapter, boolean over);

        void setCallback(BookBrowserFragment.IdeaListCallback callback);
    }

    private final BookItem mBook;
    private final Map<Integer, ArrayList<HighlightItem>> mIdeas = new HashMap<>();
    private final HashSet<Integer> mLoadedChapters = new HashSet<>();
    private final HashSet<String> mHiddenGroups = new HashSet<>();

    public ChapterBanner(BookItem book) {
        mBook = book;
    }

    private static int chapterOf(String position) {
        return core.getPositionChapIndex(position) + 1;
    }

    private synchronized ArrayList<HighlightItem> ideasOf(int chapter) {
        ArrayList<HighlightItem> list = mIdeas.get(chapter);
        if (list == null) {
            list = new ArrayList<>();
            mIdeas.put(chapter, list);
        }
        if (mLoadedChapters.add(chapter) && mBook != null && mBook.mID >= 0) {
            list.addAll(PercentIdeaDB.getInstance().queryChapter(mBook.mID, chapter));
        }
        return list;
    }

    public synchronized void putIdea(PercentIdeaBean idea, boolean first, Object extra) {
        ArrayList<HighlightItem> list = ideasOf(idea.chapterId);
        if (first) {
            list.add(0, idea);
        } else {
            list.add(idea);
        }
    }

    public void notifyIdeaAdded(PercentIdeaBean idea) {
    }

    public synchronized void notifyAdd(BookHighLight highLight) {
        if (highLight != null && !TextUtils.isEmpty(highLight.remark)) {
            ArrayList<HighlightItem> list = ideasOf(chapterOf(highLight.positionS));
            list.remove(highLight);
            list.add(highLight);
        }
    }

    public synchronized void notifyUpdate(BookHighLight highLight, boolean publish, Object extra) {
        notifyRemove(highLight, false);
        notifyAdd(highLight);
    }

    public void updateHighlight(BookHighLight highLight) {
        notifyUpdate(highLight, false, null);
    }

    public synchronized void notifyRemove(BookHighLight highLight, boolean deleteIdea) {
        if (highLight == null) {
            return;
        }
        ArrayList<HighlightItem> list = ideasOf(chapterOf(highLight.positionS));
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == highLight.id && !(list.get(i) instanceof PercentIdeaBean)) {
                list.remove(i);
            }
        }
    }

    public void notifyDelete(BookHighLight highLight) {
        notifyRemove(highLight, true);
    }

    public synchronized ArrayList<HighlightItem> getIdeaList(int chapter, double groupId, BookHighLight highLight) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        for (HighlightItem item : ideasOf(chapter)) {
            if (item instanceof PercentIdeaBean) {
                continue;
            }
            if (highLight != null ? item.getId() == highLight.id : (groupId < 0 || item.getGroupId() == groupId)) {
                result.add(item);
            }
        }
        return result;
    }

    public int getIdeaCount(int chapter, double groupId, BookHighLight highLight) {
        return getIdeaList(chapter, groupId, highLight).size();
    }

    public synchronized ArrayList<HighlightItem> getPageIdeaList(int chapter, float fromPercent, float toPercent) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        for (HighlightItem item : ideasOf(chapter)) {
            if (item instanceof PercentIdeaBean) {
                float percent = ((PercentIdeaBean) item).percent;
                if (percent >= fromPercent && percent <= toPercent) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public int getPageIdeaCount(int chapter, float fromPercent, float toPercent) {
        return getPageIdeaList(chapter, fromPercent, toPercent).size();
    }

    public int getIdeaCount(int chapter, float fromPercent, float toPercent) {
        return getPageIdeaCount(chapter, fromPercent, toPercent);
    }

    public synchronized String getParagraphIdea(int chapter, int groupId) {
        for (HighlightItem item : getIdeaList(chapter, groupId, null)) {
            if (!TextUtils.isEmpty(item.getRemark())) {
                return item.getRemark();
            }
        }
        return null;
    }

    public synchronized boolean isIdeaHidden(int chapter, int groupId) {
        return mHiddenGroups.contains(chapter + "_" + groupId);
    }

    public void loadIdeas(int chapter, int groupId, int charIndex, boolean isDesc, String text, IdeaLoadObserver observer) {
        ArrayList<HighlightItem> list = groupId > 0 ? getIdeaList(chapter, groupId, null) : new ArrayList<>(ideasOf(chapter));
        if (isDesc) {
            java.util.Collections.reverse(list);
        }
        if (observer != null) {
            observer.onIdeasLoaded(true, list, 1, chapter, true);
        }
    }

    public void onIdeaWindowClosed(boolean fromPage) {
        mHiddenGroups.clear();
    }

    public void setCurrentIndex(int index) {
    }

    public void update(int chapterNumber, VoicePlayer player) {
    }

    public void onChapterChanged(int chapterNumber, ChapterBannerCallback callback) {
        if (callback != null) {
            callback.onChapterShown(chapterNumber);
        }
    }

    public void updateIdeaCount(int count, Object observer) {
    }

    public synchronized void refresh() {
        mIdeas.clear();
        mLoadedChapters.clear();
    }
}
