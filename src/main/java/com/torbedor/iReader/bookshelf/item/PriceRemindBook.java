/*
 * Reads one price-reminder book from a JSON object; missing keys give 0, false or "" instead of
 * errors.
 */
package com.torbedor.iReader.bookshelf.item;

import org.json.JSONObject;

public class PriceRemindBook {

    public int bookId;
    public String bookName;
    public String pic;
    public float price;
    public float remindPrice;
    public boolean isAsset;
    public String buyStr;
    public String readStr;
    public String url;

    public static PriceRemindBook parse(JSONObject json) {
        PriceRemindBook book = new PriceRemindBook();
        book.bookId = json.optInt("bookId");
        book.bookName = json.optString("bookName");
        book.pic = json.optString("pic");
        // A missing or non-numeric price reads as 0, then narrows from double to float.
        book.price = (float) json.optDouble("price", 0);
        book.remindPrice = (float) json.optDouble("remindPrice", 0);
        book.isAsset = json.optBoolean("isAsset");
        book.buyStr = json.optString("buyStr");
        book.readStr = json.optString("readStr");
        book.url = json.optString("url");
        return book;
    }
}
