package vip;

/**
 * 开通会员的引导
 */
public class VipGuide {

    /**
     * 会员弹窗的内容：样式（"image" 是整张图）、图片、标题、按钮文字与上报用的来源和编号
     */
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
