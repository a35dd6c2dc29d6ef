/*
 * Lets the user browse folders for image files and choose one as the reading background. Message
 * 802 carries a new file list, and 808 from the default compound button carries the chosen path;
 * on finish, a chosen path is applied through ConfigChanger and RESULT_OK is set.
 */
package com.torbedor.iReader.local.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Config.ConfigChanger;

import filelist.FileExtensionFilter;
import filelist.ImageFileListAdapter;

import ia.BookDirProvider;

import java.util.ArrayList;

public class ActivityLocalImage extends ActivityLocalBase {

    /**
     * Empty means nothing chosen, so finish changes no setting and sets no result.
     */
    private String mChosenPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_local_image);
        // Starts at the book root folder when the base class has no path yet.
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = BookDirProvider.getRootDir();
        }
        // Set before loadDirectory so only image extensions are listed.
        fileTypes = FileExtensionFilter.imageExtensions;
        bindContent();
        initViews();
        loadDirectory(currentPath, fileTypes, false);
    }

    @Override
    public void bindContent() {
        listView = (LocalListView) findViewById(R.id.local_file_list);
        fileAdapter = new ImageFileListAdapter(this, getHandler(), new ArrayList<FileItem>(), 2);
        listView.setAdapter(fileAdapter);
    }

    @Override
    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onLabelClick() {
        showFolderDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 802) {
            updateFileList((ArrayList<FileItem>) msg.obj);
            return true;
        }
        // Only 808 messages from the default compound button record a path; other 808 messages go
        // to the base class.
        if (msg.what == 808 && msg.arg2 == R.id.defualt_compoundButton) {
            mChosenPath = (String) msg.obj;
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void finish() {
        // Applied before super.finish so the result is set in time; the image path is stored
        // first, then the background image is switched on.
        if (!TextUtils.isEmpty(mChosenPath)) {
            ConfigChanger changer = new ConfigChanger();
            changer.bgImgTo(mChosenPath);
            changer.useBgImg(true);
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
