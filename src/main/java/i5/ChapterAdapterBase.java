package i5;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;

import java.util.List;
import java.util.Observable;

/**
 * 漫画阅读的翻页视图和滚动视图共有的页数据：已加载的各话的页，按顺序，前后可有首尾标记页
 */
public interface ChapterAdapterBase {

    List<PageInfo> getData();

    void setData(List<PageInfo> data);

    PageInfo get(int position);

    int getSize();

    /**
     * 第 paintId 话第 pageId 页的位置；没有这页时是这话第一页的位置，这话也没有时是 0
     */
    int getPosition(int paintId, int pageId);

    int getFirstPaintId();

    int getLastPaintId();

    void addPagesFirst(List<PageInfo> pages);

    void addPagesLast(List<PageInfo> pages);

    void addHeadMark();

    void addTailMark();

    void clear();

    void reset();

    void setReader(CartoonReader reader);

    void setObservable(Observable observable);
}
