package k8;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * 文本书（txt）：排版引擎直接从书文件里读出章节
 */
public class TextBookContent extends BookContent {

    public TextBookContent(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * 把选中的文字存成划线并返回它；同一处已有划线时返回 id 为 -1 的划线（hasRemark 说明原来那条有没有想法），
     * 由调用方按位置找回原来那条。没有选中文字时为 null
     */
    public BookHighLight addHighlight(String summary, int color, boolean keepSelection) {
        BookHighLight highLight = newHighlight(summary, color, null);
        if (highLight == null) {
            return null;
        }
        BookHighLight old = (BookHighLight) DBAdapter.getInstance().queryHighLightByUnique(highLight.bookId, highLight.unique);
        if (old != null) {
            highLight.id = -1L;
            highLight.hasRemark = old.remark != null && old.remark.length() > 0;
        } else if (DBAdapter.getInstance().updateHighLight(highLight) < 0) {
            return null;
        }
        if (!keepSelection) {
            mCore.exitHighlight();
        }
        return highLight;
    }
}
