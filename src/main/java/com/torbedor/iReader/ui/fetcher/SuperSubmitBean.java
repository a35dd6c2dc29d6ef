/*
 * Read-only holder of a title and a content text.
 */
package com.torbedor.iReader.ui.fetcher;

public class SuperSubmitBean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
