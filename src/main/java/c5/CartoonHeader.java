/*
 * Builds a CartoonPaintHead from the JSON body of one chapter. It copies the book and chapter ids
 * it is given, the names, the type flags and each page object under "pages" into the head. If no
 * page came but fee_type is non-zero, it adds a single fee page so the chapter still has something
 * to show. HeaderInfo only pairs the book id with the chapter id that a load asked for.
 */
package c5;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartoonHeader {

    public static class HeaderInfo {
        public String bookId;
        public int paintId;

        public HeaderInfo(String bookId, int paintId) {
            this.bookId = bookId;
            this.paintId = paintId;
        }
    }

    public static CartoonPaintHead parse(String bookId, int paintId, JSONObject body) {
        CartoonPaintHead head = new CartoonPaintHead();
        head.mBookId = bookId;
        head.mChapID = paintId;
        head.mBookName = body.optString("book_name");
        head.mChapName = body.optString("chapter_name");
        head.mReadType = body.optInt("read_type");
        head.mOpenType = body.optInt("open_type");
        head.mCartoonLine = body.optBoolean("line");
        head.mFeeType = body.optInt("fee_type");
        JSONArray pages = body.optJSONArray("pages");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                if (page == null) {
                    continue;
                }
                // Page numbers are 1-based and follow array position, so a skipped null entry
                // leaves a gap: [a, null, c] gives pages 1 and 3.
                CartoonPaintHead.PageInfo info = new CartoonPaintHead.PageInfo(head, i + 1, page.optString("url"));
                info.width = page.optInt("width");
                info.height = page.optInt("height");
                info.danmuCount = page.optInt("danmu_count");
                head.mPages.add(info);
            }
        }
        // The fee page takes index 1 and a null url. A chapter that has pages, or that has
        // fee_type 0, never gets one.
        if (head.mPages.isEmpty() && head.mFeeType != 0) {
            CartoonPaintHead.PageInfo fee = new CartoonPaintHead.PageInfo(head, 1, null);
            fee.feePage = true;
            head.mPages.add(fee);
        }
        return head;
    }
}
