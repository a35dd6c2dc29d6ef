/*
 * Shows cloud note books in a list, or an empty-state view when there are none. onCreate inflates
 * the layout and styles the top shadow; initData then shows a cancellable progress dialog,
 * installs the adapter and posts the load 800 ms later. The load callback fills the list through
 * showNoteBooks, which runs on the activity handler, and sends handler message 4 on both success
 * and error. Tapping a note book opens a note-list fragment for result with request code 5; a
 * result code of 5 that carries a NoteBook updates that entry and restores the earlier scroll
 * position.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import cloudnote.CloudNoteManager;
import cloudnote.CloudNoteTask;

import adapter.NoteBookAdapter;

import callback.NoteListCallback;

import e8.BookOpener;

/***
 * 我的云笔记
 */
public class ActivityMyCloudNoteList extends ActivityBase
{
    
    public View contentView;
    public ListView noteListView;
    public LinearLayout emptyView;
    public NoteBookAdapter adapter;
    /**
     * Task for the current load, cleared when the progress dialog is cancelled.
     */
    public CloudNoteTask loadTask;
    public View topShadowView;
    /**
     * First visible row, saved in openNoteBook and scrolled back to in onActivityResult.
     */
    public int scrollPosition;
    
    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(R.string.high_line_note);
    }

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish() so the right-slide exit animation replaces the default
		// transition.
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.cloud_my_note_book, null);
        setContentView(contentView);
        noteListView = (ListView) contentView.findViewById(R.id.cloudNoteBookList);
        emptyView = (LinearLayout) contentView.findViewById(R.id.mynoteNull);
		topShadowView = contentView.findViewById(R.id.top_shadow_view);
		topShadowView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
		// The height is written straight into the existing LayoutParams during onCreate, before
		// the first layout pass.
		topShadowView.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        
        APP.setPauseOnScrollListener(noteListView); // 控制listView滚动的时候，不加载图片

        initData();
        BEvent.event("uc01");
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /***加载我的云笔记列表***/
    private void initData()
    {
    	APP.showProgressDialog(getString(R.string.cloud_load_my_notebook), new APP.CancelCallback(){

			@Override
			public void onCancel(Object obj)
			{
				// Cancel can arrive before the delayed load has started, while loadTask is still
				// null, hence the check.
				if (loadTask != null) {
					loadTask.cancel();
					loadTask = null;
				}
			}}, null);
        
        adapter = new NoteBookAdapter(getApplicationContext());
        noteListView.setAdapter(adapter);
        
        adapter.setOnNoteBookClickListener(new NoteBookAdapter.OnNoteBookClickListener(){

            @Override
            public void onNoteBookClick(NoteBook noteBook)
            {
                openNoteBook(noteBook);
            }});
        
        // The load starts 800 ms after the dialog is shown, and loadTask stays null until then.
        getHandler().postDelayed(loadRunnable, 800);
        
        onThemeChanged(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 with data is handled as an edited note book; the NoteBook is read under
        // the same "NoteBook" key that openNoteBook uses to send it.
        if(resultCode == 5 && data != null){
            NoteBook noteBook = (NoteBook)data.getSerializableExtra("NoteBook");
            adapter.update(noteBook);
            adapter.notifyDataSetChanged();
            noteListView.setSelection(scrollPosition);
            // If the update left no note books, showNoteBooks(null) switches to the empty view.
            if(adapter.getCount() == 0){
                this.showNoteBooks(null);
            }
        }
    }

    private void openNoteBook(NoteBook noteBook)
    {
        // Saved before leaving so the list can return to the same row when the note-list screen
        // comes back.
        scrollPosition = noteListView.getFirstVisiblePosition();
        Bundle ext = new Bundle();
        ext.putSerializable("NoteBook", noteBook);
        BookOpener.openForResult(ActivityMyCloudNoteList.this, BookOpener.getFragmentUrl("BookNoteListFragment"), ext, 5, false);
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public Runnable loadRunnable = new Runnable(){

        @Override
        public void run()
        {
            loadTask = CloudNoteManager.getInstance().loadNoteBooks(new NoteListCallback(){
                @Override
                public void onLoaded(ArrayList books)
                {
                    showNoteBooks(books);
                    // Message 4 is sent on the success path and the error path alike, right after
                    // showNoteBooks has only posted its work.
                    getHandler().sendEmptyMessage(4);
                }

                @Override
                public void onError(int resultState)
                {
                    APP.showToast(R.string.tip_net_error);
                    getHandler().sendEmptyMessage(4);
                }});
        }};

        /** 显示我的云笔记列表数据 */
        private void showNoteBooks(final ArrayList<NoteBook> books)
        {
            // Posted to the activity handler so view changes run on that handler's thread,
            // whatever thread the callback uses. A null list and an empty list both count as zero
            // and show the empty view.
            getHandler().post(new Runnable(){
                public void run()
                {
                    int nSize = books != null ? books.size() : 0;
                    if (nSize == 0)
                    {
                        noteListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                        noteListView.setVisibility(View.VISIBLE);
                        adapter.setNoteBooks(books);
                        adapter.notifyDataSetChanged();
                    }
                }
            });


        }

}
