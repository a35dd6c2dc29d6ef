/*
 * Shows the reader's contents window, with chapters, bookmarks and notes in one list, and sends
 * taps and long presses back to a CatalogItemListener. show stores the book, layout core and
 * render config, builds the window and sets the click handlers, then loadRows fills mRows and the
 * adapter in the same order, so a list position indexes both. update, onConfigChanged and the
 * receive callback rebuild the rows while the window is up, and release drops the book state. The
 * scroll position for each tab lives in WindowUIChapList's static fields: clicks write it and
 * loadRows reads it.
 */
package bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.ArrayList;
import java.util.List;

import banner.ChapterBanner;
import d9.BookmarkListTab;
import d9.CatalogItemListener;
import d9.ChapterListTab;
import d9.NoteListTab;
import download.PageLoader;
import k8.BookContent;
import q9.ReceiveCallback;
import q9.ReceiveResult;

public class BookmarkView {

    /**
     * Id under which this window is shown and checked through WindowControl.
     */
    public static final int WINDOW_ID = 900000001;

    private final Context mContext;
    private CatalogItemListener mItemListener;
    private ListenerWindowStatus mWindowStatusListener;
    private WindowUIChapList mWindow;
    private BookContent mBook;
    private LayoutCore mCore;
    private RenderConfig mRenderConfig;
    private ChapterBanner mChangeNotifier;

    /**
     * One entry per list row: the item, the tab object it came from, and its index within that
     * tab.
     */
    private final List<Object[]> mRows = new ArrayList<>();

    public BookmarkView(Context context) {
        mContext = context;
    }

    public void setChangeNotifier(ChapterBanner notifier) {
        mChangeNotifier = notifier;
    }

    public void setItemListener(CatalogItemListener listener) {
        mItemListener = listener;
    }

    public void setWindowStatusListener(ListenerWindowStatus listener) {
        mWindowStatusListener = listener;
    }

    public void show(WindowControl control, BookContent book, LayoutCore core, RenderConfig config, int width, int height) {
        mBook = book;
        mCore = core;
        mRenderConfig = config;
        mWindow = new WindowUIChapList(mContext);
        mWindow.setListenerWindowStatus(mWindowStatusListener);
        mWindow.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        mWindow.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onRowDelete(position);
            }
        });
        // Rows are loaded only after the window exists, because loadRows writes into mWindow's
        // list view.
        control.show(WINDOW_ID, mWindow);
        loadRows();
    }

    public void update(WindowControl control, BookContent book, LayoutCore core, RenderConfig config, int width, int height) {
        mBook = book;
        mCore = core;
        mRenderConfig = config;
        // Rebuilds only while this window is shown; otherwise the new state is stored for the next
        // loadRows.
        if (mWindow != null && control.isShowing(WINDOW_ID)) {
            loadRows();
        }
    }

    public void onConfigChanged(Configuration configuration) {
        // A non-null parent is taken to mean the window is still attached.
        if (mWindow != null && mWindow.getParent() != null) {
            loadRows();
        }
    }

    public void refreshTime() {
        if (mWindow != null) {
            // Redraws the visible rows without rebuilding the adapter.
            mWindow.mListView.invalidateViews();
        }
    }

    /**
     * The listeners and change notifier are kept; with mWindow null, update, onConfigChanged and
     * the receive callback skip reloading.
     */
    public void release() {
        mRows.clear();
        mWindow = null;
        mBook = null;
        mCore = null;
        mRenderConfig = null;
    }

    public void deleteBookmark(Activity activity, Object bookmark) {
        if (mBook == null || !(bookmark instanceof BookMark)) {
            return;
        }
        ArrayList<BookMark> marks = new ArrayList<>();
        marks.add((BookMark) bookmark);
        // The page is redrawn only when the book reports the deletion succeeded and a core is set.
        if (mBook.deleteBookMarks(marks) && mCore != null) {
            mCore.onRefreshPage(false);
        }
    }

    public void deleteNote(Activity activity, Object note, int chapterId) {
        if (mBook == null || !(note instanceof BookHighLight)) {
            return;
        }
        mBook.deleteHighlight((BookHighLight) note);
        // the page's count of notes drops with it
        if (mChangeNotifier != null) {
            mChangeNotifier.notifyDelete((BookHighLight) note);
        }
        if (mCore != null) {
            mCore.onRefreshPage(false);
        }
    }

    public PageLoader.PageDataInfo getPageDataInfo() {
        return null;
    }

    public ReceiveCallback getReceiveCallback() {
        // The reload is posted to the window, and mWindow is checked again inside the runnable
        // because release can null it before the runnable runs.
        return new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (success && mWindow != null) {
                    mWindow.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWindow != null) {
                                loadRows();
                            }
                        }
                    });
                }
            }
        };
    }

    private void loadRows() {
        // Cleared and rebuilt each time so mRows and texts stay aligned position for position.
        mRows.clear();
        ChapterListTab chapters = new ChapterListTab(mBook);
        BookmarkListTab marks = new BookmarkListTab(mBook);
        NoteListTab notes = new NoteListTab(mBook);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chapters.items.size(); i++) {
            mRows.add(new Object[]{chapters.items.get(i), chapters, i});
            texts.add(chapters.getText(i));
        }
        // marksStart and notesStart are the first list positions of the bookmark and note
        // sections; for example, 10 chapters and 3 bookmarks give 10 and 13.
        int marksStart = mRows.size();
        for (int i = 0; i < marks.items.size(); i++) {
            mRows.add(new Object[]{marks.items.get(i), marks, i});
            texts.add(marks.getText(i));
        }
        int notesStart = mRows.size();
        for (int i = 0; i < notes.items.size(); i++) {
            mRows.add(new Object[]{notes.items.get(i), notes, i});
            texts.add(notes.getText(i));
        }
        // Without a render config the text falls back to opaque black and the list background is
        // left as it is.
        final int fontColor = mRenderConfig == null ? 0xFF000000 : mRenderConfig.getFontColor();
        if (mRenderConfig != null) {
            mWindow.mListView.setBackgroundColor(mRenderConfig.getBgColor());
        }
        // The adapter subclass only recolors the standard one-line row; fontColor is final so the
        // subclass can capture it.
        mWindow.mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(fontColor);
                return view;
            }
        });
        // Reopen the last tab; the chapter tab stops at the chapter being read
        if (WindowUIChapList.gTabIndex == 1) {
            mWindow.mListView.setSelectionFromTop(marksStart + WindowUIChapList.gMarkLastIndex, WindowUIChapList.gMarkLastOffset);
        } else if (WindowUIChapList.gTabIndex == 2) {
            mWindow.mListView.setSelectionFromTop(notesStart + WindowUIChapList.gNotesLastIndex, WindowUIChapList.gNotesLastOffset);
        } else if (mCore != null) {
            // Example: 10 chapters with current chapter 12 give min(12, 9) = 9, the last chapter
            // row; with no chapters, marksStart - 1 is -1 and the max clamps it to 0.
            mWindow.mListView.setSelection(Math.min(mCore.getChapIndexCur(), Math.max(0, marksStart - 1)));
        }
    }

    private void onRowClick(int position) {
        Object[] row = mRows.get(position);
        int inTab = (Integer) row[2];
        // The top of the first visible child is stored as the offset that loadRows hands to
        // setSelectionFromTop.
        View first = mWindow.mListView.getChildAt(0);
        int offset = first == null ? 0 : first.getTop();
        if (row[1] instanceof BookmarkListTab) {
            WindowUIChapList.gTabIndex = 1;
            WindowUIChapList.gMarkLastIndex = inTab;
            WindowUIChapList.gMarkLastOffset = offset;
        } else if (row[1] instanceof NoteListTab) {
            WindowUIChapList.gTabIndex = 2;
            WindowUIChapList.gNotesLastIndex = inTab;
            WindowUIChapList.gNotesLastOffset = offset;
        } else {
            // Chapter rows only reset the tab and store no index, since the chapter tab reopens at
            // the current chapter.
            WindowUIChapList.gTabIndex = 0;
        }
        if (mItemListener != null) {
            mItemListener.onItemClick(row[0], row[1], inTab);
        }
    }

    /**
     * Only bookmark and note rows can be deleted; returning false for chapter rows leaves the long
     * press unconsumed.
     */
    private boolean onRowDelete(int position) {
        Object[] row = mRows.get(position);
        String at;
        if (row[0] instanceof BookMark) {
            at = ((BookMark) row[0]).mPositon;
        } else if (row[0] instanceof BookHighLight) {
            at = ((BookHighLight) row[0]).positionS;
        } else {
            return false;
        }
        if (mItemListener != null) {
            // The core turns the item's position string into a chapter index, and that index plus
            // one goes to the listener with the item and its tab.
            mItemListener.onItemDelete(row[0], row[1], core.getPositionChapIndex(at) + 1);
        }
        // The list is rebuilt from the book right after the listener returns.
        loadRows();
        return true;
    }
}
