/*
 * Contract for chapter page adapters. The implementer supplies only its ChapterPageList, and the
 * default methods pass each list operation on to it. Every adapter therefore shares the same
 * positions and the same head and tail mark handling. reset, setReader and setObservable are left
 * to the implementer.
 */
package i5;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;

import java.util.List;
import java.util.Observable;

public interface ChapterAdapterBase {

    ChapterPageList getPageList();

    default List<PageInfo> getData() {
        return getPageList().getData();
    }

    default void setData(List<PageInfo> data) {
        getPageList().setData(data);
    }

    default PageInfo get(int position) {
        return getPageList().get(position);
    }

    default int getSize() {
        return getPageList().size();
    }

    default int getPosition(int paintId, int pageId) {
        return getPageList().getPosition(paintId, pageId);
    }

    default int getFirstPaintId() {
        return getPageList().getFirstPaintId();
    }

    default int getLastPaintId() {
        return getPageList().getLastPaintId();
    }

    default void addPagesFirst(List<PageInfo> pages) {
        getPageList().addPagesFirst(pages);
    }

    default void addPagesLast(List<PageInfo> pages) {
        getPageList().addPagesLast(pages);
    }

    default void addHeadMark() {
        getPageList().addHeadMark();
    }

    default void addTailMark() {
        getPageList().addTailMark();
    }

    /**
     * Unlike ChapterPageList.reset, this drops the pages but keeps the record of requested
     * chapters, and it does not refresh any view.
     */
    default void clear() {
        getPageList().clear();
    }

    void reset();

    void setReader(CartoonReader reader);

    void setObservable(Observable observable);
}
