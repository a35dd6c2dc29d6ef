/*
 * Plain data holder for one shelf book, with public mutable fields that callers read and write
 * directly. The fields path and filePath overlap. getKey prefers path and getFilePath prefers
 * filePath, and each falls back to the other, so either getter gives a usable value when only one
 * field was filled in. toString goes through getKey for the same reason.
 */
package app.book;

import bookmodel.BookCoverInfo;

public class BookItem2 {

    public int id;
    public int bookId;
    public int relatedBookId;
    public String name;
    public String bookName;
    public int type;
    public int bookType;
    public String path;
    public String filePath;
    public String coverPath;
    public boolean defaultCover;
    public boolean customCover;
    public String author;
    public String charset;
    public String pinyin;
    public String readPosition;
    public String readPercent;
    public String readLastTime;
    public int readTotalTime;
    public String readSummary;
    public int readZoom;
    public String readOffsetX;
    public String readOffsetY;
    public String isbn;
    public String publisher;
    public String publishDate;
    public String bookClass;
    public String className;
    public String folderName;
    public String tags;
    public String downUrl;
    public int downTotalSize;
    public int downStatus;
    public int shelfWeight;
    public boolean shelfCanDel;
    public boolean shelfHide;
    public long shelfOrder;
    public long shelfOrderInFolder;
    public int newChapterCount;
    public boolean hasNewChapter;
    public int autoOrder;
    public int bookStatus;
    public int finishStatus;
    public int status;
    public String extTxt1;
    public String extTxt2;
    public String extTxt3;
    public int extInt1;
    public int extInt2;
    public int resourceId;
    public String resourceName;
    public int resourceType;
    public int resourceVersion;
    public int resourceKind;
    public boolean pluginBook;
    public BookCoverInfo coverInfo;
    public String lastUpdate;
    public String progress;
    public String readStatus;
    public int bookFlag;
    public boolean coverExtra;
    public boolean extraFlag;
    public String extraData;
    public String extraInfo;
    public String desc;
    public String subDesc;
    public long keyId;
    public int src;
    public int source;
    public String updateText;
    public boolean updated;
    public int recordId;
    public String audioId;
    public int audioType;
    public String cartoonTag;

    /**
     * Identifies the book by its location; returns null only when both path and filePath are null.
     */
    public String getKey() {
        return path != null ? path : filePath;
    }

    public String getFilePath() {
        return filePath != null ? filePath : path;
    }

    /**
     * Search matches on the pinyin field, not on the name.
     */
    public String getSearchKey() {
        return pinyin;
    }

    /**
     * The summary key lives in the third spare text field.
     */
    public String getSummaryKey() {
        return extTxt3;
    }

    @Override
    public String toString() {
        // Prints only the identity fields, with the path taken through getKey's fallback.
        return "BookItem2{id=" + id + ", bookId=" + bookId + ", name=" + name + ", type=" + type + ", path=" + getKey() + "}";
    }
}
