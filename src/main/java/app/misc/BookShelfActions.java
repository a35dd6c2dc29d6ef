/*
 * Routes shelf requests to open or play a book. Album types go to the club player fragment, books
 * with a stored record open through BookNavigator, and anything else is fetched from the server
 * and handed to the plugin's JavaScript command runner. openBook falls back to runShelfCommand,
 * and playBookChapter falls back to a chapter request that ends in runPhpCommand; both network
 * paths write a "startShelef" flag into the command JSON first. Exception and event-0 branches
 * clear the loading flag that BookLoadingTracker keeps for the book. All methods are static and
 * share no state.
 */
package app.misc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import reader.BookNavigator;

import e8.BookOpener;

import http.HttpEvent;

import http.HttpEventListener2;

import loading.BookLoadingTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfActions {

    /**
     * Type value that openBookByType treats as not yet known, so it looks the book up to get its
     * stored mType instead.
     */
    public static final int defaultType = 0;


    public static final String TAG = "BookShelfProvider";

    /**
     * Opens ClubPlayerFragment from the bookstore plugin, passing the book id as "albumId" and the
     * type as "reqType". With no current activity nothing opens. Any exception from resolving the
     * plugin path or starting the fragment is only logged, so callers get no failure signal.
     */
    public static void openClubPlayer(int bookId, int reqType) {
        try {
            String pluginId = "pluginwebdiff_bookstore";
            String uri = BookOpener.getPluginPath(pluginId) + "/ClubPlayerFragment";
            Bundle args = new Bundle();
            args.putInt("albumId", bookId);
            args.putInt("reqType", reqType);
            Activity activity = APP.getCurrActivity();

            if (activity != null) {
                BookOpener.startFragment(activity, uri, args);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Passing -1 as the third argument makes playBookChapter skip the local lookup and always
     * request the chapter from the server.
     */
    public static void playBook(int bookId, int page) {
        playBookChapter(bookId, page, -1);
    }

    /**
     * Album types are checked before the database, so they never open a local record. Other types
     * open the stored book when DBAdapter has one and need the network only when it does not.
     */
    public static void openBook(int bookId, int type, String bookCommand, boolean isCache) {
        // these types are albums and open in the club player
        if (26 == type ||
                27 == type) {
            // With net type -1 the net-error toast is shown and the album is not opened.
            if (Device.getNetType() == -1) {
                APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                return;
            }

            openClubPlayer(bookId, type);
            return;
        }
        BookItem mBook = DBAdapter.getInstance().queryBookID(bookId, type);
        if (mBook != null) {
            BookNavigator.openBook(mBook, isCache);
        } else {
            if (Device.getNetType() == -1) {
                APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            } else {
                // bookCommand is not parsed here; runShelfCommand uses it as the request URL.
                runShelfCommand(bookCommand, bookId, isCache);
            }
        }
    }

    /**
     * Resolves a type that is not yet known. With defaultType, the stored record's mType replaces
     * it, so an album stored as 26 or 27 still reaches the club player. If no record exists, or a
     * type was given, the call goes straight to openBook. Example: openBookByType(5, 0, cmd,
     * false) with a stored item of mType 26 becomes openBook(5, 26, cmd, false).
     */
    public static void openBookByType(int bookId, int bookType, String content, boolean isCache) {
        if (bookType == defaultType) {
            BookItem item = DBAdapter.getInstance().queryBookID(bookId, bookType);
            if (item != null) {
                openBook(bookId, item.mType, content, isCache);
            } else {
                openBook(bookId, bookType, content, isCache);
            }
        } else {
            openBook(bookId, bookType, content, isCache);
        }
    }

    /**
     * chapedid is passed to queryBookID as the type argument. When it is not -1 and the record's
     * file exists on disk, the book opens locally and no request is made. Otherwise one chapter is
     * requested by page, and the command from the first list entry runs through runPhpCommand with
     * cache false.
     */
    public static void playBookChapter(final int bookId, final int chapter, int chapedid) {
        if (chapedid != -1) {
            BookItem book = DBAdapter.getInstance().queryBookID(bookId, chapedid);

            if (book != null && FILE.isExist(book.mFile)) {
                BookNavigator.openBook(book, false);
                return;
            }
        }
        // Appends the book id, then page set to chapter and size 1. For example, bookId 12 and
        // chapter 3 end the URL with "12&page=3&size=1".
        String url = URL.URL_BOOK_DETAIL_CHAPTER + "" + bookId + "&page=" + chapter + "&size=1";

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object tag) {

                // Only event 5 carries response text in tag to parse. Event 0 clears the loading
                // flag and shows the net-error toast, and any other event is ignored.
                switch (what) {
                    case 5:
                        if (tag != null) {
                            try {
                                String strJson = (String) tag;
                                JSONObject bodyObj = new JSONObject(strJson);
                                String code = bodyObj.optString("code");
                                String msg = bodyObj.optString("msg");
                                // A code other than "0" only shows the server's msg, and only when
                                // it is non-empty.
                                if ("0".equals(code)) {
                                    JSONObject bookShelfJo = bodyObj.optJSONObject("body");
                                    if (bookShelfJo != null) {
                                        JSONArray booksArray = bookShelfJo.getJSONArray("list");

                                        if (booksArray != null && booksArray.length() > 0) {
                                            // Only the first entry is used, matching the size of 1
                                            // in the request.
                                            JSONObject bookJob = (JSONObject) booksArray.get(0);
                                            String bookCommand = bookJob.getString("");
                                            if (!TextUtils.isEmpty(bookCommand)) {
                                                runPhpCommand(bookId, bookCommand, false);
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(msg)) {
                                    APP.showToast(msg);
                                }
                            } catch (Exception e) {
                                // Any JSON or cast failure while reading the reply ends the load
                                // by clearing the book's loading flag.
                                BookLoadingTracker.setLoading(bookId, false);
                            }
                        }
                        break;
                    case 0:
                        BookLoadingTracker.setLoading(bookId, false);
                        APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                        break;
                }
            }
        });
        httpChannel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * bookCommand itself is the request URL, sent through appendURLParamNoSign. The reply's "body"
     * is an array of entries whose "cmd" strings are JSON. The first entry whose rewritten command
     * is non-empty goes to the plugin and the loop stops, so at most one command runs per call.
     */
    public static void runShelfCommand(String bookCommand, final int bid, final boolean isCache) {
        HttpChannel httpChannel = new HttpChannel();

        httpChannel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object tag) {

                switch (what) {
                    case 5:
                        if (tag != null) {
                            try {
                                String strJson = (String) tag;
                                JSONObject bodyObj = new JSONObject(strJson);
                                String code = bodyObj.optString("code");
                                if ("0".equals(code)) {
                                    JSONArray booksArray = bodyObj.getJSONArray("body");
                                    if (booksArray != null) {
                                        for (int i = 0; i < booksArray.length(); i++) {
                                            JSONObject bookJob = (JSONObject) booksArray.get(i);
                                            String command = bookJob.getString("cmd");
                                            JSONObject commandObj = new JSONObject(command);
                                            // JSONObject.put replaces any "startShelef" value the
                                            // server sent with isCache.
                                            commandObj.put("startShelef", isCache);

                                            String bookCommand = commandObj.toString();
                                            if (!TextUtils.isEmpty(bookCommand)) {
                                                PluginRely.invokeJavascriptActionDoCommend(bookCommand);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                BookLoadingTracker.setLoading(bid, false);
                            }
                        }
                        break;
                    case 0:
                        BookLoadingTracker.setLoading(bid, false);
                        break;
                }
            }
        });
        httpChannel.getUrlString(URL.appendURLParamNoSign(bookCommand));
    }

    /**
     * Sends command as the dk parameter to the PHP cmd endpoint, network only. On code 0 the
     * reply's "body" object is itself the command: "startShelef" is set to cache and the object
     * goes to the plugin's JavaScript command runner. Events -1 and 0, and JSON errors, clear the
     * book's loading flag.
     */
    public static void runPhpCommand(final int bookId, String command, final boolean cache) {
        PluginRely.IPluginHttpListener callback = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object tag, Object... objects) {
                switch (what) {
                    case 5:
                        try {
                            // String.valueOf turns a null tag into the text "null". That text is
                            // not a JSON object, so it lands in the JSONException branch.
                            JSONObject data = new JSONObject(String.valueOf(tag));
                            int code = data.getInt("code");
                            if (code == 0) {
                                JSONObject body = data.optJSONObject("body");
                                if (body != null) {
                                    body.put("startShelef", cache);
                                    PluginRely.invokeJavascriptActionDoCommend(body.toString());
                                }
                            }
                        } catch (JSONException e) {
                            LOG.E(TAG, e.getMessage(), e);
                            BookLoadingTracker.setLoading(bookId, false);
                        }
                        break;
                    case -1:
                    case 0:
                        BookLoadingTracker.setLoading(bookId, false);
                        break;

                    default:
                        break;
                }
            }
        };

        String url = PluginRely.URL_BASE_PHP + "/webintf/api/cmd?dk=" + command;
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(url), callback, null);
    }
}
