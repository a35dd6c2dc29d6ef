/*
 * An ordered list of cartoon pages that can span several chapters, with optional sentinel pages at
 * the ends. A head mark (pageIndex MIN_VALUE) sits at index 0 and a tail mark (MAX_VALUE) at the
 * end, and both have a null paintHead. Pages added at either end are inserted inside the marks.
 * The list remembers which chapter ids it has requested, so requestNeighbourChapter asks for each
 * neighbour at most once until reset.
 */
package i5;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterPageList {

    private final List<PageInfo> mPages = new ArrayList<>();
    /**
     * Holds the chapter ids already passed to the reload listener. Set.add returning false is what
     * stops a second request. clear keeps this set; reset empties it.
     */
    private final Set<Integer> mRequestedChapters = new HashSet<>();

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<PageInfo> getData() {
        return mPages;
    }

    public void setData(List<PageInfo> data) {
        mPages.clear();
        if (data != null) {
            mPages.addAll(data);
        }
    }

    /**
     * An out-of-range position gives null instead of throwing. requestNeighbourChapter relies on
     * this, both for its position and for size()-1 on an empty list.
     */
    public PageInfo get(int position) {
        return position >= 0 && position < mPages.size() ? mPages.get(position) : null;
    }

    public int size() {
        return mPages.size();
    }

    /**
     * An exact match returns its index; otherwise the result is the first page of that chapter, or
     * 0 if the chapter is absent. For example, with [head,(5,1),(5,2),(6,1)], getPosition(5,9) is
     * 1 and getPosition(7,1) is 0.
     */
    public int getPosition(int paintId, int pageId) {
        int chapterStart = -1;
        for (int i = 0; i < mPages.size(); i++) {
            PageInfo page = mPages.get(i);
            if (page.paintHead != null && page.paintHead.mChapID == paintId) {
                if (page.pageIndex == pageId) {
                    return i;
                }
                if (chapterStart < 0) {
                    chapterStart = i;
                }
            }
        }
        return Math.max(chapterStart, 0);
    }

    /**
     * Marks have no paintHead and are skipped; the result is 0 when the list holds no chapter
     * pages.
     */
    public int getFirstPaintId() {
        for (PageInfo page : mPages) {
            if (page.paintHead != null) {
                return page.paintHead.mChapID;
            }
        }
        return 0;
    }

    public int getLastPaintId() {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (mPages.get(i).paintHead != null) {
                return mPages.get(i).paintHead.mChapID;
            }
        }
        return 0;
    }

    private boolean hasHeadMark() {
        return !mPages.isEmpty() && mPages.get(0).pageIndex == Integer.MIN_VALUE;
    }

    private boolean hasTailMark() {
        return !mPages.isEmpty() && mPages.get(mPages.size() - 1).pageIndex == Integer.MAX_VALUE;
    }

    public void addPagesFirst(List<PageInfo> pages) {
        // Inserts after a head mark if there is one; for example, [head,A] plus [X,Y] gives
        // [head,X,Y,A].
        mPages.addAll(hasHeadMark() ? 1 : 0, pages);
    }

    public void addPagesLast(List<PageInfo> pages) {
        // Inserts before a tail mark if there is one; for example, [A,tail] plus [X] gives
        // [A,X,tail].
        mPages.addAll(hasTailMark() ? mPages.size() - 1 : mPages.size(), pages);
    }

    public void addHeadMark() {
        if (!hasHeadMark()) {
            // A mark is a page with no chapter head; only its extreme pageIndex identifies it.
            mPages.add(0, new PageInfo(null, Integer.MIN_VALUE, null));
        }
    }

    public void addTailMark() {
        if (!hasTailMark()) {
            mPages.add(new PageInfo(null, Integer.MAX_VALUE, null));
        }
    }

    public void clear() {
        mPages.clear();
    }

    public void reset() {
        mPages.clear();
        mRequestedChapters.clear();
    }

    /**
     * Runs two edge checks for the page at the given position. The backward check fires on page 1
     * of the first loaded chapter when the previous id is above 0 and there is no head mark. The
     * forward check fires on a non-fee page whose index equals the chapter's page size, in the
     * last loaded chapter, when the final entry is not a mark. For example, with chapters 4 and 5
     * loaded, binding page 1 of chapter 4 requests chapter 3 once.
     */
    public void requestNeighbourChapter(int position, CartoonReader reader, CartoonPageView.ReloadListener reloadListener) {
        PageInfo page = get(position);
        if (page == null || page.paintHead == null || reloadListener == null) {
            return;
        }
        // the first loaded page pages back into the chapter before, as the last one pages on
        int previous = page.paintHead.mChapID - 1;
        if (page.pageIndex == 1 && previous > 0 && page.paintHead.mChapID == getFirstPaintId() && !hasHeadMark()
                && mRequestedChapters.add(previous)) {
            reloadListener.onReloadChapter(previous);
        }
        int next = page.paintHead.mChapID + 1;
        PageInfo last = get(size() - 1);
        if (!page.feePage && page.pageIndex == page.paintHead.getPageSize() && page.paintHead.mChapID == getLastPaintId()
                && last != null && !last.isMark() && mRequestedChapters.add(next)) {
            // past the last chapter, this ask adds the tail mark without the reader's toast
            reader.setLookAhead(next);
            reloadListener.onReloadChapter(next);
        }
    }
}
