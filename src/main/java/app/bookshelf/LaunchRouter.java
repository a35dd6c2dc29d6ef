/*
 * Routes app starts and incoming intents to the screen or task they ask for. dispatchIntent
 * inspects an intent's URI and, by scheme or prefix, hands off to scheme handling, update checks,
 * downloads, web pages, push handling or local file opening. Push and splash starts go on to
 * dispatchActionBundle or dispatchAction, which read an "action" code and JSON "data" from the
 * extras; push shelf data goes through parsePushShelf into dispatchPushShelf. Pushed or catalog
 * books are registered for online reading, imported from existing files or queued for download,
 * and one message is sent afterwards. Every method is static and the class holds no fields besides
 * constants.
 */
package app.bookshelf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import c5.BookOfflineHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.thirdplatform.push.PushStartShelfInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import d6.SoftUpdateManager;

import web.Browser;
import reader.BookNavigator;
import e3.SchemeRouter;
import e3.ShelfNavigator;

import e8.BookOpener;

import app.push.PushDataUtil;
import app.push.PushBookInfo;
import com.torbedor.iReader.thirdplatform.push.PushManager;

import app.misc.SchemeHandler;

import i8.DownloadInfoParser;

import util.StringUtil;
import ia.UrlOpener;

import download.DownloadStarter;

import u7.OfficeFileHelper;

import badge.BadgeManager;

import c6.DownloadManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static routing helpers; callers pass the Activity that should host any
 * screen started.
 */
public class LaunchRouter {

    /**
     * Action codes read by dispatchAction: 1 opens the url through openUrl and 2 opens it as a web
     * page, both falling back to the online homepage URL when the JSON has no "url".
     */
    public static final int ACTION_OPEN_HOMEPAGE = 1;
    public static final int ACTION_OPEN_WEB_PAGE = 2;

    /**
     * Further action codes handled by dispatchAction; 101 and 105 route to methods with empty
     * bodies, so those codes have no visible effect.
     */
    public static final int CODE_START_PLUGIN      = 100;
    public static final int CODE_EMPTY_101         = 101;
    public static final int CODE_OPEN_SHELF_102    = 102;
    public static final int CODE_CAPTURE_103       = 103;
    public static final int CODE_BOOK_LIST_104     = 104;
    public static final int CODE_EMPTY_105         = 105;

    /**
     * Lowest PDF plugin version accepted on 64-bit CPUs; the stored float version is compared
     * against it, so 7.9 fails and 8.0 passes.
     */
    public static final double PDF_MIN_VERSION = 8.0d;


    /**
     * Builds push book entries from a JSON array string; empty input returns null while "[]"
     * returns an empty list. Each object must carry "id", "name", "url" and "fileName", because
     * getString throws JSONException on a missing key and aborts the whole parse, and a
     * non-numeric "id" throws NumberFormatException.
     */
    public static final ArrayList<PushBookInfo> parseBookList(String data) throws JSONException{
        if(StringUtil.isEmpty(data)){
            return null;
        }
        JSONArray array = new JSONArray( data);
        ArrayList<PushBookInfo> arrayList = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject jo = array.getJSONObject(i);
            if (jo != null) {
                PushBookInfo bookInfo = new PushBookInfo();
                bookInfo.bookId = Integer.parseInt(jo.getString("id"));
                bookInfo.name = jo.getString("name");
                bookInfo.url = jo.getString("url");
                bookInfo.fileName = jo.getString("fileName");
                // The catalog block is optional, but once present its "data" object is required,
                // because getJSONObject throws when that key is missing.
                JSONObject jsonObject = jo.optJSONObject("bookCatalog");
                if (jsonObject != null) {
                    bookInfo.catalogType = jsonObject.optInt("type");
                    JSONObject subJsonObject = jsonObject.getJSONObject("data");
                    if (subJsonObject != null) {
                        bookInfo.genreId = subJsonObject.optInt("genreId");
                        bookInfo.genreName = subJsonObject.optString("genreName");
                        bookInfo.orderId = subJsonObject.optInt("orderId");
                    }
                }
                // Only entries that pass isValid are kept, so an invalid book is dropped without
                // failing the rest of the list.
                if (bookInfo.isValid() ) {
                    arrayList.add(bookInfo);
                }
            }
        }
        return arrayList;
    }

    /**
     * Runs the action stored in the bundle of a welcome/splash start.
     */
    public static final void dispatchAction(Activity act, Bundle bundle) throws JSONException {

        // Handles a splash welcome start. "action" must be a numeric string, since Integer.valueOf
        // throws NumberFormatException on null or non-digits; unknown codes reach default and do
        // nothing. "data" is parsed as JSON only for codes 1 and 2, so other codes accept any
        // data, even null.
        String action = bundle.getString("action");
        String data = bundle.getString("data");
        boolean needStartBookShelf = bundle.getBoolean("needStartBookShelf");
        int action_int = Integer.valueOf(action);
        switch (action_int) {
        case CODE_START_PLUGIN:
            openPlugin(act);
            break;
        case CODE_OPEN_SHELF_102:
            openBookshelf(act);
            break;
        case CODE_BOOK_LIST_104:
            openBookListChannel( act);
            break;
        case CODE_EMPTY_101:
            skipWelcome( act);
            break;
        case CODE_EMPTY_105:
            skipSplash( act);
            break;
        case CODE_CAPTURE_103:
            openCaptureScanner( act);
            break;
        case ACTION_OPEN_WEB_PAGE:
            JSONObject jsonObject = new JSONObject(data);
            // needStartBookShelf is forwarded as read from the extras, and getBoolean gives false
            // when the key is absent.
            Browser.openWebPage(act, jsonObject.optString("url", URL.URL_ONLINE_HOMEPAGE), needStartBookShelf, false, 0);

            break;
        case ACTION_OPEN_HOMEPAGE:
            JSONObject jsonObject_default = new JSONObject(data);
            String homepageUrl = jsonObject_default.optString("url", URL.URL_ONLINE_HOMEPAGE);
            openUrl(act, homepageUrl);
            break;
        default:
            break;
        }
    }

    /**
     * Runs the action stored in the bundle of a push or splash url start.
     */
    public static final void dispatchActionBundle(Activity act, Bundle bundle) throws JSONException {

        // Handles push and splash URL starts with more action codes than dispatchAction. Code 1
        // here takes its url from PushDataUtil.parseUrl rather than a JSON "url" field. The switch
        // has no default, so unlisted codes such as 6 or 7 do nothing.
        String action = bundle.getString("action");
        String data = bundle.getString("data");
        boolean needStartBookShelf = bundle.getBoolean("needStartBookShelf");
        int action_int = Integer.valueOf(action);
        String url = "";
        switch (action_int) {
        case 1: // open an address
            url = PushDataUtil.parseUrl(data);
            openUrl(act, url);
            break;
        case 2:
            JSONObject jsonObject = new JSONObject(data);
            Browser.openWebPage(act, jsonObject.optString("url", URL.URL_ONLINE_HOMEPAGE), needStartBookShelf, false, 0);
            break;
        case 3:
            // Code 3 passes the raw data string on; the shelf dispatcher parses it into a type and
            // a book list.
            dispatchPushShelf(act, data);
            break;
        case 4: // book download
            FileDownloadInfor downloadInfor = DownloadInfoParser.parse(data);
            startDownloadTask(act, downloadInfor);
            break;
        case 5:
            // An empty or missing "url" is passed through unchanged; openMarketOrUrl swaps in the
            // market URL.
            JSONObject js = new JSONObject(data);
            url = js.optString("url", "");
            openMarketOrUrl(act, url);
            break;
        case 8:
            // Code 8 needs a nested "data" object, and nothing happens without it. A non-empty url
            // is opened first, and type 6 then also opens the book, so one push can trigger both.
            JSONObject jsn = new JSONObject(data);
            JSONObject jsnData = jsn.optJSONObject("data");
            if (jsnData != null) {
                url = jsnData.optString("url", "");
                if (!"".equals(url)) {
                    Browser.openWeb(act, url, false);
                }
                int type = jsn.optInt("type");
                if(type == 6){
                    int bookID = jsnData.optInt("book_id");
                    int chapterID = jsnData.optInt("chapter_id");
                    // The book is looked up by numeric id, and optInt gives 0 when "book_id" is
                    // missing. A local copy opens at the chapter and logs an update_push click;
                    // otherwise the online detail page opens on PluginRely's current activity,
                    // e.g. book_id 123 gives the detail base URL followed by "123".
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(bookID);
                    if(bookItem != null){
                        BookNavigator.openBookAtChapter(bookItem, chapterID);
                        ArrayMap<String, String> extMap = new ArrayMap<>();
                        extMap.put("cli_res_type", "update_push");
                        PluginRely.clickEvent(extMap, true, null);
                    } else{
                        String url2 = URL.URL_BOOK_ONLINE_DETAIL + bookID;
                        BookOpener.openBookDetail( PluginRely.getCurrActivity(), url2,  null);
                    }
                }
            }
            break;
        }
    }

    /**
     * Parsing runs before the switch, so malformed JSON throws JSONException to the caller. Types
     * not listed do nothing, including the -1 used when "type" is absent.
     */
    public static final void dispatchPushShelf(Activity act, String data) throws JSONException {
        PushStartShelfInfo startInfo = parsePushShelf(data);
        switch (startInfo.mType) {
        case 3:
            clearPushBadge();
            break;
        case 4:
            // mAuto is forwarded so addPushBooks can start downloads whatever the network type.
            addPushBooks(act, startInfo.mAuto, startInfo.mPushBookInfos);
            break;
        case 5:
            openPlugin(act);
            break;
        case 2:// self update
            checkSoftUpdate(act);
            break;
        case 9:
            openBookshelf(act);
            break;
        case 6:
            skipPushSix(act);
            break;
        case 7:
            skipWelcome(act);
            break;
        case 8:
            openCaptureScanner(act);
            break;
        }

    }

    /**
     * "type" and "auto" are read with optString, so both "3" and 3 in the JSON work. An empty
     * string falls back to -1 and 0, while a non-numeric string throws NumberFormatException.
     */
    public static final PushStartShelfInfo parsePushShelf(String data) throws JSONException {
        if (StringUtil.isEmpty(data)) {
            return null;
        }
        PushStartShelfInfo pushObj = new PushStartShelfInfo();
        JSONObject jsonObject = new JSONObject(data);
        String hasParamType = jsonObject.optString("type", "-1");
        String hasParamAuto = jsonObject.optString("auto", "0");
        int auto = StringUtil.isEmpty(hasParamAuto) ? 0 : Integer.parseInt(hasParamAuto);
        int type = StringUtil.isEmpty(hasParamType) ? -1 : Integer.parseInt(hasParamType);
        JSONArray jsonArray = jsonObject.optJSONArray("books");
        int len = jsonArray == null ? 0 : jsonArray.length();
        PushBookInfo bookInfo = null;
        ArrayList<PushBookInfo> bookInfos = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            bookInfo = new PushBookInfo();
            JSONObject objs = jsonArray.optJSONObject(i);
            bookInfo.name = objs.optString("name", "");
            // The id is first read as a string and must be numeric. For type 3 this is the final
            // id, and only the chapter name is taken as update info.
            bookInfo.bookId = Integer.valueOf(objs.optString("id", "0"));
            if (type == 3) {
                bookInfo.updateInfo = objs.optString("chapterName", "");
            } else {
                bookInfo.url = objs.optString("url", "");
                bookInfo.fileName = objs.optString("fileName", "");
                bookInfo.updateInfo = objs.optString("updateinfo", "");
                // For other types the id is replaced by the url's bid parameter, e.g.
                // "...&bid=123&x=1" gives 123.
                bookInfo.bookId = parseBookIdFromUrl(bookInfo.url);
                JSONObject bookObj = objs.optJSONObject("bookCatalog");
                if (bookObj != null) {
                    JSONObject bookObjData = bookObj.optJSONObject("data");
                    bookInfo.catalogType = bookObj.optInt("type");
                    if (bookObjData != null) {
                        bookInfo.genreName = bookObjData.optString("genreName");
                        bookInfo.genreId = bookObjData.optInt("genreId");
                        bookInfo.orderId = bookObjData.optInt("orderId");
                    }
                }
                // When the url yields no bid, the "id" field is read again as an int so the entry
                // still gets an id.
                if (bookInfo.bookId == 0) {
                    bookInfo.bookId = objs.optInt("id", 0);
                }
            }
            bookInfos.add(bookInfo);
        }
        // A list is always set, empty when "books" is missing, so callers can iterate it without a
        // null check.
        pushObj.mAuto = auto;
        pushObj.mType = type;
        pushObj.mPushBookInfos = bookInfos;
        return pushObj;
    }

    /**
     * Asks whether to install the office plugin. Event 11 starts the install on the current
     * activity and records popin 1, event 12 records popin 0, and other events do nothing.
     */
    public static void showOfficePluginDialog() {
        final String msg = APP.getString(R.string.tanks_tip_confirm_download_office);
        String title = APP.getString(R.string.install_office_plugin);
        APP.showDialog(title, msg, R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                if (eventType == 11) {
                    Plugin.startPluginOffice(APP.getCurrActivity());
                    BEvent.event("officePlugin.popin", 1);
                } else if (eventType == 12) {
                    BEvent.event("officePlugin.popin", 0);
                }

            }
        }, null);
    }

    /**
     * Returns true only when the PDF plugin is installed and either its stored version is at least
     * PDF_MIN_VERSION or the CPU is not 64-bit. Each failing case shows a dialog whose event 11
     * starts the plugin install. The stored version defaults to 0.0, so a 64-bit device with no
     * recorded version is asked to update. Example: installed, version 7.5 on 64-bit gives false;
     * the same on 32-bit gives true.
     */
    public static boolean checkPdfPlugin() {
        if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
            final String msg = APP.getString(R.string.tanks_tip_confirm_download_pdf);
            String title = APP.getString(R.string.install_pdf_plugin);
            APP.showDialog(title, msg, R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    if (eventType == 11)
                        Plugin.startPluginPDF(APP.getCurrActivity());
                }
            }, null);
            return false;
        } else if (SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0.0F) < PDF_MIN_VERSION
                   && PluginUtil.is64Cpu()) {
            final String msg = APP.getString(R.string.tip_confirm_update_pdf);
            String title = APP.getString(R.string.install_pdf_plugin);
            APP.showDialog(title, msg, R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    if (eventType == 11)
                        Plugin.startPluginPDF(APP.getCurrActivity());
                }
            }, null);
            return false;
        }

        return true;
    }

    /**
     * Applies the same test as checkPdfPlugin without any dialog, so it can be called where no UI
     * should appear.
     */
    public static boolean isPdfPluginReady() {
        return PluginManager.isInstall("pluginwebdiff_pdf")
               && (SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0.0F) >= PDF_MIN_VERSION || !PluginUtil.is64Cpu());
    }

    /**
     * True when the intent data has a scheme SchemeHandler supports, or starts case-insensitively
     * with the push or splash prefixes. Because && binds tighter than ||, a null scheme still lets
     * the prefix checks run. A null intent or null data string gives false.
     */
    public static final boolean isKnownScheme(Intent intent) {
        if (intent != null && intent.getDataString() != null) {
            Uri uri = intent.getData();
            String dataString = intent.getDataString();
            if ((uri.getScheme() != null) && SchemeHandler.isSupported(uri.getScheme())
                || dataString.toLowerCase().startsWith("three://push/getui") || dataString.toLowerCase().startsWith("splash://url")) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks whether the clipboard holds a third-party jump that should still be run,
     * without consuming it.
     */
    public static final boolean hasClipboardJump(Context context) {
        // The clipboard's first item is read as Base64 text of a JSON object with "Action" and a
        // "Data" object holding "OpenType". Any failure, such as bad Base64, non-JSON text or a
        // missing "Data", is swallowed and gives false. A jump marked "once" counts only while
        // HAS_STARTED_APP is false; that flag defaults to true when unset. Unlike
        // consumeClipboardJump, the clipboard is left as it is.
        try {
            ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                String mc = (String) clip.getItemAt(0).getText();

                // The decoded bytes become a String in the platform default charset before JSON
                // parsing.
                String jsonStr = new String(Base64.decode(mc, Base64.DEFAULT));

                LOG.E("Chw", "jumpClipboard " + jsonStr);

                JSONObject jsonObject = new JSONObject(jsonStr);
                String action = jsonObject.optString("Action");
                String openType = jsonObject.optJSONObject("Data").optString("OpenType");

                if ("third_part_jump".equals(action)) {
                    return !"once".equals(openType) || !SPHelper.getInstance().getBoolean("HAS_STARTED_APP", true);
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Decodes the clipboard the same way as hasClipboardJump, but a matching jump also clears the
     * clipboard and runs it. Any exception gives false.
     */
    public static final boolean consumeClipboardJump(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                String mc = (String) clip.getItemAt(0).getText();

                String jsonStr = new String(Base64.decode(mc, Base64.DEFAULT));

                LOG.E("Chw", "jumpClipboard " + jsonStr);

                JSONObject jsonObject = new JSONObject(jsonStr);
                String action = jsonObject.optString("Action");
                JSONObject dataObj = jsonObject.optJSONObject("Data");
                String openType = dataObj.optString("OpenType");

                if ("third_part_jump".equals(action)) {
                    // The clipboard is cleared before the once rule is checked, so a blocked
                    // once-jump is still consumed and will not come back on a later start.
                    clipboard.setPrimaryClip(ClipData.newPlainText("label",""));
                    if ("once".equals(openType) && SPHelper.getInstance().getBoolean("HAS_STARTED_APP",true)) {//只用跳转一次
                        return false;
                    }
                    Intent intent = new Intent();
                    // The still-encoded clipboard text, not the decoded JSON, is appended to the
                    // app scheme prefix and given to SchemeRouter with no activity.
                    intent.setData(Uri.parse("zhangyueireader://" + mc));
                    SchemeRouter.dispatch(null, intent);
                    return true;
                } else{
                    return false;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Checks the intent URI in a fixed order. A supported scheme wins over every prefix below;
     * then come the local, http, push, splash, LBS and app-scheme prefixes, and anything else is
     * treated as a file. Exceptions from any branch are caught and printed, so callers never see
     * them.
     */
    public static final void dispatchIntent(Activity act, Intent intent) {
        try {
            Uri uri = intent.getData();
            Bundle bundle = intent.getExtras();
            // An intent with no data URI or an empty URI string does nothing.
            if (uri == null)
                return;
            String uriString = uri.toString();
            if (StringUtil.isEmpty(uriString))
                return;
            String filePath = "";
            String schema = uri.getScheme();
            if (!TextUtils.isEmpty(schema) && SchemeHandler.isSupported(schema)) {
                SchemeHandler.handle(uri, false);
            } else if (uriString.startsWith("local://CheckUpdateOnline")) {
                clearPushBadge();
            } else if (uriString.startsWith("local://SoftUpdateCheck")) {
                checkSoftUpdate(act);
            } else if (uriString.startsWith("local://SoftDown")) {
                FileDownloadInfor info = DownloadInfoParser.fromBundle(bundle);
                startDownloadTask(act, info);
            } else if (uriString.startsWith("local://SoftPage")) {
                // A blank "URL" extra falls back to the market URL. isBlank also catches
                // whitespace-only values that openMarketOrUrl's empty check would let through.
                String url = bundle.getString("URL");
                if (StringUtil.isBlank(url)) {
                    url = URL.URL_MARKET;
                }
                openMarketOrUrl(act, url);
            } else if (uriString.toLowerCase().startsWith("http")) {
                openUrlInBrowser(act, uriString);
            } else if (uriString.toLowerCase().startsWith("three://push/getui")) {
                // Without extras, the push is recorded only with the generic push01 event, and
                // onPushOpened gets an empty push id and data.
                String deviceId = PushDataUtil.getDeviceId();
                String pushId = "";
                String data = "";
                if (bundle != null) {
                    deviceId = PushDataUtil.getDeviceId();
                    pushId = bundle.getString("pushId");
                    String pushType = bundle.getString("pushType");
                    data = bundle.getString("pushExtral");
                    String vendorAction = bundle.getString("vendorAction");
                    String vendorPushType = bundle.getString("vendorPushType");
                    String title = bundle.getString("title");
                    String subtitle = bundle.getString("subtitle");
                    String sendWay = bundle.getString("send_way");
                    // Click report fields come from the vendor extras; send_way is added only when
                    // present.
                    ArrayMap<String, String> extMap = new ArrayMap<>();
                    extMap.put("push_id", pushId);
                    extMap.put("push_type", vendorPushType);
                    extMap.put("action", vendorAction);
                    extMap.put("title", title);
                    extMap.put("subtitle", subtitle);
                    if(!TextUtils.isEmpty(sendWay)){
                        extMap.put("send_way", sendWay);
                    }
                    PushManager.reportClick(extMap);
                    // tag the push source in the url of the data
                    boolean isYunba = "yunba".equals(SPHelper.getInstance().getString("EnablePlatformPush", null));
                    try{
                        String dataSrc = bundle.getString("data");
                        JSONObject dataSrcObj = new JSONObject(dataSrc);
                        String url = dataSrcObj.optString("url");
                        if(!TextUtils.isEmpty(url) && url.startsWith("http")){
                            url = URL.replaceUrlParam(url, "pk", isYunba?"client_push_yunba":"client_push_umeng");
                            dataSrcObj.put("url", url);
                            bundle.putString("data", dataSrcObj.toString());
                        }

                    }catch (Exception e){
                        LOG.e(e);
                    }

                    // The extra event is logged only when the push carries a "bid".
                    String eventId = bundle.getString("bid");
                    if(!TextUtils.isEmpty(eventId)){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pushid", pushId);
                        map.put("deviceId", deviceId);
                        BEvent.event(eventId, map);
                    }
                }else{
                    BEvent.event("push01");
                }
                // The push manager is told before dispatch, with the raw pushExtral string as
                // data.
                PushManager.getInstance().onPushOpened(pushId, data, deviceId);
                dispatchActionBundle(act, bundle);

            } else if (uriString.toLowerCase().startsWith("splash://url")) {
                dispatchActionBundle(act, bundle);

            } else if (uriString.startsWith("local://LBS")) {
                // Navigation needs an explicit NaviIndex extra; without it nothing opens.
                if (bundle != null && bundle.containsKey("NaviIndex")) {
                    int naviIndex = bundle.getInt("NaviIndex", 0);
                    String param = bundle.getString("Url");
                    openNavigation(act, param , naviIndex);
                }

            } else if (uriString.toLowerCase().startsWith("androidzhangyueireader")) {
                SchemeRouter.handleIntent(intent);
                
            } else if (uriString.toLowerCase().startsWith("zhangyueireader")) {
                SchemeRouter.dispatch(null, intent);

            } else if (uriString.toLowerCase().startsWith("local://download/notification")) {
                openDownloadManager(act);
            } else if (uriString.startsWith("splash://welcome")) {
                dispatchAction(act, bundle);
            } else {
                // For a file URI the path is taken directly. Content URIs inside the sandbox are
                // resolved in place; others are copied into the duplicates directory and the
                // copy's path is used.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    filePath = uri.getPath();
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    String path = null;
                    if (PATH.isSandBox(uri.getPath())) {
                        path = Util.parseInternalPath(uri);
                        filePath = path;
                    } else {
                        path = PATH.getDuplicatesDir().getCanonicalPath() + File.separator;
                        filePath = Util.parseAndCopyUriFile(act, uri, path);
                    }
                }

                // The two further resolvers run only while no path has been found, so the first
                // non-empty result wins.
                if (TextUtils.isEmpty(filePath))
                    filePath = Util.parseUriFile(act, uri);

                if (TextUtils.isEmpty(filePath))
                    filePath = Util.parseUriByFileProviderRoot(uri);

                // Paths with "./" or "..", and paths in the app's private data without "/books/",
                // are not opened. An empty path passes this check, and openLocalFile then returns
                // on it.
                if (!TextUtils.isEmpty(filePath) && (filePath.contains("./") || filePath.contains("..") || (isPrivateAppPath(filePath) && !filePath.contains("/books/")))) {
                    return;
                }
                openLocalFile(act, filePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches /data/data/<pkg> and also /data/user/<n>/<pkg> or /data/user_de/<n>/<pkg>. The
     * package is quoted so its dots match literally, e.g. "/data/user/0/" + package +
     * "/files/a.txt" matches.
     */
    private static boolean isPrivateAppPath(String filePath) {
        String pkg = APP.getPackageName();
        return filePath.startsWith("/data/data/" + pkg)
               || filePath.matches("(?s)^/data/user(_de)?/\\d+/" + Pattern.quote(pkg) + ".*");
    }

    /**
     * Returns the number after "&bid=" up to the next '&', e.g. "a?x=1&bid=42&p=2" gives 42. A bid
     * that is the last parameter, comes right after '?', is followed at once by '&' or is
     * non-numeric gives 0.
     */
    public static final int parseBookIdFromUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return 0;
        }

        try{
            int index = url.indexOf("&bid=");
            if(index != -1){
                String bid = url.substring(index + 5);
                int endIndex = bid.indexOf('&');
                if(endIndex > 0){
                    return Integer.parseInt(bid.substring(0, endIndex));
                }
            }
        }catch (Exception e){
            LOG.e(e);
        }
        return 0;
    }

    /**
     * Adds the pushed books to the shelf, importing existing files or queueing downloads.
     * 
     * @param auto
     * @param bookInfos
     */
    public static final void addPushBooks(final Activity act, final int auto, final ArrayList<PushBookInfo> bookInfos) {
        // A network type of 3 sets isWifi. Each book not already in the database by file path is
        // handled one way: online catalog types are registered for offline reading, an existing
        // file is imported with type 9 into the shelf's current class, and anything else is queued
        // for download. Downloads start at once when auto is 1 or isWifi is set. A failure in the
        // register or import steps is ignored and the book falls through to download.
        int wifiStatus = Device.getNetType();
        boolean isWifi = wifiStatus == 3;
        int autoDownload = isWifi ? 1 : 0;
        for (PushBookInfo bookInfo : bookInfos) { // Check-->Import or Download
            BookItem book = DBAdapter.getInstance().queryBook(bookInfo.getFilePath());
            if (book != null) // Exist
                continue;
            try {
                if(BookOfflineHelper.isOnlineType(bookInfo.catalogType)) {
                    BookOfflineHelper.insert(String.valueOf(bookInfo.bookId), 1, 1);
                    continue;
                }else if (FILE.isExist(bookInfo.getFilePath())) { // Import directly
                    BookItem importBook = new BookItem();
                    importBook.mFile = (bookInfo.getFilePath());
                    importBook.mName = (FILE.getNameNoPostfix(importBook.mFile));
                    importBook.mCoverPath = (PATH.getCoverPathName(importBook.mFile));
                    importBook.mBookID = (bookInfo.bookId);
                    importBook.mDownStatus = 0;
                    importBook.mReadTime = System.currentTimeMillis();
                    importBook.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    importBook.mType = 9;
                    importBook.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(importBook);
                    continue;
                }
            } catch (Exception e) {
            }
            // Download
            HashMap<String, Object> ext = new HashMap<String, Object>();
            ext.put("getDRMAuth", false);
            ext.put("bookVersion", 0);
            ext.put("resourceName", bookInfo.genreName);
            ext.put("resourceId", bookInfo.genreId);
            ext.put("resourceType", bookInfo.catalogType);
            ext.put("resourceVersion", bookInfo.orderId);
            // The extras carry the catalog genre, type and order fields to the download. DRM auth
            // is off and the book version is 0.
            DownloadManager2.getInstance().startDownload(bookInfo.bookId, bookInfo.getFilePath(), 0, bookInfo.url, auto == 1 || autoDownload != 0, ext);
        }
        // Message 3004 is sent once after the loop, even when the list was empty or every book was
        // skipped.
        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * Adds the catalog books to the shelf, importing existing files or queueing downloads.
     * 
     * @param bookList
     */
    public static final void addBooks(final Activity act, final ArrayList<PushBookInfo> bookList) {
        // Follows the same steps as addPushBooks, except every queued download is told to start at
        // once, whatever the network type.
        for (PushBookInfo mbook : bookList) {
            String bookName = mbook.getFilePath();
            BookItem book = DBAdapter.getInstance().queryBook(bookName);
            if (book != null)
                continue;
            try {
                if(BookOfflineHelper.isOnlineType(mbook.catalogType)) {
                    BookOfflineHelper.insert(String.valueOf(mbook.bookId), 1, 1);
                    continue;
                }else if (FILE.isExist(bookName)) {
                    BookItem importBook = new BookItem();
                    importBook.mFile = (bookName);
                    importBook.mName = (FILE.getNameNoPostfix(importBook.mFile));
                    importBook.mCoverPath = (PATH.getCoverPathName(importBook.mFile));
                    importBook.mBookID = (mbook.bookId);
                    importBook.mDownStatus = 0;
                    importBook.mReadTime = System.currentTimeMillis();
                    importBook.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    importBook.mType = 9;
                    importBook.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(importBook);
                    continue;
                }
            } catch (Exception e) {
            }

            HashMap<String, Object> ext = new HashMap<String, Object>();
            ext.put("getDRMAuth", false);
            ext.put("bookVersion", 0);
            ext.put("resourceName", mbook.genreName);
            ext.put("resourceId", mbook.genreId);
            ext.put("resourceType", mbook.catalogType);
            ext.put("resourceVersion", mbook.orderId);
            DownloadManager2.getInstance().startDownload(mbook.bookId, bookName, 0, mbook.url, true, ext);
        }

        Message msg = new Message();
        msg.what = 3004;
        APP.sendMessage(msg);
    }

    /**
     * A null or empty url falls back to the market URL.
     */
    public static final void openMarketOrUrl(Activity act, String url) {
        if (StringUtil.isEmpty(url)) {
            url = URL.URL_MARKET;
        }
        Browser.openWeb(act, url, true);
    }

    /**
     * Starts the book list channel with the left push animation.
     */
    public static final void openBookListChannel(Activity act) {
        Intent i = new Intent(act, ActivityBookListChannel.class);
        act.startActivity(i);
        Util.overridePendingTransition(act, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static final void openUrlInBrowser(Activity act, String url) {
        Browser.openLink(act, url, false);
    }

    /**
     * Resets both stored badge fields, cancels notification -1000, then hides and refreshes the
     * badge.
     */
    public static final void clearPushBadge() {
        SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", "");
        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 0);
        PushManager.getInstance().cancelNotification(-1000);
        BadgeManager.getInstance().setVisible(false);
        BadgeManager.getInstance().refresh();
    }

    /**
     * act is not used; the update check runs through the manager alone.
     */
    public static final void checkSoftUpdate(Activity act) {
        SoftUpdateManager.checkUpdate();
    }

    public static final void openBookshelf(Activity act) {
        ShelfNavigator.open(act);
    }

    public static final void startDownloadTask(Activity act, FileDownloadInfor downloadInfor) {
        DownloadStarter.start(act, downloadInfor);
    }

    public static final void openDownloadManager(Activity act) {
        Plugin.startDownload(act, null);
    }

    public static final void finishActivity(Activity act) {
        act.finish();
    }

    /**
     * Does nothing for an empty name or a missing file. HTML, CHM, PDF, plain epub and other types
     * go through BookNavigator with 6 and the chosen browser class. Office, notebook and
     * offline-readable epub files open by their own routes and return early.
     */
    public static final void openLocalFile(Activity act, String strFileName) {
        if (StringUtil.isEmpty(strFileName))
            return;

        if (FILE.isExist(strFileName)) {
            FileItem book = new FileItem(new File(strFileName));
            Class<?> cls = null;
            if (book.isCHM() || book.isHTML()) { // CHM HTML
                cls = Activity_BookBrowser_HTML.class;
            } else if (book.isPDF()) {
                // A PDF opens only after checkPdfPlugin passes. The latest diff plugin is loaded
                // before its activity class is looked up by name through the app class loader, and
                // any failure is logged and opens nothing.
                if (checkPdfPlugin()) {
                    try {
                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                        cls = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    } catch (Throwable e) {
                        LOG.e(e);
                        return;
                    }
                } else {
                    return;
                }
            } else if (book.isOffice()) {
                // Office files need the plugin, and without it the install dialog shows. Either
                // way the method returns here.
                if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                    showOfficePluginDialog();
                } else {
                    OfficeFileHelper.openFile(book.mFile.getAbsolutePath(), 4);
                }
                return;
            } else if (book.isHWN()) {
                ActivityBookBrowserNotebook.open(act, book.getFullPath());
                return;
            } else if ((book.isEpub())) {
                // An epub is first offered to BookOfflineHelper; only if that declines does the
                // text browser open it.
                if (BookOfflineHelper.tryOpen(book.getFullPath())) {
                    return;
                }
                cls = Activity_BookBrowser_TXT.class;
            } else {
                cls = Activity_BookBrowser_TXT.class;
            }
            BookNavigator.openBook(act, book.getFullPath(), 6, cls);
        }

    }

    public static final void openUrl(Activity act, String url) {
        UrlOpener.open(act, url);
    }

    public static final void openPlugin(Activity act) {
        Plugin.startPlugin(act, null);
    }

    /**
     * Refused with a toast in multi-window mode. The scanner starts for a result with request code
     * 32768, which comes back to act's onActivityResult, and any throwable goes to CrashHandler.
     */
    public static final void openCaptureScanner(Activity act) {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(act, CaptureActivity.class);
            act.startActivityForResult(intent, 32768);
            Util.overridePendingTransition(act, R.anim.push_left_in, R.anim.push_left_out);
        } catch (Throwable e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    /**
     * Uses the same multi-window guard, but the fragment starts the scanner without asking for a
     * result.
     */
    public static void openCaptureFromFragment(Fragment mHostFragment) {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        mHostFragment.startActivity(new Intent(APP.getAppContext(), CaptureActivity.class));
    }

    /**
     * The tab is switched only when act is the bookshelf activity; the url opens in either case.
     */
    public static final void openNavigation(final Activity act, String url, int index) {
        if (act instanceof ActivityBookShelf) {
            ((ActivityBookShelf) act).selectTabByPosition(index);
        }
        PluginRely.startActivityOrFragment(act, url, null);
    }

    /**
     * Empty body; push shelf type 6 ends here with no effect.
     */
    public static final void skipPushSix(Activity act) {
    }

    /**
     * Empty body; action code 101 and push shelf type 7 end here with no effect.
     */
    public static final void skipWelcome(Activity act) {
    }
    
    /**
     * Empty body; action code 105 ends here with no effect.
     */
    public static final void skipSplash(Activity act) {
    }

}
