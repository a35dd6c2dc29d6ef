package i5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.List;
import java.util.Observable;

/**
 * 滚动阅读（列表）的适配器：每页一个 CartoonPageView，按页的宽高比占满列表的宽
 */
public class CartoonListAdapter extends BaseAdapter implements ChapterAdapterBase {

    private final Context mContext;
    private final CartoonPageView.ReloadListener mReloadListener;
    private final ChapterPageList mPages = new ChapterPageList();
    private CartoonReader mReader;
    private Observable mObservable;
    private final java.util.Set<Integer> mRequestedChapters = new java.util.HashSet<>();

    public CartoonListAdapter(Context context, CartoonReader reader, CartoonPageView.ReloadListener reloadListener) {
        mContext = context;
        mReader = reader;
        mReloadListener = reloadListener;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartoonPageView view = convertView instanceof CartoonPageView ? (CartoonPageView) convertView : new CartoonPageView(mContext);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        if (mObservable != null) {
            mObservable.addObserver(view);
        }
        view.bind(mPages.get(position), mReader, mReloadListener);
        requestNextChapter(position);
        return view;
    }

    /**
     * The last page of the last chapter loaded asks (once) for the next chapter, unless the end
     * of the book is marked.
     */
    private void requestNextChapter(int position) {
        PageInfo page = mPages.get(position);
        if (page == null || page.paintHead == null || page.pageIndex != page.paintHead.getPageSize()) {
            return;
        }
        int next = page.paintHead.mChapID + 1;
        PageInfo last = mPages.get(mPages.size() - 1);
        if (page.paintHead.mChapID == mPages.getLastPaintId() && last != null && !last.isMark()
                && mRequestedChapters.add(next) && mReloadListener != null) {
            mReloadListener.onReloadChapter(next);
        }
    }

    @Override
    public List<PageInfo> getData() {
        return mPages.getData();
    }

    @Override
    public void setData(List<PageInfo> data) {
        mPages.setData(data);
    }

    @Override
    public PageInfo get(int position) {
        return mPages.get(position);
    }

    @Override
    public int getSize() {
        return mPages.size();
    }

    @Override
    public int getPosition(int paintId, int pageId) {
        return mPages.getPosition(paintId, pageId);
    }

    @Override
    public int getFirstPaintId() {
        return mPages.getFirstPaintId();
    }

    @Override
    public int getLastPaintId() {
        return mPages.getLastPaintId();
    }

    @Override
    public void addPagesFirst(List<PageInfo> pages) {
        mPages.addPagesFirst(pages);
    }

    @Override
    public void addPagesLast(List<PageInfo> pages) {
        mPages.addPagesLast(pages);
    }

    @Override
    public void addHeadMark() {
        mPages.addHeadMark();
    }

    @Override
    public void addTailMark() {
        mPages.addTailMark();
    }

    @Override
    public void clear() {
        mPages.clear();
    }

    @Override
    public void reset() {
        mPages.clear();
        mRequestedChapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setReader(CartoonReader reader) {
        mReader = reader;
    }

    @Override
    public void setObservable(Observable observable) {
        mObservable = observable;
    }
}
