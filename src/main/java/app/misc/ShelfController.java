/*
 * Loads bookshelf side data from the server and handles a book's download and removal. Each loader
 * signs its query parameters with RequestSigner, sends the request through PluginRely, and reads
 * the JSON reply's code field. Apart from the page-limit failure in loadBookshelfRank, each
 * listener callback is posted to the application handler rather than run in the HTTP callback.
 * Recommendations go to the RecListener field set by setRecListener, while gold and rank results
 * go to listeners passed with each call. The rank loader keeps its page counter in a field between
 * calls, so a fresh load must come before any load of more.
 */
package app.misc;

import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.core.download.CloudDownload;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.book.BookItem2;

import s3.RequestSigner;

import c6.DownloadManager2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.tools.FILE;

public class ShelfController {
    /**
     * Page of the rank list last requested, starting at 1. loadBookshelfRank resets it on a fresh
     * load and adds 1 for each load of more.
     */
    public int page = 1;
    /**
     * Read when the reply arrives and again when the posted runnable runs. Setting it to null
     * before a reply arrives drops that reply's callbacks.
     */
    public RecListener recListener;

    /**
     * Requests free recommended books with a fixed size of 10. On code 0, the body's "list" array
     * is mapped by fastjson to BooksBean objects, and each one is converted with
     * toShelfRecBookData. A non-zero code, a parse failure or event 0 reports onFail.
     */
    public void loadFreeRecBooks(final int size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("", Account.getInstance().getUserName());
        params.put("size", "10");
        RequestSigner.sign(params);
        String paramStr = Util.getUrledParamStr(params);

        String url = URL.URL_FREE_SHELF_REC_BOOK + "?" + paramStr;
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object httptag, Object... objects) {
                final JSONObject bookshelfConfigObj;
                // Only event 5 has its tag parsed; event 0 reports failure and other events are
                // ignored.
                switch (what) {
                    case 5:
                        try {
                            bookshelfConfigObj = new JSONObject(String.valueOf(httptag));
                            int code = bookshelfConfigObj.getInt("code");
                            if ((recListener != null)) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 0) {
                                            JSONObject bodyObj = bookshelfConfigObj.optJSONObject("body");
                                            // A missing body or list gives onLoaded(null). A list
                                            // that parses to nothing gives an empty ArrayList
                                            // instead, including when parseArray returns null, so
                                            // listeners must handle both.
                                            if (bodyObj == null || bodyObj.optJSONArray("list") == null) {           //没有推荐的书籍内容
                                                recListener.onLoaded(null);
                                            } else {
                                                ArrayList<ShelfRecBookData.BooksBean> bookDatas = (ArrayList<ShelfRecBookData.BooksBean>) JSON.parseArray(bodyObj.optJSONArray("list").toString(), ShelfRecBookData.BooksBean.class);
                                                ArrayList<ShelfRecBookData> bookDataList = new ArrayList<>();

                                                if (bookDatas != null) {
                                                    for (int i = 0; i < bookDatas.size(); i++) {
                                                        bookDataList.add(bookDatas.get(i).toShelfRecBookData());
                                                    }
                                                }

                                                recListener.onLoaded(bookDataList);
                                            }
                                        } else {
                                            recListener.onFail();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LOG.e(e.getMessage());
                            if (recListener != null) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recListener.onFail();
                                    }
                                });
                            }
                        }
                        break;
                    case 0:
                        if (recListener != null) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    recListener.onFail();
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
    }

    /**
     * Fetches the user's coin amount, draw page URL and "today" object, tagging the request with
     * source=bookshelf. A code-0 reply without a body gives an empty coin text with null URL and
     * today. With a body, a missing coinAmount reads as "0" and a missing drawIndexUrl or today
     * reads as null. Example: body {"coinAmount":"120"} gives onLoaded("120", null, null).
     */
    public void loadGoldAndCash(final GoldListener listener) {
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("", Account.getInstance().getUserName());
        RequestSigner.sign(params);

        String paramStr = Util.getUrledParamStr(params);
        String url = URL.URL_ACCOUNT_GOLD_AND_CASH + "?" + paramStr + "&source=bookshelf";
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object httptag, Object... objects) {
                final JSONObject bookshelfConfigObj;
                switch (what) {
                    case 5:
                        try {
                            bookshelfConfigObj = new JSONObject(String.valueOf(httptag));
                            int code = bookshelfConfigObj.getInt("code");
                            if (listener != null) {
                                if (code == 0) {
                                    JSONObject bodyObj = bookshelfConfigObj.optJSONObject("body");
                                    if (bodyObj == null) {           // 没有内容
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onLoaded("", null, null);
                                            }
                                        });
                                    } else {
                                        String coinAmount = "0";
                                        String drawIndexUrl;

                                        // Field reads have their own try. If one throws,
                                        // drawIndexUrl becomes null but coinAmount keeps anything
                                        // read before the failure, and the listener still gets
                                        // onLoaded rather than onFail.
                                        try {
                                            if (bodyObj.has("cash")) {
                                                bodyObj.getString("cash");
                                            }
                                            if (bodyObj.has("coinAmount")) {
                                                coinAmount = bodyObj.getString("coinAmount");
                                            }
                                            drawIndexUrl = bodyObj.has("drawIndexUrl") ? bodyObj.getString("drawIndexUrl") : null;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            drawIndexUrl = null;
                                        }
                                        // optJSONObject returns null when "today" is not an
                                        // object, so todayObj is either an object or null.
                                        final JSONObject todayObj = bodyObj.has("today") ? bodyObj.optJSONObject("today") : null;
                                        // Copies into final locals so the posted runnable can
                                        // capture them.
                                        final String coinText = coinAmount;
                                        final String drawUrl = drawIndexUrl;
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onLoaded(coinText, drawUrl, todayObj);
                                            }
                                        });
                                    }
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFail();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e.getMessage());
                            if (listener != null) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFail();
                                    }
                                });
                            }
                        }

                        break;
                    case 0:
                        if (listener != null) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
    }

    /**
     * With more false, a progress dialog is shown and the list restarts at page 1. With more true,
     * the next page is requested. Pages past 3 fail at once with no request. Example: calls with
     * false, true, true fetch pages 1, 2, 3, and the next call with true sets page to 4 and fails.
     * Each reply path hides the progress dialog before calling the listener.
     */
    public void loadBookshelfRank(boolean more, final RankListener listener) {
        if (listener == null) {
            return;
        }
        if (more) {
            page++;
        } else {
            APP.showProgressDialog("");
            page = 1;
        }
        if (page > 3) {
            listener.onFail();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("", Account.getInstance().getUserName());
        RequestSigner.sign(params);

        String paramStr = Util.getUrledParamStr(params);
        // Asks for 10 entries per page through currentPage and pageSize, followed by the signed
        // parameters.
        String url = URL.URL_BOOKSHELF_RANK + "?currentPage=" + page + "&pageSize=10&" + paramStr;
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object httptag, Object... objects) {
                final JSONObject bookshelfConfigObj;
                switch (what) {
                    case 5:
                        try {
                            bookshelfConfigObj = new JSONObject(String.valueOf(httptag));
                            final int code = bookshelfConfigObj.getInt("code");
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.hideProgressDialog();
                                    if (code == 0) {
                                        // A body that is missing, or is not a JSON array, counts
                                        // as no content and is reported with onFail.
                                        JSONArray bodyObj = bookshelfConfigObj.optJSONArray("body");
                                        if (bodyObj == null) {        // 无内容
                                            listener.onFail();
                                        } else {
                                            ArrayList<BookShelfRankBean> rankBeans = (ArrayList<BookShelfRankBean>) JSON.parseArray(bodyObj.toString(), BookShelfRankBean.class);
                                            listener.onLoaded(rankBeans);
                                        }
                                    } else {
                                        listener.onFail();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LOG.e(e.getMessage());
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.hideProgressDialog();
                                    listener.onFail();
                                }
                            });
                        }
                        break;

                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.hideProgressDialog();
                                listener.onFail();
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
    }

    /**
     * Registers a CloudDownload for the book with DownloadManager2, then starts the download named
     * by the book's file path.
     */
    public void downloadBook(BookItem2 mBook) {
        CloudDownload cloudDownload = new CloudDownload(mBook);
        DownloadManager2.getInstance().addDownload(cloudDownload);
        DownloadManager2.getInstance().startDownload(mBook.getFilePath());
    }

    public void removeBook(final BookItem2 mBook) {
        // Books with a store id are on the cloud shelf too: the local record goes and the cloud
        // shelf is updated; local-only books ask first, then lose their file as well.
        String bookId = mBook.bookId > 0 ? String.valueOf(mBook.bookId) : null;

        // bookId is null for ids of 0 or below, so those books take the confirmation path.
        // Example: id 0 asks first; id 42 is removed at once.
        if (!TextUtils.isEmpty(bookId)) {
            DBAdapter.getInstance().deleteBook(mBook.getFilePath());
            ShelfDataManager.getInstance().uploadBookshelfIfNeeded(false);
            // Both paths send message 920024 only after the database record is deleted.
            APP.sendEmptyMessage(920024);
        } else {
            APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.bookshelf_sync_unfound_book), R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventId, Object obj) {
                    // Only footer event 11 deletes anything, removing the file first and then the
                    // record. Any other event leaves both in place.
                    if (eventId == 11) {
                        FILE.delete(mBook.getFilePath());
                        DBAdapter.getInstance().deleteBook(mBook.getFilePath());
                        APP.sendEmptyMessage(920024);
                    }
                }
            }, null);
        }
    }

    public void setRecListener(RecListener recListener) {
        this.recListener = recListener;
    }

    public interface RecListener {
        void onLoaded(ArrayList<ShelfRecBookData> books);

        void onEmpty();

        void onFail();
    }

    /**
     * onFail covers a non-zero code, a missing or non-array body, parse errors, event 0 and the
     * page limit.
     */
    public interface RankListener {
        void onLoaded(ArrayList<BookShelfRankBean> rankBeans);

        void onFail();
    }

    /**
     * goldCount carries the coinAmount text, url the drawIndexUrl and today the "today" object;
     * url and today may be null.
     */
    public interface GoldListener {
        void onLoaded(String goldCount, String url, JSONObject today);

        void onFail();
    }
}
