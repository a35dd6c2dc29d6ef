/*
 * Reads note metadata from the JSON first line of a file, falling back to a placeholder built from
 * the file name. readNoteInfo loads the header bytes and parseNoteInfo turns them into
 * HwnNoteInfo; any failure leads to the fallback.
 */
package notebook;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NotebookManager {

    private static final int HEADER_MAX = 4096;

    public static HwnNoteInfo readNoteInfo(String path) {
        HwnNoteInfo info = null;
        if (path != null && FILE.isExist(path)) {
            InputStream in = null;
            try {
                in = new FileInputStream(path);
                byte[] buffer = new byte[HEADER_MAX];
                // A single read of at most 4096 bytes. Only the text before the first newline is
                // parsed, or all of it when no newline appears.
                int length = in.read(buffer);
                if (length > 0) {
                    String header = new String(buffer, 0, length, StandardCharsets.UTF_8);
                    int end = header.indexOf('\n');
                    info = parseNoteInfo(end < 0 ? header : header.substring(0, end));
                }
            } catch (Exception e) {
                info = null;
            } finally {
                FILE.close(in);
            }
        }
        if (info == null) {
            info = new HwnNoteInfo();
            // Fallback for a missing, empty or unreadable file, or bad JSON: version -1 and the
            // file name as title; for example, /notes/a.hwn gives a.hwn.
            info.version = -1;
            info.title = path == null ? "" : new File(path).getName();
            info.detail = "";
        }
        return info;
    }

    public static HwnNoteInfo parseNoteInfo(String header) {
        try {
            JSONObject json = new JSONObject(header);
            HwnNoteInfo info = new HwnNoteInfo();
            info.code = json.optInt("code");
            info.type = json.optInt("type");
            // An absent version defaults to -1, matching the fallback; other absent fields become
            // 0 or empty.
            info.version = json.optInt("version", -1);
            info.title = json.optString("title");
            info.description = json.optString("description");
            info.detail = json.optString("detail");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
