/*
 * Search panel with a single-line query field, a status line and a result list backed by the
 * Searcher's result list. The search key trims the query and calls Searcher.search; the owner then
 * drives the onSearch callbacks, which clear the adapter, refresh it as results arrive and show a
 * count or a not-found message. The query is saved to SPHelper in hideInput and restored by
 * loadSearchRecord.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;

public class WindowReadSearch extends WindowBase {

    private static final String KEY_RECORD = "read_search_record";

    public final ArrayAdapter<SearchItem> mSearchBaseAdapter;
    private final Searcher mSearcher;
    private EditText mInput;
    private TextView mStatus;
    private ListView mList;
    private AdapterView.OnItemClickListener mItemListener;
    private int mContentPadding;

    public WindowReadSearch(Activity activity, Searcher searcher) {
        super(activity);
        mSearcher = searcher;
        // ArrayAdapter keeps the given list, so results the searcher adds appear after
        // notifyDataSetChanged, and clear empties that same list.
        mSearchBaseAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, searcher.getResults());
    }

    public void setContentPadding(int padding) {
        mContentPadding = padding;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Also stored so build can attach it when it creates the list.
        mItemListener = listener;
        if (mList != null) {
            mList.setOnItemClickListener(listener);
        }
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        // Read only here, so setContentPadding must come before build.
        body.setPadding(0, 0, 0, mContentPadding);
        mInput = new EditText(getContext());
        mInput.setSingleLine(true);
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.setOnEditorActionListener((view, actionId, event) -> {
            String words = view.getText().toString().trim();
            // Blank queries start no search, but the action is still consumed.
            if (words.length() > 0) {
                mSearcher.search(words);
            }
            return true;
        });
        mStatus = new TextView(getContext());
        mList = new ListView(getContext());
        mList.setAdapter(mSearchBaseAdapter);
        mList.setOnItemClickListener(mItemListener);
        body.addView(mInput);
        body.addView(mStatus);
        // Height 0 with weight 1 lets the list fill the space left below input and status.
        body.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addRoot(body);
    }

    public void loadSearchRecord() {
        if (mInput != null) {
            mInput.setText(SPHelper.getInstance().getString(KEY_RECORD, ""));
        }
    }

    public void hideInput() {
        if (mInput != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            }
            // Saved only here, not on each edit, so the record is whatever the field holds when
            // hideInput runs.
            SPHelper.getInstance().setString(KEY_RECORD, mInput.getText().toString());
        }
    }

    public void onSearchStart() {
        mSearchBaseAdapter.clear();
        status("\u2026");
    }

    public void onSearchChange() {
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    public void onSearchOK() {
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    public void onSearchEnd(boolean success) {
        // Success shows the result count, e.g. "12"; otherwise the message quotes the searcher's
        // keywords.
        status(success ? String.valueOf(mSearchBaseAdapter.getCount()) : "没有找到“" + mSearcher.getSearchKeywords() + "”");
    }

    private void status(String text) {
        if (mStatus != null) {
            mStatus.setText(text);
        }
    }
}
