package com.torbedor.iReader.ui.view.widget.editor;

import android.os.Build;
import android.text.Html;

/**
 * 想法、书评编辑的内容（HTML 片段）显示成带格式的文字；编辑框的提交、插书、插图和显隐回调
 */
public class ZyEditorHelper {

    /** The editor's actions: send the text, insert a book, insert a picture. */
    public interface IInteractListener {
        void submit(ZyEditorView view, String content);

        void insertBook(ZyEditorView view, String content);

        void insertImg(ZyEditorView view);
    }

    /** The editor's panel was hidden, or shown at the given size. */
    public interface IUIListener {
        void hide();

        void show(int width, int height);
    }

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
