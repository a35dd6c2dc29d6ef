/*
 * Describes one entry in a file browser: a real file or folder, or a label row with no file.
 * setFile derives the display name and size. It also gets an upper-case extension and a numeric
 * book type, by finding the extension in the parallel EXTS and TYPES tables. equals and hashCode
 * treat labels by their text and files by absolute path. The three comparators each put folders
 * before files and then sort by name, size or newest change.
 */
package com.torbedor.iReader.bookshelf.item;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public class FileItem {

    /**
     * Book type codes; the gaps at 7, 10, 11 and 13 are not used, and 0 stands for an unknown
     * type.
     */
    public static final int TYPE_TXT = 1;
    public static final int TYPE_UMD = 2;
    public static final int TYPE_CHM = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_EPUB = 5;
    public static final int TYPE_HWN = 6;
    public static final int TYPE_EBK2 = 8;
    public static final int TYPE_EBK3 = 9;
    public static final int TYPE_PDF = 12;
    public static final int TYPE_DOC = 14;
    public static final int TYPE_DOCX = 15;
    public static final int TYPE_WPS = 16;
    public static final int TYPE_XLS = 17;
    public static final int TYPE_XLSX = 18;
    public static final int TYPE_ET = 19;
    public static final int TYPE_PPT = 20;
    public static final int TYPE_PPTX = 21;
    public static final int TYPE_DPS = 22;

    /**
     * EXTS and TYPES are matched by index, so both must change together; "htm" at the end maps to
     * TYPE_HTML, like "html".
     */
    private static final String[] EXTS = {"txt", "umd", "chm", "html", "epub", "hwn", "ebk2", "ebk3", "pdf",
            "doc", "docx", "wps", "xls", "xlsx", "et", "ppt", "pptx", "dps", "htm"};
    private static final int[] TYPES = {TYPE_TXT, TYPE_UMD, TYPE_CHM, TYPE_HTML, TYPE_EPUB, TYPE_HWN, TYPE_EBK2, TYPE_EBK3,
            TYPE_PDF, TYPE_DOC, TYPE_DOCX, TYPE_WPS, TYPE_XLS, TYPE_XLSX, TYPE_ET, TYPE_PPT, TYPE_PPTX, TYPE_DPS, TYPE_HTML};

    public File mFile;
    public String mFileName;
    public long mFileSize;
    public String mStrType;
    public int mBookType;
    public String mLabel;
    public boolean mIsRoot;
    public boolean mImport;
    public boolean mSelected;

    public FileItem(File file) {
        setFile(file, null);
    }

    /**
     * With a null file the item becomes a label named by label; size and types keep their earlier
     * values.
     */
    public void setFile(File file, String label) {
        mFile = file;
        mLabel = label;
        mFileName = file == null ? label : file.getName();
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            // A folder's size is its child count, 0 when list() returns null, e.g. when it cannot
            // be read.
            mFileSize = children == null ? 0 : children.length;
            mStrType = "";
            mBookType = 0;
        } else if (file != null) {
            mFileSize = file.length();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Only the text after the last dot counts: "a.tar.gz" gives "gz", "book.TXT" gives
            // type "TXT" and book type 1, and a name with no dot gives "" and 0.
            String ext = dot < 0 ? "" : name.substring(dot + 1);
            mStrType = ext.toUpperCase(Locale.US);
            mBookType = getBookType(ext);
        }
    }

    /**
     * Case-insensitive, with one leading dot removed, so ".Epub" and "epub" both give 5; null or
     * an unknown extension gives 0.
     */
    public static int getBookType(String ext) {
        if (ext == null) {
            return 0;
        }
        String lower = ext.toLowerCase(Locale.US);
        if (lower.startsWith(".")) {
            lower = lower.substring(1);
        }
        for (int i = 0; i < EXTS.length; i++) {
            if (EXTS[i].equals(lower)) {
                return TYPES[i];
            }
        }
        return 0;
    }

    /**
     * Despite its name, returns the upper-case extension string, not the numeric type.
     */
    public String getBookType() {
        return mStrType;
    }

    /**
     * Office types are the range TYPE_DOC to TYPE_DPS, 14 to 22; new codes inside that range would
     * count as Office too.
     */
    public static boolean isOffice(int bookType) {
        return bookType >= TYPE_DOC && bookType <= TYPE_DPS;
    }

    public String getFullPath() {
        return mFile == null ? "" : mFile.getAbsolutePath();
    }

    /**
     * A label needs a label text and no file; an item with both is treated as a file.
     */
    public boolean isLabel() {
        return mLabel != null && mFile == null;
    }

    public boolean isDirectory() {
        return mFile != null && mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile != null && mFile.isFile();
    }

    /**
     * Only existing plain files with a known extension can be imported.
     */
    public boolean canImport() {
        return isFile() && mBookType != 0;
    }

    public boolean isCHM() {
        return mBookType == TYPE_CHM;
    }

    public boolean isHTML() {
        return mBookType == TYPE_HTML;
    }

    public boolean isPDF() {
        return mBookType == TYPE_PDF;
    }

    public boolean isEpub() {
        return mBookType == TYPE_EPUB;
    }

    public boolean isHWN() {
        return mBookType == TYPE_HWN;
    }

    public boolean isOffice() {
        return isOffice(mBookType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem)) {
            return false;
        }
        FileItem other = (FileItem) o;
        // A label equals only another label with the same text; it never equals a file item.
        if (isLabel() || other.isLabel()) {
            return isLabel() && other.isLabel() && mLabel.equals(other.mLabel);
        }
        // Two items with no file and no label both give "" as path and so compare equal.
        return getFullPath().equals(other.getFullPath());
    }

    @Override
    public int hashCode() {
        // Hashes the same value equals compares, so label and file items work as HashMap and
        // HashSet keys.
        return isLabel() ? mLabel.hashCode() : getFullPath().hashCode();
    }

    public static class NameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            // A null name compares as the text "null".
            return String.valueOf(a.mFileName).compareToIgnoreCase(String.valueOf(b.mFileName));
        }
    }

    public static class SizeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            // Ascending; for folders the size is their child count, so folders sort by how many
            // entries they hold.
            return Long.compare(a.mFileSize, b.mFileSize);
        }
    }

    public static class DateComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            long ta = a.mFile == null ? 0 : a.mFile.lastModified();
            long tb = b.mFile == null ? 0 : b.mFile.lastModified();
            // The arguments are swapped so newer files come first; an item with no file counts as
            // time 0 and sorts last.
            return Long.compare(tb, ta);
        }
    }
}
