/*
 * Keeps an expiry time, in seconds, for each named asset in a concurrent map, saved as a JSON
 * array of {"a": name, "b": expiry} objects in a file under the internal cache directory. The
 * constructor loads that file once through the lazy singleton, and every change that alters the
 * map rewrites the whole file. checkBlockedAndNotify compares expiries, times 1000, against server
 * or phone time in milliseconds: for a live entry it sends a remaining-time message, and for a
 * lapsed one it deletes the entry.
 */
package app.misc;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempAssetManager {

    public static final String JSON_KEY_NAME = "a";
    public static final String JSON_KEY_EXPIRE = "b";
    public static TempAssetManager instance;
    public static final String cacheFilePath = PATH.getCacheDirInternal() + "-123567757";
    public ConcurrentHashMap<String, Long> expireTimes = new ConcurrentHashMap<String, Long>();

    public TempAssetManager() {
        String temAssets = FILE.readPathContent(cacheFilePath);
        LOG.I("TempAssetManager", "readPathContent array.toString():" + temAssets);
        // A missing or blank file leaves the map empty; on malformed JSON, entries read before the
        // error are kept and the error is logged.
        if (temAssets != null && !TextUtils.isEmpty(temAssets.trim())) {
            try {
                JSONArray array = new JSONArray(temAssets);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String name = jsonObject.optString(JSON_KEY_NAME);
                    // optLong gives 0 for a missing expiry, which counts as already expired.
                    long expireTime = jsonObject.optLong(JSON_KEY_EXPIRE);
                    expireTimes.put(name, expireTime);
                }
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    public static TempAssetManager getInstance() {
        // Double-checked locking keeps two threads from each building an instance and loading the
        // file twice.
        if (instance == null) {
            synchronized (TempAssetManager.class) {
                if (instance == null) {
                    instance = new TempAssetManager();

                }
            }
        }
        return instance;
    }

    public void setExpireTime(String name, long expirTime) {
        Long preTime = expireTimes.put(name, expirTime);
        // put returns the previous value, so the file is rewritten only for a new name or a
        // changed time; setting 500 twice writes once.
        if (preTime == null || expirTime != preTime) {// 仅有变化才存储
            saveToFile();
        }
    }

    /**
     * 资产是否在限免期内,是则提示剩余时间。
     */
    public boolean checkBlockedAndNotify(String assetName) {
        //限免判定
        Long expireTime = expireTimes.get(assetName);
        // Example: 90,061,000 ms remaining gives 1 day, 25 total hours minus 24 = 1 hour, 1501
        // total minutes minus 1440 minus 60 = 1 minute, and 1 second, shown as "1天1小时".
        if (expireTime != null && expireTime * 1000 > Util.getServerTimeOrPhoneTime()) {
            long timeRemainder = expireTime * 1000 - Util.getServerTimeOrPhoneTime();
            long remainderDays = timeRemainder / (1000 * 60 * 60 * 24);
            long remainderHourRemainder = timeRemainder / (1000 * 60 * 60);
            long remainderHour = remainderHourRemainder - remainderDays * 24;
            long remainderMinuteRemainder = timeRemainder / (1000 * 60);
            long remainderMinute = remainderMinuteRemainder - remainderDays * 24 * 60 - remainderHour * 60;
            long remainderSecond = timeRemainder / (1000) - remainderDays * 24 * 60 * 60 - remainderHour * 60 * 60 - remainderMinute * 60;
            StringBuilder sb = new StringBuilder();
            sb.append("限免剩余时间：");
            // Only the two largest non-zero units are shown: days and hours, hours and minutes, or
            // minutes and seconds.
            if (remainderDays >= 1) {
                sb.append(remainderDays).append("天").append(remainderHour).append("小时");
            } else if (remainderHour >= 1) {
                sb.append(remainderHour).append("小时").append(remainderMinute).append("分钟");
            } else {
                sb.append(remainderMinute).append("分").append(remainderSecond).append("秒");
            }
            APP.sendMessageDelay(2, sb.toString(), 250);
            return true;
        } else if (expireTime != null && expireTime * 1000 <= Util.getServerTimeOrPhoneTime()) {// 已过期,删除记录
            removeExpire(assetName);
        }
        return false;
    }

    public void clearAll() {
        expireTimes.clear();
        saveToFile();
    }

    /**
     * Makes the same comparison as checkBlockedAndNotify but sends no message and removes nothing.
     */
    public boolean isWithinLimit(String assetName) {
        Long preTime = expireTimes.get(assetName);
        boolean limit = false;
        if (preTime != null) {
            limit = Util.getServerTimeOrPhoneTime() < preTime * 1000;
        }
        return limit;
    }

    public void removeExpire(String assetName) {
        Long preTime = expireTimes.remove(assetName);
        // Saves only when something was actually removed.
        if (preTime != null) {
            saveToFile();
        }
    }

    /**
     * Always rewrites the full map, so the file mirrors the map after each call; an empty map is
     * written as "[]".
     */
    public void saveToFile() {
        Iterator<Map.Entry<String, Long>> ite = expireTimes.entrySet().iterator();
        JSONArray array = new JSONArray();
        while (ite.hasNext()) {
            Map.Entry<String, Long> entry = ite.next();
            String name = entry.getKey();
            Long temp = entry.getValue();
            JSONObject object = new JSONObject();
            try {
                object.put(JSON_KEY_NAME, name);
                object.put(JSON_KEY_EXPIRE, temp);
            } catch (JSONException e) {
                LOG.e(e);
            }
            array.put(object);
        }
        FILE.writePathContent(cacheFilePath, array.toString());
        LOG.I("TempAssetManager", "saveAll array.toString():" + array.toString());
    }

}
