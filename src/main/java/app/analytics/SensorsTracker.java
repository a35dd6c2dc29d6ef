/*
 * Wraps the analytics SDK for the reader app: it starts and configures the SDK, attaches fixed and
 * per-event properties, and sends tracked events with page context. Nearly every send path first
 * checks PrivacyPolicy.isAccepted(), and initSensorsData does nothing without consent. The static
 * pageInfo Bundle holds the current and previous page. setPageInfo moves the current fields into
 * the from_ fields, and trackEvent, addPageFields and getWebPageEventData copy them into event
 * JSON. track2 and trackWithFragment instead overwrite page fields from a fragment or the current
 * screen, unless the properties carry keepPageInfo, which addPageFields sets. The trackXxx helpers
 * build payloads and send them through trackEvent or track2.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.function.FunctionManager;
import com.torbedor.iReader.tools.function.FunctionName;
import com.torbedor.iReader.tools.function.FunctionNoParamHasResult;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.IdEncoder;
import privacy.PrivacyPolicy;
import usercenter.behavior.DeviceIdHelper;

public class SensorsTracker {
    /**
     * Set to true in the static block. It gates trackWithFragment, the agreement and read-settings
     * helpers, and the switch function registered in initSensorsData.
     */
    public static final boolean ENABLED;
    public static final String SA_PROJECT_URL = "https://sadata.example/sa?project=";
    public static final String AB_TEST_URL = "https://abdata.example/api/v2/abtest/online/results?project-key=YOUR_PROJECT_KEY";

    public static final String LOG_AGENT_PATH = "/log-agent/sensorlog";
    /**
     * Built in the static initializer from URL.URL_LOG_V2 plus LOG_AGENT_PATH, and passed to
     * SAConfigOptions as the server address.
     */
    public static final String SENSOR_LOG_URL;

    /**
     * Holds the page context shared by all tracking calls, under the keys page, page_type and
     * page_key and their from_ counterparts. setPageInfo stores the caller's Bundle itself here,
     * so later changes to that Bundle show up in tracked events.
     */
    public static Bundle pageInfo;

    static {
        ENABLED = true;
        SENSOR_LOG_URL = URL.URL_LOG_V2 + LOG_AGENT_PATH;
        pageInfo = new Bundle();
    }

    public static void initSensorsData(Context context) {
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        // Flushes after 100 events or every 15000 ms, and caps the local cache at 32 * 1024 * 1024
        // = 33,554,432 bytes.
        SAConfigOptions saConfigOptions = new SAConfigOptions(SENSOR_LOG_URL);
        saConfigOptions.setAutoTrackEventType(3)
                .enableLog(false)
                .enableJavaScriptBridge(false)
                .setFlushBulkSize(100)
                .setFlushInterval(15000)
                .setMaxCacheSize(32L * 1024 * 1024)
                .enableTrackScreenOrientation(true);

        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // the reader asks this switch before it sends its track events
        FunctionManager.getInstance().addFunction(new FunctionNoParamHasResult<Boolean>(FunctionName.SEND_SENSOR_TRACK_EVENT_SWITCH) {
            @Override
            public Boolean function() {
                return ENABLED;
            }
        });

        // Runs after the SDK is started, because this call and setProfile both go through
        // SensorsDataAPI.sharedInstance().
        registerSuperProperties2();

        setProfile("channel_id", Device.CHANNEL_ID);
        setProfile("is_open_notification", Util.isNotificationEnabled(APP.getAppContext()));
    }

    /**
     * Unlike setProfile, this has no consent check. Any exception from profileSet is caught and
     * printed.
     */
    public static void setProfileJson(JSONObject jsonObject) {
        try {
            SensorsDataAPI.sharedInstance().profileSet(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one key/value pair in a JSON object. It returns without sending before consent or when
     * the key is null or empty; the value can be any JSON value, such as the Boolean from
     * isNotificationEnabled.
     */
    public static void setProfile(String key, Object value) {
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            SensorsDataAPI.sharedInstance().profileSet(jsonObject);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The fixed properties are registered once. Values that change at runtime, such as login
     * state, come from the dynamic callback each time the SDK asks for them.
     */
    public static void registerSuperProperties2() {
        try {
            JSONObject appKeyJson = new JSONObject();
            appKeyJson.put("inner_version", Device.APP_UPDATE_VERSION);
            appKeyJson.put("version_code", String.valueOf(74210));
            appKeyJson.put("$project", getProjectName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(appKeyJson);
        } catch (JSONException ex) {
            LOG.e(ex);
        }
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("channel_id", Device.CHANNEL_ID);
                    jsonObject.put("is_login", PluginRely.isLoginSuccess());
                    jsonObject.put("device_id", DeviceIdHelper.getDeviceId(BEvent.getAppContext()));
                    jsonObject.put("app_platform", Device.APP_PLATFORM);
                    jsonObject.put("inner_version", Device.APP_UPDATE_VERSION);
                    // Both login keys are added only when a user name exists, so events sent while
                    // logged out have neither key.
                    if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                        jsonObject.put("login_id", Account.getInstance().getUserName());
                        jsonObject.put("zy_login_id", Account.getInstance().getUserName());
                    }

                    jsonObject.put("oaid", DeviceInfor.getOaid());
                    // The Android ID passes through IdEncoder.encrypt before it is attached, while
                    // oaid is attached as returned.
                    jsonObject.put("android_id", IdEncoder.encrypt(DeviceInfor.getAndroidId()));
                    jsonObject.put("app_id", DeviceInfor.getApkPackageName());
                    jsonObject.put("brand", Build.BRAND);
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On any exception, the callback gives null instead of a partly filled object.
                return null;
            }
        });
    }


    public static void flushEvents() {
        SensorsDataAPI.sharedInstance().flush();
    }

    public static void flushEventsSync() {
        SensorsDataAPI.sharedInstance().flushSync();
    }

    /**
     * Ignored before consent or when the ID is null or empty.
     */
    public static void login2(String loginID) {
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        if (TextUtils.isEmpty(loginID)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(loginID);
    }

    /**
     * Switches the SDK's network requests on or off without checking consent.
     */
    public static void setNetworkEnabled(boolean enabled) {
        SensorsDataAPI.sharedInstance().enableNetworkRequest(enabled);
    }


    /**
     * A fixed name, registered as the $project super property in registerSuperProperties2.
     */
    public static String getProjectName() {
        return "SuKan";
    }

    /**
     * Fills the six page fields from pageInfo and then tracks. Unlike track2, it ignores ENABLED
     * and any fragment. A null jsonObject makes fillPageField throw; the outer catch absorbs this
     * and nothing is sent.
     */
    public static void trackEvent(String eventName, JSONObject jsonObject) {
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        try {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            try {

                fillPageField(jsonObject, "page_key");
                fillPageField(jsonObject, "page");
                fillPageField(jsonObject, "page_type");

                fillPageField(jsonObject, "from_page_key");
                fillPageField(jsonObject, "from_page");
                fillPageField(jsonObject, "from_page_type");

                SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps a non-empty existing value. A missing key or an empty string gets pageInfo's value, or
     * "none". For example, {"page":""} with pageInfo page "shelf" becomes {"page":"shelf"}.
     */
    public static void fillPageField(JSONObject jsonObject, String pageField) throws Exception {
        if (jsonObject.has(pageField)) {
            String value = jsonObject.getString(pageField);
            if (TextUtils.isEmpty(value)) {
                String defValue = getBundleString(pageInfo, pageField);
                jsonObject.put(pageField, defValue);
            }
        } else {
            String defValue = getBundleString(pageInfo, pageField);
            jsonObject.put(pageField, defValue);
        }
    }
    /**
     * Returns "none" for a null Bundle, an empty key, a missing or null entry, or a value of only
     * whitespace, so "  " also becomes "none".
     */
    public static String getBundleString(Bundle bundle, String key) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            return "none";
        }
        String value = bundle.getString(key, "none");
        if (TextUtils.isEmpty(value.trim())) {
            return "none";
        }
        return value;
    }

    /**
     * Builds the object with an anonymous subclass initializer that sets every page field to
     * "none". The method declares throws because put can throw JSONException inside that
     * initializer.
     */
    public static JSONObject defaultPageInfo() throws Exception {
        return new JSONObject() {{
            put("page", "none");
            put("page_type", "none");
            put("page_key", "none");
            put("from_page", "none");
            put("from_page_type", "none");
            put("from_page_key", "none");
        }};
    }

    /**
     * Checks in this order: ENABLED, consent, a non-empty event name and non-null properties.
     * Without a true keepPageInfo, the page fields from the fragment or screen overwrite the
     * caller's fields. The marker is removed before track, so it is never sent.
     */
    public static void trackWithFragment(BaseFragment fragment, String eventName, JSONObject properties) {
        if (!ENABLED) {
            return;
        }
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        if (TextUtils.isEmpty(eventName) || properties == null) {
            return;
        }
        boolean keepPageInfo = properties.optBoolean("keepPageInfo");
        if (!keepPageInfo) {
            fillPageInfo(properties, fragment);
        }
        properties.remove("keepPageInfo");
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
    /**
     * A null fragment falls back to the current fragment or activity's page info. Each key is
     * copied as a string with optString and replaces any property with the same name.
     */
    public static void fillPageInfo(JSONObject properties, BaseFragment fragment) {
        if (properties == null) {
            return;
        }
        try {
            JSONObject pageInfoFromFragment;
            if (fragment == null) {
                pageInfoFromFragment = Util.getCurrentFragmentOrActivityPageInfo();
            } else {
                pageInfoFromFragment = fragment.getSensorPageInfo();
            }
            if (pageInfoFromFragment == null) {
                return;
            }
            Iterator<String> stringIterator = pageInfoFromFragment.keys();
            while (stringIterator.hasNext()) {
                String key = stringIterator.next();
                properties.put(key, pageInfoFromFragment.optString(key));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    /**
     * Passes a null fragment, so page fields come from whatever screen is current.
     */
    public static void track2(String eventName, JSONObject jsonObject) {
        trackWithFragment(null, eventName, jsonObject);
    }
    /**
     * pointId and the page fields are added only when pageInfo is non-null. The keepPageInfo flag
     * from addPageFields then stops track2 from replacing them with the current screen's fields.
     */
    public static void trackPopWindow(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (pageInfo != null) {
            try {
                jsonObject.put("pointId", "937");
                addPageFields(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LOG.I("track", "popWindowEventData---" + jsonObject);

        track2("pop_Window", jsonObject);

    }

    /**
     * Copies the raw pageInfo values, and only page_key falls back to "none". Any other field
     * missing from pageInfo is put as null, which removes that key in org.json.
     */
    public static void addPageFields(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("page", pageInfo.getString("page"));
            jsonObject.put("page_type", pageInfo.getString("page_type"));
            jsonObject.put("page_key", pageInfo.getString("page_key") == null ? "none" : pageInfo.getString("page_key"));
            jsonObject.put("from_page", pageInfo.getString("from_page"));
            jsonObject.put("from_page_type", pageInfo.getString("from_page_type"));
            jsonObject.put("from_page_key", pageInfo.getString("from_page_key"));
            jsonObject.put("keepPageInfo", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early if nothing changed. Otherwise the old current page becomes the new Bundle's
     * from_ fields. For example, pageInfo page "shelf" plus a new Bundle with page "reader" stores
     * from_page "shelf". The incoming from_ values are compared first and then overwritten.
     */
    public static void setPageInfo(Bundle bundle) {
        if (isSamePageInfo(bundle)) {
            return;
        }
        bundle.putString("from_page_type", pageInfo.getString("page_type", "none"));
        bundle.putString("from_page", pageInfo.getString("page", "none"));
        bundle.putString("from_page_key", pageInfo.getString("page_key", "none"));
        pageInfo = bundle;
        LOG.E("track", "setPageInfo:=== " + bundle.toString());
    }

    /**
     * Builds a new object on each call with the same fields as addPageFields, but without
     * keepPageInfo, and returns it even if filling it failed partway.
     */
    public static JSONObject getWebPageEventData() {
        JSONObject webPageEventData = new JSONObject();
        try {
            webPageEventData.put("page", pageInfo.getString("page"));
            webPageEventData.put("page_type", pageInfo.getString("page_type"));
            webPageEventData.put("page_key", pageInfo.getString("page_key") == null ? "none" : pageInfo.getString("page_key"));
            webPageEventData.put("from_page", pageInfo.getString("from_page"));
            webPageEventData.put("from_page_type", pageInfo.getString("from_page_type"));
            webPageEventData.put("from_page_key", pageInfo.getString("from_page_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.E("track", "getWebFragmentEventData" + webPageEventData.toString());

        return webPageEventData;
    }


    /**
     * A null Bundle counts as different. Missing keys in the argument compare as "", while missing
     * keys in pageInfo read as null, so a field absent on both sides still counts as different.
     */
    public static boolean isSamePageInfo(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        return bundle.getString("page", "").equals(pageInfo.getString("page"))
                && bundle.getString("page_type", "").equals(pageInfo.getString("page_type"))
                && bundle.getString("page_key", "").equals(pageInfo.getString("page_key"))
                && bundle.getString("from_page", "").equals(pageInfo.getString("from_page"))
                && bundle.getString("from_page_type", "").equals(pageInfo.getString("from_page_type"))
                && bundle.getString("from_page_key", "").equals(pageInfo.getString("from_page_key"));
    }

    /**
     * Sends the install event with null properties once consent has been given.
     */
    public static void trackAppInstall2() {
        if (!PrivacyPolicy.isAccepted()) {
            return;
        }
        try {

            if (!PrivacyPolicy.isAccepted()) {
                return;
            }
            SensorsDataAPI.sharedInstance().trackAppInstall(null);

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Goes through trackEvent, so empty or missing page fields are filled from pageInfo.
     */
    public static void trackAddBookShelf(String book_id, String book_name, String add_way) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", book_id);
            jsonObject.put("book_name", book_name);
            jsonObject.put("add_way", add_way);
            trackEvent("addBookShelf", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty arguments are left out of the payload instead of being sent as empty strings.
     */
    public static void trackButtonClick(String screenName, String content, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(screenName)) {
                jsonObject.put("screenName", screenName);
            }
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put("value", value);
            }
            trackEvent("buttonClick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the agreement-popup page fields by hand. track2 sends without keepPageInfo, though, so
     * fillPageInfo overwrites any keys with the same name from the current screen.
     */
    public static void trackAgreementPopupButton(String eventId, String button) {
        if (!ENABLED) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", "other");
            jsonObject.put("from_page_type", "none");
            jsonObject.put("from_page_key", "none");
            jsonObject.put("content_id", "none");
            jsonObject.put("page_type", "agreement");
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "other");
            jsonObject.put("page", "弹窗");
            jsonObject.put("contents", "none");
            jsonObject.put("button", button);
            track2(eventId, jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same payload as trackAgreementPopupButton, but with no button and with position "none".
     */
    public static void trackAgreementPopupEvent(String eventId) {
        if (!ENABLED) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", "other");
            jsonObject.put("from_page_type", "none");
            jsonObject.put("from_page_key", "none");
            jsonObject.put("content_id", "none");
            jsonObject.put("page_type", "agreement");
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "none");
            jsonObject.put("page", "弹窗");
            jsonObject.put("contents", "none");
            track2(eventId, jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    /**
     * Adds pointId and the pageInfo fields with keepPageInfo, so track2 keeps those fields.
     */
    public static void trackClickBookshelfContent(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            if (pageInfo != null) {
                jsonObject.put("pointId", "679");
                addPageFields(jsonObject);
            }
            LOG.I("track", "handleClickBookShelfContent: --- " + jsonObject);
            track2("click_Bookshelf_Content", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as trackClickBookshelfContent, under its own pointId and event
     * name.
     */
    public static void trackGetBookshelfContent(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (pageInfo != null) {
            try {
                jsonObject.put("pointId", "680");
                addPageFields(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LOG.I("track", "getBookShelfContent---" + jsonObject);

        track2("get_Bookshelf_Content", jsonObject);
    }

    /**
     * Sent through trackEvent, so the page fields come from pageInfo. Throwable is caught, so any
     * failure only prints.
     */
    public static void trackBookShow(String book_id, String book_name, String author_name, String book_show_source) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_show_source", book_show_source);
            jsonObject.put("author_name", author_name);
            jsonObject.put("book_name", book_name);
            jsonObject.put("book_id", book_id);
            trackEvent("bookShow", jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds page fields from pageInfo with keepPageInfo, which stops track2 from replacing them.
     */
    public static void trackClickWindow(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (pageInfo != null) {
            try {
                jsonObject.put("pointId", "938");
                addPageFields(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LOG.I("track", "clickWindowEventData---" + jsonObject);

        track2("click_window", jsonObject);
    }

    /**
     * The caller must pass a non-null jsonObject, because only JSONException is caught here. The
     * block, position, button, status and type keys overwrite any values the caller already set.
     */
    public static void trackReadSettingsButton(String buttonName, String buttonStatus, String buttonType, JSONObject jsonObject) {
        if (!ENABLED) {
            return;
        }
        try {
            jsonObject.put("block", "阅读设置");
            jsonObject.put("position", "none");
            jsonObject.put("button", buttonName);
            jsonObject.put("status", buttonStatus);
            jsonObject.put("button_type", buttonType);
            track2("click_Readpage_FunctionSetting_Button", jsonObject);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * A null jsonObject returns without tracking. Position is always "none", and the page fields
     * then come from the current screen through track2.
     */
    public static void trackBlockButton(String eventId, String block, String button, JSONObject jsonObject) {
        if (!ENABLED) {
            return;
        }
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put("block", block);
            jsonObject.put("position", "none");
            jsonObject.put("button", button);

            track2(eventId, jsonObject);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }
}
