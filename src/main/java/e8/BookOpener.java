package e8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import java.io.File;

import k8.BookContent;
import u5.CloudItem;

public class BookOpener {

    /**
     * Both schemes are used here to build URLs and are stripped again by pageClass, so a plugin
     * URL and a page URL with the same name resolve to the same class.
     */
    public static final String SCHEME_PLUGIN = "plugin://";
    public static final String SCHEME_PAGE = "fragment://";

    private static final String TAG = "BookOpener";
    /**
     * Class created by reflection for any http or https URL; it receives that URL under the "url"
     * argument.
     */
    private static final String WEB_PAGE = "com.torbedor.iReader.ui.fragment.WebFragment";
    /**
     * Maps short page names to fragment class names; pageClass scans the rows in order and takes
     * the first whose name equals the whole path after the scheme, with any query removed.
     */
    private static final String[][] PAGES = {
            {"TaskWebFragment", "com.torbedor.iReader.ui.fragment.TaskWebFragment"},
            {"SwitchFreeModeAnimFragment", "com.torbedor.iReader.ui.fragment.SwitchFreeModeAnimFragment"},
            {"LocalBookFragment", "com.torbedor.iReader.local.filelocal.LocalBookFragment"},
            {"ReadHistoryFragment", "com.torbedor.iReader.history.ui.ReadHistoryFragment"},
            {"CloudFragment", "com.torbedor.iReader.cloud3.ui.CloudFragment"},
            {"MessageFragment", "com.torbedor.iReader.ui.fragment.MessageFragment"},
            // the store tab's page, which the tree holds as the library page
            {"pluginwebdiff_bookstore/BookStoreFragment", "com.torbedor.iReader.ui.fragment.BookLibraryFragment"},
    };
    /**
     * Parsed by pageClass like the other two schemes, but no method here builds URLs with it.
     */
    private static final String SCHEME_MAIN_PAGE = "page://main/";

    /**
     * Book whose id the instance open methods pass along; when null they send an empty argument
     * Bundle.
     */
    public BookContent mBookContent;

    public static String getPluginPath(String pluginId) {
        return SCHEME_PLUGIN + pluginId;
    }

    public static String getPluginUrl(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getUrlOf(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getFragmentUrl(String pageName) {
        return SCHEME_PAGE + pageName;
    }

    public static String getPageUrl(String pageName) {
        return getFragmentUrl(pageName);
    }

    public static String buildFragmentPath(String pageName) {
        return getFragmentUrl(pageName);
    }

    public static String resolveName(String pageName) {
        return getFragmentUrl(pageName);
    }

    private static String pageClass(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith(SCHEME_PAGE) || url.startsWith(SCHEME_MAIN_PAGE) || url.startsWith(SCHEME_PLUGIN)) {
            String name = url.substring(url.startsWith(SCHEME_PAGE) ? SCHEME_PAGE.length()
                    : url.startsWith(SCHEME_PLUGIN) ? SCHEME_PLUGIN.length() : SCHEME_MAIN_PAGE.length());
            int query = name.indexOf('?');
            name = query < 0 ? name : name.substring(0, query);
            if (name.indexOf('.') > 0) {
                return name;
            }
            for (String[] page : PAGES) {
                if (page[0].equals(name)) {
                    return page[1];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Instantiates the class that pageClass finds through its no-argument constructor and sets the
     * caller's Bundle, or an empty one, as its arguments. Any failure, such as an unknown class or
     * one that is not a Fragment, is logged and gives null; because the cast is unchecked, a
     * mismatched T fails only at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T createFragment(String url, Bundle args) {
        String className = pageClass(url);
        if (className == null) {
            return null;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            fragment.setArguments(args == null ? new Bundle() : args);
            return (T) fragment;
        } catch (Exception e) {
            LOG.E(TAG, "cannot create " + className, e);
            return null;
        }
    }

    /**
     * Web URLs go to WEB_PAGE with a copy of the arguments plus "url", which leaves the caller's
     * Bundle untouched; every other URL goes through createFragment.
     */
    private static Fragment createPage(String url, Bundle args) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Bundle bundle = args == null ? new Bundle() : new Bundle(args);
            bundle.putString("url", url);
            try {
                Fragment fragment = (Fragment) Class.forName(WEB_PAGE).newInstance();
                fragment.setArguments(bundle);
                return fragment;
            } catch (Exception e) {
                LOG.E(TAG, "cannot create the web page", e);
                return null;
            }
        }
        return createFragment(url, args);
    }

    /**
     * Short form that adds to the back stack and asks for no result (request code -1).
     */
    public static void startFragment(Activity activity, String url, Bundle args) {
        startFragment(true, activity, url, args, -1, true);
    }

    /**
     * Returns false when no FragmentActivity is available, the URL is empty or no page can be
     * built; otherwise it hosts the page and returns true. A null activity falls back to the app's
     * current activity.
     */
    public static boolean startFragment(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        if (activity == null) {
            activity = APP.getCurrActivity();
        }
        if (!(activity instanceof FragmentActivity) || TextUtils.isEmpty(url)) {
            return false;
        }
        Fragment page = createPage(url, args);
        if (page == null) {
            LOG.I(TAG, "no page for " + url);
            return false;
        }
        // -1 means no result is wanted; any other code is also written into the page's arguments
        // under "requestCode".
        if (requestCode != -1 && page.getArguments() != null) {
            page.getArguments().putInt("requestCode", requestCode);
        }
        if (activity instanceof ActivityBase && page instanceof BaseFragment) {
            // the activity's own page stack hosts the app's pages; the page below gets the result
            CoverFragmentManager pages = ((ActivityBase) activity).getCoverFragmentManager();
            if (requestCode != -1) {
                pages.startFragmentForResult((BaseFragment) page, requestCode);
            } else {
                pages.startFragment((BaseFragment) page);
            }
            return true;
        }
        // Pages outside the cover stack are added over the activity's content view. addToBack
        // matters only on this path, where the URL becomes the name of the back-stack entry.
        FragmentActivity host = (FragmentActivity) activity;
        androidx.fragment.app.FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page);
        if (addToBack) {
            transaction.addToBackStack(url);
        }
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, where commit would throw; the cost is that this change is not kept in that saved
        // state.
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * This method and the open, openUrl, openPage, openPlugin, openFragment, openForResult,
     * openInActivity, openReport and openBookDetail overloads that follow only forward to
     * startFragment and drop its result. The three-argument forms add to the back stack with no
     * request code.
     */
    public static void open(Activity activity, String url, Bundle args) {
        startFragment(activity, url, args);
    }

    public static void open(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(true, activity, url, args, requestCode, animate);
    }

    public static void open(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(addToBack, activity, url, args, requestCode, animate);
    }

    public static void openUrl(Activity activity, String url, Bundle args) {
        startFragment(activity, url, args);
    }

    public static void openUrl(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(true, activity, url, args, requestCode, animate);
    }

    public static void openUrl(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(addToBack, activity, url, args, requestCode, animate);
    }

    public static void openPage(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(addToBack, activity, url, args, requestCode, animate);
    }

    public static void openPlugin(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(true, activity, url, args, requestCode, animate);
    }

    public static void openFragment(Activity activity, String url, Bundle args) {
        startFragment(activity, url, args);
    }

    public static void openForResult(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        startFragment(true, activity, url, args, requestCode, animate);
    }

    public static void openInActivity(boolean addToBack, Activity activity, String url, Bundle args, boolean animate) {
        startFragment(addToBack, activity, url, args, -1, animate);
    }

    public static void openReport(Activity activity, String url, Bundle args) {
        startFragment(activity, url, args);
    }

    public static void openBookDetail(Activity activity, String url, Bundle args) {
        startFragment(activity, url, args);
    }

    public static boolean intercept(Object errorView, Activity activity, String url, Object options, boolean hideTopBar) {
        if (url == null || !(url.startsWith(SCHEME_PLUGIN) || url.startsWith(SCHEME_PAGE))) {
            return false;
        }
        startFragment(activity, url, null);
        return true;
    }

    /**
     * A URL naming an existing regular file opens the reader, with that path put under
     * KEY_BOOK_PATH in a copy of the arguments. Anything else, a missing file included, is handed
     * to startFragment as a page URL.
     */
    public static void openBook(Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        if (url != null && new File(url).isFile()) {
            Bundle bundle = args == null ? new Bundle() : new Bundle(args);
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, url);
            startReader(activity, bundle);
        } else {
            startFragment(true, activity, url, args, requestCode, animate);
        }
    }

    public static void openBook(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        openBook(activity, url, args, requestCode, animate);
    }

    /**
     * Opens the reader by book id. A KEY_BOOK_PATH already in the arguments is kept; otherwise the
     * path comes from the database row for the id, and an unknown id returns without opening
     * anything. The id is added as a string, and a KEY_CHAP_INDEX entry also sets the reader's
     * static sCanJumpChapter flag before launch.
     */
    public static void openBook(int bookId, Bundle args) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        if (!bundle.containsKey(Activity_BookBrowser_TXT.KEY_BOOK_PATH)) {
            com.torbedor.iReader.read.Book.BookItem item = DBAdapter.getInstance().queryBookID(bookId);
            if (item == null) {
                return;
            }
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, item.mFile);
        }
        bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_ID, String.valueOf(bookId));
        if (bundle.containsKey(Activity_BookBrowser_TXT.KEY_CHAP_INDEX)) {
            Activity_BookBrowser_TXT.sCanJumpChapter = true;
        }
        startReader(APP.getCurrActivity(), bundle);
    }

    /**
     * With no activity the application context starts the reader, and starting an activity from a
     * non-activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    private static void startReader(Activity activity, Bundle args) {
        android.content.Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        intent.putExtras(args);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean tryOpenBook(Activity activity, int bookId, String filePath, int bookType, boolean isCartoon) {
        return false;
    }

    /**
     * Opens the file stored for bookId and returns true only when the id is positive, its row has
     * a file path that differs from filePath, and that path is an existing file. For example, id 5
     * stored as b.epub with filePath a.epub opens b.epub, while filePath b.epub returns false.
     */
    public static boolean openDirect(Activity activity, int bookId, String filePath, int requestCode) {
        com.torbedor.iReader.read.Book.BookItem item = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : null;
        if (item == null || item.mFile == null || item.mFile.equals(filePath) || !new File(item.mFile).isFile()) {
            return false;
        }
        openBook(activity, item.mFile, null, requestCode, false);
        return true;
    }

    /**
     * Uses the cloud item's local file when it exists; otherwise it opens by the item's book id,
     * and an id that is not a number is only logged.
     */
    public static void open(CloudItem item, Activity activity, int requestCode) {
        if (new File(item.getFilePath()).isFile()) {
            openBook(activity, item.getFilePath(), null, requestCode, true);
            return;
        }
        try {
            openBook(Integer.parseInt(item.getBookId()), null);
        } catch (NumberFormatException e) {
            LOG.E(TAG, "no book for " + item.getBookId(), e);
        }
    }

    public static boolean interceptOpen(Activity activity, int bookId, String filePath, int bookType, boolean isCartoon) {
        return tryOpenBook(activity, bookId, filePath, bookType, isCartoon);
    }

    public void setBookContent(BookContent content) {
        mBookContent = content;
    }

    public void insertTailPageAd(String adId) {
    }

    /**
     * Sends the content's book id under "bookId" so the opened page gets the book; with null
     * content the Bundle stays empty.
     */
    public void open(Activity activity, BookContent content, String url) {
        Bundle args = new Bundle();
        if (content != null) {
            args.putInt("bookId", content.getBookItem().mBookID);
        }
        startFragment(activity, url, args);
    }

    public void openUrl(Activity activity, BookContent content, String url) {
        open(activity, content, url);
    }

    /**
     * Uses the book stored by setBookContent.
     */
    public void openChapterAd(Activity activity, String url) {
        open(activity, mBookContent, url);
    }

    /**
     * Packs the gift URL and book details into arguments and asks startFragment for the
     * SendGiftFragment path under the plugin scheme, adding to the back stack with no request
     * code.
     */
    public void sendGift(Activity activity, String url, int bookId, String bookName, int chapterIndex) {
        Bundle args = new Bundle();
        args.putString("giftUrl", url);
        args.putInt("bookId", bookId);
        args.putString("bookName", bookName);
        args.putInt("chapterIndex", chapterIndex);
        startFragment(true, activity, getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", args, -1, true);
    }

    /**
     * For the serial-shelf scheme, a book not yet on the shelf whose current item has an mID of 0
     * or more is inserted as a shelf book one below the order that queryFirstOrder returns, and
     * true comes back; in every other case onShelf is returned unchanged. Any other URL opens as a
     * page for the current book, and onShelf is again returned as it is.
     */
    public boolean openSerialBook(Activity activity, Object shelfHelper, String url, int bookId, boolean onShelf) {
        if (url.startsWith("iReaderSerialBookShelf://")) {
            if (!onShelf && mBookContent != null && mBookContent.getBookItem().mID >= 0) {
                DBAdapter.getInstance().insertShelfItem(mBookContent.getBookItem().mID, DBAdapter.SHELF_TYPE_BOOK,
                        DBAdapter.getInstance().queryFirstOrder() - 1, 0, DBAdapter.CLASS_SHELF);
                return true;
            }
            return onShelf;
        }
        open(activity, mBookContent, url);
        return onShelf;
    }
}
