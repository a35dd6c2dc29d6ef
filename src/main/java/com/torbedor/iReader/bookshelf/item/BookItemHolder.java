/*
 * Carries one bookshelf book or list item for display, built by BookCoverManager.readHolder from a
 * joined shelf and book row. Several fields hold the same value under different names for
 * different readers. The class also reports an exposure event with the book's id and source. Its
 * getters return the plain fields, except getId, which returns bookId.
 */
package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

import bookmodel.BookCoverInfo;

import org.json.JSONObject;

public class BookItemHolder extends BookEvent {

    /**
     * The row id from the book table; readHolder copies it into itemId as well.
     */
    public int id;
    public int itemId;
    public int bookId;
    public int netBookId;
    public int originalBookId;
    public int bookType;
    public int type;
    public int resourceType;
    public int sourceType;
    public int imageType;
    public int status;
    /**
     * readHolder fills name, bookName and title with the same value.
     */
    public String name;
    public String bookName;
    public String title;
    public String author;
    /**
     * readHolder fills path, bookPath and filePath with the same value.
     */
    public String path;
    public String bookPath;
    public String filePath;
    public String format;
    public String tag;
    public String bookFrom;
    /**
     * readHolder copies className into folderName and folderId.
     */
    public String className;
    public String folderId;
    public String folderName;
    public String extraData;
    public String readPosition;
    public String coverPath;
    public String coverUrl;
    public int coverColor;
    public int coverBadge;
    public int coverSign;
    public int coverPosition;
    public BookCoverInfo coverInfo;
    public DOWNLOAD_INFO downloadInfo;
    public float progress;
    public int progressState;
    public int readChapter;
    public int totalChapters;
    public int readProgress;
    public int chapterCount;
    public int curPosition;
    public long lastReadTime;
    public boolean needUpdate;
    public boolean isPlaying;
    public boolean isSingle;
    public boolean showSelect;
    /**
     * readHolder sets updating and needUpdate together, from a new-chapter count above 0.
     */
    public boolean updating;
    public boolean finished;
    public String label;

    /**
     * Returns bookId, not the row id in the id field.
     */
    public int getId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Counts as read with a chapter above 0 or any non-empty read position.
     */
    public boolean hasRead() {
        return readChapter > 0 || (readPosition != null && readPosition.length() > 0);
    }

    /**
     * Mirrors BookHolder.isLocalBook: a bookId above 0 is online, 0 or less is local.
     */
    public boolean isOnlineBook() {
        return bookId > 0;
    }

    /**
     * Only the two type codes 26 and 27 count; any other bookType is false.
     */
    public boolean isVoiceBook() {
        return bookType == 26 || bookType == 27;
    }

    /**
     * Builds a "get_Item" event with the book id as a string, the list position, style, location
     * and the bookSource field from BookEvent. The event is sent through MineRely.sensorsTrack.
     */
    public void trackExposure(String itemType, int position, String contentStyle, String showLocation) {
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", itemType);
            object.put("item_id", String.valueOf(bookId));
            object.put("content_number", position);
            object.put("content_style", contentStyle);
            object.put("position", showLocation);
            object.put("book_source", bookSource);
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same event as trackExposure, under another name.
     */
    public void trackExpose(String itemType, int position, String contentStyle, String showLocation) {
        trackExposure(itemType, position, contentStyle, showLocation);
    }
}
