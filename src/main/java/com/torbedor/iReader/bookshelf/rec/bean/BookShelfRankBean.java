/*
 * Plain data holder for a ranked book with id, name, category, completion state, description,
 * picture, popularity and URL. The accessors store and return values with no checks.
 */
package com.torbedor.iReader.bookshelf.rec.bean;

public class BookShelfRankBean {

    private int id;
    private String name;
    private String category;
    private String completeState;
    private String desc;
    private String pic;
    /**
     * Reads 0 when never set, as id does, while unset strings read null.
     */
    private int popularity;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCompleteState() {
        return completeState;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
