package b9;

/**
 * 阅读页听排版引擎翻页、分页的事件
 */
public interface BookPageListener {

    void onPageEventChange(int event, int firstVisibleLine, int currentPageIndex, int totalPageCount, int fatalError);
}
