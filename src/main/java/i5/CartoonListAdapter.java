/*
 * Shows each page of a ChapterPageList as a CartoonPageView. Every bind also asks the page list
 * whether a neighbouring chapter should be loaded, so reaching either loaded edge leads to
 * reload-listener calls. The reader and the observable can be swapped later. reset empties both
 * the pages and the record of requested chapters, then refreshes the list.
 */
package i5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.Observable;

public class CartoonListAdapter extends BaseAdapter implements ChapterAdapterBase {

    private final Context mContext;
    private final CartoonPageView.ReloadListener mReloadListener;
    private final ChapterPageList mPages = new ChapterPageList();
    private CartoonReader mReader;
    private Observable mObservable;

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
        // Pages carry no id of their own here, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view already has its layout params; only a new view needs them set.
        CartoonPageView view = convertView instanceof CartoonPageView ? (CartoonPageView) convertView : new CartoonPageView(mContext);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        if (mObservable != null) {
            // This runs on every bind, but Observable.addObserver ignores an observer that is
            // already added, so a reused view is registered only once.
            mObservable.addObserver(view);
        }
        view.bind(mPages.get(position), mReader, mReloadListener);
        // This runs on every bind; ChapterPageList remembers which chapters it has already
        // requested, so binding the same edge page again asks only once.
        mPages.requestNeighbourChapter(position, mReader, mReloadListener);
        return view;
    }

    @Override
    public ChapterPageList getPageList() {
        return mPages;
    }

    @Override
    public void reset() {
        mPages.reset();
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
