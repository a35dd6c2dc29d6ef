/*
 * Assembles a set of book attributes, all held as strings, through a chained builder and turns
 * them into a flat JSON object. Callers chain setters on BookInfoModeBuilder, call build to get an
 * instance whose fields are copied from the builder, then call toJson or toJsonString. The
 * instance has no setters, so its values stay as they were at build time.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoMode implements Serializable {

    /**
     * Each setter stores its argument as given and returns the same builder so calls can be
     * chained. A setter that is never called leaves its field null, and a setter called twice
     * keeps the last value.
     */
    public static class BookInfoModeBuilder {
        private String bookId;
        private String grade;

        private String state;
        private String popularity;
        private String reviews;
        private String isHear;
        private String recommend;
        private String discount;
        private String price;
        private String discountPrice;

        public BookInfoModeBuilder() {
        }

        public BookInfoModeBuilder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public BookInfoModeBuilder setGrade(String grade) {
            this.grade = grade;
            return this;
        }

        public BookInfoModeBuilder setState(String state) {
            this.state = state;
            return this;
        }

        public BookInfoModeBuilder setPopularity(String popularity) {
            this.popularity = popularity;
            return this;
        }

        public BookInfoModeBuilder setReviews(String reviews) {
            this.reviews = reviews;
            return this;
        }

        public BookInfoModeBuilder setIsHear(String isHear) {
            this.isHear = isHear;
            return this;
        }

        public BookInfoModeBuilder setRecommend(String recommend) {
            this.recommend = recommend;
            return this;
        }

        public BookInfoModeBuilder setDiscount(String discount) {
            this.discount = discount;
            return this;
        }

        public BookInfoModeBuilder setPrice(String price) {
            this.price = price;
            return this;
        }

        public BookInfoModeBuilder setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * build several instances, and later setter calls do not change instances already built.
         */
        public BookInfoMode build() {
            return new BookInfoMode(this);
        }
    }

    /**
     * Fields use the same snake_case spelling as the JSON keys that toJson writes.
     */
    private String book_id;
    private String grade;
    private String state;
    private String popularity;
    private String reviews;
    private String is_hear;
    private String recommend;
    private String discount;
    private String price;
    private String discount_price;

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Each key is written only when StringUtil.isEmpty says its value is not empty, so
            // such values leave no key instead of a blank entry. is_hear is put last even though
            // it is declared earlier.
            if (!StringUtil.isEmpty(book_id)) object.put("book_id", book_id);
            if (!StringUtil.isEmpty(grade)) object.put("grade", grade);
            if (!StringUtil.isEmpty(state)) object.put("state", state);
            if (!StringUtil.isEmpty(popularity)) object.put("popularity", popularity);
            if (!StringUtil.isEmpty(reviews)) object.put("reviews", reviews);
            if (!StringUtil.isEmpty(recommend)) object.put("recommend", recommend);
            if (!StringUtil.isEmpty(discount)) object.put("discount", discount);
            if (!StringUtil.isEmpty(price)) object.put("price", price);
            if (!StringUtil.isEmpty(discount_price)) object.put("discount_price", discount_price);
            if (!StringUtil.isEmpty(is_hear)) object.put("is_hear", is_hear);
        } catch (JSONException e) {
            // A failed put is only logged, and the object is still returned with the keys put
            // before the failure.
            LOG.e(e);
        }
        return object;
    }

    /**
     * Builds a fresh JSON object on every call, so the string follows the same filtering as
     * toJson.
     */
    public String toJsonString() {
        return toJson().toString();
    }

    private BookInfoMode(BookInfoModeBuilder builder) {
        this.book_id = builder.bookId;
        this.grade = builder.grade;
        this.state = builder.state;
        this.popularity = builder.popularity;
        this.reviews = builder.reviews;
        this.is_hear = builder.isHear;
        this.recommend = builder.recommend;
        this.discount = builder.discount;
        this.price = builder.price;
        this.discount_price = builder.discountPrice;
    }


}
