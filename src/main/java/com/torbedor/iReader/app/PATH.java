/*
 * Builds most app storage paths under one root folder inside the app's private files directory,
 * creating most folders on demand. getRootDir caches the root with a trailing separator. Most
 * getters append a subfolder name and pass the result through dir, which creates the folder and
 * returns it with a trailing separator, so callers can append file names directly. Book, cover and
 * cache names combine the source file's name with its path hash. A few helpers parse chapter ids
 * back from paths, strip title brackets, or test whether a path lies in app storage.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class PATH {

    public static String FOLDER_NAME = "iReader";

    /**
     * Cached absolute root path ending in a separator; null until getRootDir runs, and reset to
     * null by init.
     */
    private static String sRoot;

    /**
     * Clears and recomputes the root, for example after FOLDER_NAME changes, since getRootDir
     * otherwise keeps returning the cached value.
     */
    public static synchronized void init() {
        sRoot = null;
        getRootDir();
    }

    private static Context context() {
        return APP.getAppContext();
    }

    /**
     * Creates the folder and any missing parents, and appends File.separator only when it is
     * missing, so "a/b" and "a/b/" both give "a/b/".
     */
    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static synchronized String getRootDir() {
        if (sRoot == null) {
            sRoot = dir(new File(context().getFilesDir(), FOLDER_NAME).getAbsolutePath());
        }
        return sRoot;
    }

    public static String getBookDir() {
        // No separator is added before "books" because getRootDir already ends with one; the same
        // holds for the other subfolder getters.
        return dir(getRootDir() + "books");
    }

    public static String getCoverDir() {
        return dir(getRootDir() + "covers");
    }

    public static String getCacheDir() {
        return dir(getRootDir() + "cache");
    }

    public static String getCacheDirInternal() {
        return dir(context().getCacheDir().getAbsolutePath());
    }

    public static String getCachePath(String url) {
        // Names the cache file by the URL's String.hashCode; a null URL maps to 0, so every null
        // URL shares one path.
        return getCacheDir() + (url == null ? 0 : url.hashCode());
    }

    public static String getChapDir() {
        return dir(getRootDir() + "chap");
    }

    public static String getChapRecBookDir() {
        return dir(getRootDir() + "chaprec");
    }

    public static String getFontDir() {
        return dir(getRootDir() + "fonts");
    }

    public static String getBackupDir() {
        return dir(getRootDir() + "backup");
    }

    public static String getImageSaveDir() {
        return dir(getRootDir() + "images");
    }

    public static String getMarketDir() {
        return dir(getRootDir() + "market");
    }

    public static String getCartoonDir(String bookId) {
        // Creates a folder for each book under cartoon, for example root/cartoon/123/ for book id
        // 123; getPaintPath adds paintId plus ".zpt" inside it.
        return dir(getRootDir() + "cartoon" + File.separator + bookId);
    }

    public static String getPaintPath(String bookId, String paintId) {
        return getCartoonDir(bookId) + paintId + ".zpt";
    }

    public static File getDuplicatesDir() {
        return new File(dir(getRootDir() + "duplicates"));
    }

    public static String getCloudCachePath() {
        // Only the cache folder is created here; the cloud subfolder is not passed through dir, so
        // it has to exist before shelf.cache is written.
        return getCacheDir() + "cloud" + File.separator + "shelf.cache";
    }

    public static String getUsrHeadPicPath(String userName) {
        return dir(getRootDir() + "head") + (userName == null ? 0 : userName.hashCode()) + ".jpg";
    }

    public static String getChapPathName(int bookId, int chapId) {
        // Example: bookId 12 and chapId 3 give root/chap/12/3.chp, and root/chap/12/ is created
        // first.
        return dir(getChapDir() + bookId) + chapId + ".chp";
    }

    public static int getChapIDByChapPathName(String chapPathName) {
        // Returns -1 for a null or empty path, a name not ending in ".chp", or a non-numeric stem.
        // Example: .../chap/12/3.chp yields 3, while .../chap/12/x.chp yields -1.
        if (TextUtils.isEmpty(chapPathName) || !chapPathName.endsWith(".chp")) {
            return -1;
        }
        String name = new File(chapPathName).getName();
        try {
            return Integer.parseInt(name.substring(0, name.length() - ".chp".length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getChapListPathName_New(int bookId) {
        return dir(getChapDir() + bookId) + "chaplist";
    }

    public static String getSerializedEpubBookDir(int bookId) {
        return dir(getBookDir() + "epub" + File.separator + bookId);
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        return getSerializedEpubBookDir(bookId) + chapId + ".epc";
    }

    public static String getSerializedEpubResPathName(int bookId, int version) {
        return getSerializedEpubBookDir(bookId) + "res_" + version + ".epr";
    }

    private static String nameOf(String filePath) {
        return filePath == null ? "" : new File(filePath).getName();
    }

    public static String getBookCachePathName(String filePath) {
        // Example: dir/a.txt becomes root/cache/book/a.txt_ followed by the full path's hash, so
        // two a.txt files from different folders get different names; the ".cache" and ".openfail"
        // variants add suffixes to this same base.
        return dir(getCacheDir() + "book") + nameOf(filePath) + "_" + (filePath == null ? 0 : filePath.hashCode());
    }

    public static String getBookCachePathNamePostfix(String filePath) {
        return getBookCachePathName(filePath) + ".cache";
    }

    public static String getBookNameCheckOpenFail(String filePath) {
        return getBookCachePathName(filePath) + ".openfail";
    }

    public static String getBookRecomendPath(String filePath) {
        // Unlike the cache variants, this does not create the recommend folder.
        return getRootDir() + "recommend" + File.separator + nameOf(filePath) + "_"
                + (filePath == null ? 0 : filePath.hashCode());
    }

    public static String getCoverPathName(String filePath) {
        return getCoverDir() + nameOf(filePath) + "_" + (filePath == null ? 0 : filePath.hashCode()) + ".cover";
    }

    public static String getBookCoverPath(String filePath) {
        return getCoverPathName(filePath);
    }

    /**
     * Trims whitespace, then removes at most one leading 《 and one trailing 》, so " 《Title》 "
     * becomes "Title"; null gives an empty string.
     */
    public static String getBookNameNoQuotation(String bookName) {
        if (bookName == null) {
            return "";
        }
        String name = bookName.trim();
        if (name.startsWith("《")) {
            name = name.substring(1);
        }
        if (name.endsWith("》")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    public static boolean isInternalBook(String filePath) {
        // A plain string-prefix test against the app's data directory.
        return filePath != null && filePath.startsWith(context().getApplicationInfo().dataDir);
    }

    public static boolean isSandBox(String path) {
        // Uses contains rather than startsWith, so the files directory may appear anywhere in the
        // path.
        return path != null && path.contains(context().getFilesDir().getAbsolutePath());
    }
}
