/*
 * Lets the user pick a picture from the device's albums in a single grid that switches between an
 * album list and the photos of one album. Album loading posts a task that replaces `albums`
 * through UploadHelper.getAlbums and then sends MSG_SHOW_ALBUM_LIST, and handleMessage makes every
 * view change. The static BookPresenter.listMode is the shared state: it is 0 while albums are
 * shown, and the back key and navigation click use it to step from photos back to albums before
 * finishing. A chosen photo is either sent to ActivityUploadIconEdit for cropping, uploaded
 * directly or returned as a path, and results from the camera and the editor are forwarded to this
 * activity's caller in onActivityResult.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import g3.ThreadUtil;

import java.util.ArrayList;

import qb.BookContent;
import qb.BookPresenter;
import qb.PhotoAdapter;
import qb.UploadHelper;

public class ActivityUploadIcon extends ActivityBase {
    public static final int ALBUM_COLUMN_COUNT = 2;
    public static final int PHOTO_COLUMN_COUNT = 4;
    public static final int MSG_SHOW_ALBUM_LIST = 10086;
    public static final int MSG_SHOW_PHOTOS = 10010;
    public GridView gridView;
    public TextView noPhotoClickView;
    public RelativeLayout noPhotoLayout;
    public BookContent albumAdapter;
    public PhotoAdapter photoAdapter;
    public ArrayList<Album> albums;
    /**
     * Static, so the photo list set by MSG_SHOW_PHOTOS stays reachable after this activity is
     * gone.
     */
    public static ArrayList<Album> currentPhotos;

    private void loadAlbums() {
        // The Runnable runs on the activity's handler after onCreate returns, and the message is
        // sent only once `albums` has been reassigned, so the album-list case reads the fresh
        // list.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_ALBUM_LIST;
                if (albums != null) albums.clear();
                albums = UploadHelper.getAlbums(APP.getCurrActivity());
                getHandler().sendMessage(msg);
            }
        });

    }

    @Override
    public void onNavigationClick(View v) {
        // a list mode other than 0 means the photos of one album are shown
        if (BookPresenter.listMode != 0) {
            // Going back to the album grid resets listMode to 0 in handleMessage, so the next
            // navigation click finishes the activity.
            getHandler().sendEmptyMessage(MSG_SHOW_ALBUM_LIST);
        } else
            finish();
    }

    private void setScrollListener() {
        APP.setPauseOnScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // UploadHelper.isScrolling is a static flag; touch scrolling and flinging both set
                // it, and only the idle state clears it.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        UploadHelper.isScrolling = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        UploadHelper.isScrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.upload_icon_gridview);
        noPhotoLayout = (RelativeLayout) findViewById(R.id.upload_icon_no_photo_ll);
        noPhotoClickView = (TextView) findViewById(R.id.upload_icon_no_photo_click);
        gridView.setVerticalFadingEdgeEnabled(false);
        // Color 0 is fully transparent, so pressed grid items show no highlight.
        gridView.setSelector(new ColorDrawable(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_icon_album);
        ActivityBase.hideSoftInput(this);
        initViews();
        // Called after initViews because the album-list message reads gridView and the no-photo
        // views.
        loadAlbums();
        setScrollListener();
    }

    @Override
    public void onDestroy() {
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        // listMode is static and outlives this activity; resetting it makes the next instance
        // start in album mode.
        BookPresenter.listMode = 0;
        super.onDestroy();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        finish();
        return super.onToolMenuItemClick(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as onNavigationClick: in album mode back finishes, in photo mode it returns to
        // the albums.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BookPresenter.listMode == 0) {
                finish();
            } else {
                getHandler().sendEmptyMessage(MSG_SHOW_ALBUM_LIST);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_uploadicon_cancle);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_SHOW_ALBUM_LIST: {
                BookPresenter.listMode = 0;
                gridView.setVisibility(View.VISIBLE);
                noPhotoLayout.setVisibility(View.GONE);
                mToolbar.setTitle(APP.getString(R.string.upload_icon_album_title));
                gridView.setVerticalSpacing(0);
                gridView.setNumColumns(ALBUM_COLUMN_COUNT);
                if (albums != null && albums.size() > 0) {
                    // The adapter is built once with the first list and then reused; later passes
                    // only call notifyDataSetChanged.
                    if (albumAdapter == null) {
                        albumAdapter = new BookContent(APP.getCurrActivity(), albums);
                    }
                    gridView.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                    // Restores the scroll position kept in UploadHelper.lastPosition.
                    gridView.setSelection(UploadHelper.lastPosition);
                } else {
                    gridView.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.VISIBLE);
                    noPhotoClickView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(UploadHelper.getCaptureIntent(), 186);
                                }
                            });
                        }
                    });
                }
                result = true;
                break;
            }
            case MSG_SHOW_PHOTOS: {
                // msg.obj must be an ArrayList of Album; the first entry's album name becomes the
                // title. A null or empty list leaves the views as they are but the message still
                // counts as handled.
                currentPhotos = (ArrayList<Album>) msg.obj;
                if (currentPhotos != null && currentPhotos.size() > 0) {
                    mToolbar.setTitle(currentPhotos.get(0).mAlbumName);
                    gridView.setNumColumns(PHOTO_COLUMN_COUNT);
                    gridView.setVerticalSpacing(UploadHelper.dipToPx(6));
                    photoAdapter = new PhotoAdapter(APP.getCurrActivity(), currentPhotos, gridView);
                    gridView.setAdapter(photoAdapter);
                    // Adds 16dp of top padding and keeps the current bottom padding.
                    gridView.setPadding(0, Util.dipToPixel(APP.getAppContext(), 16),
                            0, gridView.getPaddingBottom());
                    photoAdapter.notifyDataSetChanged();
                    if (BookPresenter.progressDialog != null) {
                        BookPresenter.progressDialog.hide();
                    }
                }
                result = true;
                break;
            }
            // obj carries a file path; an empty path still returns RESULT_OK, just without the
            // EXTRA_UPLOAD_STATE extra.
            case 8100: {
                String filePath = (String) msg.obj;
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(filePath)) {
                    intent.putExtra(ActivityUploadIconEdit.EXTRA_UPLOAD_STATE, filePath);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                result = true;
                break;
            }
            // Hides the progress dialog and shows an error toast; the activity stays open.
            case 8101: {
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                result = true;
                break;
            }
            // obj is the chosen Album. With needCrop it opens the editor for request 188;
            // otherwise a non-empty uploadUrl uploads the file, and failing that returnPath hands
            // the path back under "filePath". If neither flag applies, nothing happens.
            case 8102: {
                Album album = (Album) msg.obj;
                if (UploadHelper.needCrop) {
                    Intent intent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    intent.putExtra("Album", album);
                    APP.getCurrActivity().startActivityForResult(intent, 188);
                } else {
                    String filePath = album.mCoverUrl;
                    if (!TextUtils.isEmpty(UploadHelper.uploadUrl)) {
                        UploadHelper.upload(this, UploadHelper.prepareUpload(filePath), false);
                    } else {
                        if (UploadHelper.returnPath) {
                            Intent intent = new Intent();
                            intent.putExtra("filePath", filePath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                result = true;
                break;
            }
        }
        // Messages not handled here go to the base class.
        return result ? result : super.handleMessage(msg);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, so the picker stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 187 and 188 both come back from the editor; its data intent is passed on
                // unchanged to this activity's caller.
                case 187:
                case 188: {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                }
                // After a capture, the capture Uri is put under the "Album" key; the editor
                // accepts either a Uri or an Album there.
                case 186:
                    Intent intent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    intent.putExtra("Album", UploadHelper.getCaptureUri());
                    startActivityForResult(intent, 187);
                    break;
                default:
                    break;
            }
        }
    }
}
