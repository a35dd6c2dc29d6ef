/*
 * Keeps a de-duplicated in-memory list of prediction strings and persists it as one comma-joined,
 * gzip-compressed file. The file path is built from the backup directory, an MD5 hash of the
 * device id, the user name, Device.id and ".pred", so each device and user pair has its own file.
 * load merges the file contents into the list, add, remove and containsAny change or query it, and
 * save writes it back. Mutating and reading methods are synchronized on the instance.
 */
package app.mirevia;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;
import ia.UrlOpener;

import java.util.LinkedList;

public class PredictionStore {

    public static final String PRED_EXTENSION = ".pred";
    /**
     * Unlike PluginHelper.instance this field is not volatile, though getInstance uses the same
     * double-checked locking.
     */
    public static PredictionStore instance = null;
    public LinkedList<String> predictions = new LinkedList<>();

    public static PredictionStore getInstance() {
        if (instance == null) {
            synchronized (PredictionStore.class) {
                if (instance == null) {
                    instance = new PredictionStore();
                }
            }
        }
        return instance;
    }

    public final static String getDeviceIdHash() {
        return MD5.md5(UrlOpener.getDeviceId(APP.getAppContext()));
    }

    /**
     * A missing user name becomes empty, giving "&" followed by Device.id.
     */
    public final static String getUserKey() {
        String username = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(username)) {
            username = "";
        }
        return username + "&" + Device.id;
    }

    /**
     * Joins entries with commas and then removes the trailing comma, so ["a","b"] becomes "a,b".
     * An empty list deletes the file and returns "", and save then writes nothing.
     */
    private synchronized String serialize(LinkedList<String> predictions) {
        if (predictions == null)
            return null;
        if (predictions.size() == 0) {
            FILE.delete(getFilePath());
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String prediction : predictions) {
            builder.append(prediction + ",");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        return builder.toString();
    }

    public synchronized void add(String item) {
        if (predictions.contains(item) == false) {
            predictions.add(item);
        }
    }

    public String getFilePath() {
        // The user key changes with the logged-in account, so after a switch of account the path
        // points to a different file.
        return PATH.getBackupDir() + getDeviceIdHash() + getUserKey() + PRED_EXTENSION;
    }

    public synchronized String readFile() {
        return Util.readGzipData(getFilePath());
    }

    /**
     * Adds to the current list without clearing it, and add drops duplicates, so calling load
     * twice does not double the entries.
     */
    public void load() {
        String content = readFile();
        if (TextUtils.isEmpty(content) == false) {
            if (content.contains(",")) {
                String[] predictions = content.split(",");
                for (int i = 0; i < predictions.length; i++) {
                    add(predictions[i]);
                }
            } else {
                add(content);
            }
        }
    }

    /**
     * Takes one item or a comma-separated list and returns true as soon as any item is already
     * stored.
     */
    public synchronized boolean containsAny(String predictions) {
        if (TextUtils.isEmpty(predictions))
            return false;
        if (predictions.contains(",")) {
            String[] items = predictions.split(",");
            for (int i = 0; i < items.length; i++) {
                if (this.predictions.contains(items[i])) {
                    return true;
                }
            }
        } else {
            if (this.predictions.contains(predictions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each comma-separated item. Items that are not present are ignored.
     */
    public synchronized void remove(String predictions) {
        if (TextUtils.isEmpty(predictions))
            return;
        if (predictions.contains(",")) {
            String[] items = predictions.split(",");
            for (int i = 0; i < items.length; i++) {
                if (this.predictions.contains(items[i])) {
                    this.predictions.remove(items[i]);
                }
            }
        } else {
            this.predictions.remove(predictions);
        }
    }

    /**
     * Nothing is written when the list is empty, because serialize has already deleted the file in
     * that case.
     */
    public synchronized void save() {
        String strPredictions = serialize(predictions);
        if (StringUtil.isEmpty(strPredictions)) {
            return;
        }
        Util.saveGzipData(getFilePath(), strPredictions);
    }

    /**
     * Returns the live list rather than a copy, so callers who change it bypass the dedup in add.
     */
    public synchronized LinkedList<String> getPredictions() {
        return predictions;
    }

}
