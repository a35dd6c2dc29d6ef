/*
 * Lazily reads an asset script once and caches its text in a process-wide singleton.
 */
package app.search;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SearchJsLoader {

    public static final String ASSET_NAME = "search_inject.js";

    public static volatile SearchJsLoader instance;

    public String jsContent;

    public static SearchJsLoader getInstance() {
        // Double-checked locking, which relies on instance being volatile.
        if (instance == null) {
            synchronized (SearchJsLoader.class) {
                if (instance == null) {
                    instance = new SearchJsLoader();
                }
            }
        }
        return instance;
    }

    public synchronized String getJsContent(Context context) {
        if (jsContent == null) {
            // Set to empty before reading, so a failed read is cached as "" and never retried.
            jsContent = "";
            // try-with-resources closes the asset stream even when reading fails.
            try (InputStream in = context.getAssets().open(ASSET_NAME)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The text is decoded only after the whole file is buffered, so multibyte UTF-8
                // characters split across 4096-byte chunks still decode correctly.
                jsContent = out.toString("UTF-8");
            } catch (IOException ignore) {
            }
        }
        return jsContent;
    }
}
