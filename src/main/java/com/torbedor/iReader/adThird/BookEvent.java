package com.torbedor.iReader.adThird;

/**
 * Mutable record of one book item shown in a list: its id, type, position, content style, show
 * location and source, plus two times for when it was attached to the window and when it was last
 * exposed. The fields are public and also have accessors, except that bookSource has no setter.
 */
public class BookEvent {

    public String itemId;
    public String itemType;
    public int posNumber;
    public String contentStyle;
    public String showLocation;
    public String bookSource;
    public long attachToWindowTime;
    public long lastExposeTime;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    /**
     * Writes contentStyle, which getContentStyle reads back.
     */
    public void setResStyle(String style) {
        this.contentStyle = style;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public String getBookSource() {
        return bookSource;
    }

    public String getItemType() {
        return itemType;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }
}
