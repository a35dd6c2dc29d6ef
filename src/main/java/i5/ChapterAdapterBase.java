package i5;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;

import java.util.List;
import java.util.Observable;

/**
 * 漫画阅读的翻页视图和滚动视图共有的页数据：已加载的各话的页，按顺序，前后可有首尾标记页
 */
public interface ChapterAdapterBase {

    /**
     * 适配器的页数据；下面各方法默认都读写它
     */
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

    /**
     * 第 paintId 话第 pageId 页的位置；没有这页时是这话第一页的位置，这话也没有时是 0
     */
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

    default void clear() {
        getPageList().clear();
    }

    void reset();

    void setReader(CartoonReader reader);

    void setObservable(Observable observable);
}
