/*
 * Declares the callbacks an editor view uses for user actions and for showing or hiding its UI,
 * plus an HTML parsing helper.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.os.Build;
import android.text.Html;

public class ZyEditorHelper {

    public interface IInteractListener {
        void submit(ZyEditorView view, String content);

        void insertBook(ZyEditorView view, String content);

        void insertImg(ZyEditorView view);
    }

    public interface IUIListener {
        void hide();

        void show(int width, int height);
    }

    /**
     * Returns "" for null. On API 24 and later it passes FROM_HTML_MODE_LEGACY, the same parsing
     * the deprecated one-argument form does.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
