/*
 * Builds the chapter list for one cartoon from a JSON body. The "name" field is read, and each
 * object in "chapters" becomes a CartoonPaint entry, in array order.
 */
package com.torbedor.iReader.cartoon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPaints {

    public String mCartoonId;
    public String mCartoonName;
    private final List<CartoonPaint> mPaints = new ArrayList<>();

    public List<CartoonPaint> getPaints() {
        return mPaints;
    }

    public static ParserPaints parse(String cartoonId, JSONObject body) {
        ParserPaints paints = new ParserPaints();
        paints.mCartoonId = cartoonId;
        // A missing name stays null. Inside chapters, optInt and optString give 0 and an empty
        // string for absent fields.
        paints.mCartoonName = body.optString("name", null);
        JSONArray chapters = body.optJSONArray("chapters");
        if (chapters != null) {
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.optJSONObject(i);
                // Non-object entries in the array are skipped instead of failing the parse.
                if (chapter != null) {
                    paints.mPaints.add(new CartoonPaint(cartoonId, chapter.optInt("id"), chapter.optString("name"),
                            chapter.optInt("fee_type"), chapter.optInt("page_count")));
                }
            }
        }
        return paints;
    }
}
