/*
 * Holds the text, id, type and count of one piece of content as strings, filled through a chained
 * builder and turned into a flat JSON object with the keys content, content_id, content_type and
 * content_number.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentMode implements Serializable {
    /**
     * Setters store the value as given and return the builder. build copies the current values
     * into a new instance, so later setter calls do not affect instances already built.
     */
    public static class ContentModeBuilder {
        private String content;
        private String contentId;
        private String contentType;
        private String contentNumber;

        public ContentModeBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ContentModeBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public ContentModeBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ContentModeBuilder setContentNumber(String contentNumber) {
            this.contentNumber = contentNumber;
            return this;
        }

        public ContentMode build() {
            return new ContentMode(this);
        }
    }

    private String content;//具体的内容
    private String content_id;//具体的id
    private String content_type;//内容的类型
    private String content_number;//内容的数量

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // A key is written only when StringUtil.isEmpty says its value is not empty. A
            // JSONException is logged, and the object is returned with the keys put so far.
            if (!StringUtil.isEmpty(content_type)) object.put("content_type", content_type);
            if (!StringUtil.isEmpty(content_id)) object.put("content_id", content_id);
            if (!StringUtil.isEmpty(content)) object.put("content", content);
            if (!StringUtil.isEmpty(content_number)) object.put("content_number", content_number);
        } catch (JSONException e) {
            LOG.e(e);
        }
        return object;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    private ContentMode(ContentModeBuilder builder) {
        this.content = builder.content;
        this.content_id = builder.contentId;
        this.content_type = builder.contentType;
        this.content_number = builder.contentNumber;
    }
}
