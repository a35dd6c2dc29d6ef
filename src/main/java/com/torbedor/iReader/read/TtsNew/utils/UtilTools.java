/*
 * Creates TTSSaveBean objects and keeps one in shared preferences as a JSON string under a single
 * key. Saving null, or failing to build the JSON, writes an empty string. The reader treats an
 * empty string as nothing saved and returns null.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import org.json.JSONObject;

public class UtilTools {

    private static final String KEY = "tts_save_bean";

    public static TTSSaveBean createTTSBean(int bookId, String filePath, String readPosition, int chapIndex, String chapName,
                                            boolean online, String coverPath) {
        return new TTSSaveBean(bookId, filePath, readPosition, chapIndex, chapName, online, coverPath);
    }

    public static void saveTTSBeanToSp(TTSSaveBean bean) {
        // Null clears the stored value, so a later getTTSBeanFromSp returns null.
        if (bean == null) {
            SPHelper.getInstance().setString(KEY, "");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("bookId", bean.getBookId());
            json.put("filePath", bean.getFilePath());
            json.put("readPosition", bean.getReadPosition());
            json.put("chapIndex", bean.getChapIndex());
            json.put("chapName", bean.getChapName());
            json.put("online", bean.isOnline());
            json.put("coverPath", bean.getCoverPath());
            SPHelper.getInstance().setString(KEY, json.toString());
        } catch (Exception e) {
            SPHelper.getInstance().setString(KEY, "");
        }
    }

    public static TTSSaveBean getTTSBeanFromSp() {
        String value = SPHelper.getInstance().getString(KEY, "");
        // An empty or null value means nothing is saved.
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            // opt getters give defaults (0, false, empty string) for absent keys instead of
            // throwing. In org.json, put with a null value stores no key, so a saved null file
            // path comes back as "".
            return new TTSSaveBean(json.optInt("bookId"), json.optString("filePath"), json.optString("readPosition"),
                    json.optInt("chapIndex"), json.optString("chapName"), json.optBoolean("online"), json.optString("coverPath"));
        } catch (Exception e) {
            // Malformed JSON yields null, the same as nothing saved.
            return null;
        }
    }
}
