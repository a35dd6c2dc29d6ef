package b9;

public interface BookPageListener {

    void onPageEventChange(int event, int firstVisibleLine, int currentPageIndex, int totalPageCount, int fatalError);
}
