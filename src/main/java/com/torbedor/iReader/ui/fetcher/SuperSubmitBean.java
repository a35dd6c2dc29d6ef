package com.torbedor.iReader.ui.fetcher;

/**
 * The title and text SuperSubmitDialog shows after a super submit.
 */
public class SuperSubmitBean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
