/*
 * Shows a list of recommended books passed in through the fragment arguments and reports analytics
 * when the page is shown. onCreateView inflates the root view. onViewCreated then reads the
 * serialized book list and builds the title bar and a vertical RecyclerView whose adapter gets
 * that list. On each resume, a page-info bundle is built once and handed to
 * PluginRely.getResultBySetPageInfo. Only when that returns true are two tracking events sent,
 * each carrying JSON built from the same book list.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BookInfoMode;
import com.torbedor.iReader.Platform.Collection.behavior.ContentMode;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import adapter.AlbumListAdapter;

import app.analytics.SensorsTracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListFragment extends BaseFragment {
    /**
     * Stays null when there are no arguments or the key is absent, so every reader of it checks
     * for null first.
     */
    private List<ShelfRecBookData.BooksBean> books;
    private View rootView;
    public Bundle pageArguments;

    private void loadAlbumList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast assumes the caller stored a serializable List of BooksBean under
            // "ALBUM_LIST".
            books = (List<ShelfRecBookData.BooksBean>) bundle.getSerializable("ALBUM_LIST");
        }
    }

    private void initRecyclerView() {
        // rootView is set by onCreateView, which runs before onViewCreated calls this.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_album);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // With no book list, the adapter is attached but setBooks is never called.
        if (books != null) {
            adapter.setBooks(books);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.title_album);
        titleBar.setImmersive(true);
        titleBar.setNavigationIconDefault();
        titleBar.setTitleCenter("专属书单");
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the page through the base fragment's finish().
                AlbumListFragment.this.finish();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initRecyclerView();
    }

    /**
     * Produces one JSON object per book, holding its id and completion state, in list order. A
     * null or empty list gives an empty array, and that empty array still gets reported.
     */
    public JSONArray buildBookInfoJson() {
        JSONArray array = new JSONArray();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                ShelfRecBookData.BooksBean book = books.get(i);
                array.put(new BookInfoMode.BookInfoModeBuilder()
                        .setBookId(String.valueOf(book.getId()))
                        .setState(book.getCompleteState())
                        .build()
                        .toJson());
            }
        }
        return array;
    }

    /**
     * contentNumber is the book's 1-based position, so the third book is sent as "3". Content type
     * is always "book".
     */
    public JSONArray buildContentsJson() {
        JSONArray array = new JSONArray();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                ShelfRecBookData.BooksBean book = books.get(i);
                array.put(new ContentMode.ContentModeBuilder()
                        .setContent(book.getName())
                        .setContentId(String.valueOf(book.getId()))
                        .setContentType("book")
                        .setContentNumber(String.valueOf(i + 1))
                        .build()
                        .toJson());
            }
        }
        return array;
    }

    public void reportEvent(String eventId, String pointId) {
        // Returns before any JSON is built when tracking is disabled.
        if (!SensorsTracker.ENABLED) return;

        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("block", "none");
            extra.putOpt("position", "专属书单");
            extra.putOpt("pointId", pointId);
            // Both arrays are stored as their string form, not as nested JSON arrays.
            extra.putOpt("bookInfo", buildBookInfoJson().toString());
            extra.putOpt("content_type", "加入书架、继续阅读");
            extra.putOpt("contents", buildContentsJson().toString());
            extra.putOpt("page", "书单");
            extra.putOpt("page_type", "booklist");
            extra.putOpt("page_key", "none");
            SensorsTracker.trackEvent(eventId, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so it is not attached here and the container's
        // layout params are not applied to the XML root.
        rootView = inflater.inflate(R.layout.fragment_albumlist_layout, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built only on the first resume and reused afterwards. When arguments exist, the page
        // keys are written into that same arguments bundle.
        if (pageArguments == null) {
            pageArguments = getArguments();
            if (pageArguments == null) {
                pageArguments = new Bundle();
            }
            pageArguments.putString("page", "书单");
            pageArguments.putString("page_type", "booklist");
            pageArguments.putString("page_key", "none");
        }

        // Both events fire on every resume for which this call returns true.
        if (PluginRely.getResultBySetPageInfo(pageArguments)) {
            reportEvent("enter_booklist_page", "1450");
            reportEvent("popup_booklist_content", "1539");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must be loaded before initViews so the adapter receives it.
        loadAlbumList();
        initViews();
    }
}
