/*
 * Holder class whose nested FeeInfo groups the text and image-URL fields of one fee entry, all as
 * strings.
 */
package vip;

public class VipGuide {

    public static class FeeInfo {
        public String id;
        public String source;
        public String type;
        public String imageUrl;
        public String title;
        public String subTitle;
        public String intro;
        public String buttonText;
    }
}
