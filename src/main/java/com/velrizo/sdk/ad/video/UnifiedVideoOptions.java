/*
 * Video playback settings for ads: the constructor is private, so instances are made only by
 * Builder.build(), which starts from fixed defaults, or by a Builder seeded from an existing
 * options object. The fields stay public, so a caller can still change them after build. The
 * getters return the fields as stored, and toString lists all seven settings for logging.
 */
package com.velrizo.sdk.ad.video;

public final class UnifiedVideoOptions {

    /**
     * Private, so every instance gets its values from Builder.build() rather than Java's zero and
     * false defaults.
     */
    private UnifiedVideoOptions() {
    }

    /**
     * Holds one of the AutoPlayPolicy constants; nothing here checks the range, so any int set
     * through the builder is kept.
     */
    public int autoPlayPolicy;
    public boolean autoPlayMuted;
    public boolean needProgressBar;
    public boolean needCoverImage;
    public boolean enableDetailPage;
    public boolean enableUserControl;
    public boolean detailPageMuted;

    /**
     * Video Options
     * 视频播放策略
     */
    public interface AutoPlayPolicy {
        /**
         * WIFI网络加载视频
         */
        int WIFI = 0;
        /**
         * 一直加载视频（包括2G/3G/4G加载视频）
         */
        int ALWAYS = 1;
        /**
         * 绝不加载视频(均加载缩略图)
         */
        int NEVER = 2;
    }


    /**
     * 是否展示视频/静态图自带的播放进度条
     *
     * @return return
     */
    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    /**
     * 广告是否有封面，如果没有封面，则视频自动播放，否则需要点击播放
     *
     * @return return
     */
    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    /**
     * 视频自动播放的策略，有以下策略 VIDEO
     * AutoPlayPolicy.WIFI：仅在wifi下自动播放视频 AutoPlayPolicy.ALWAYS：一直自动播放视频
     * AutoPlayPolicy.NEVER：从来不自动播放视频，点击加载，且不自动播放，请注意：若用户设置从不自动播放， 则参数“视频自动播放时是否静音”无效
     *
     * @return return
     */
    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    /**
     * 视频自动播放时是否静音，true：静音，false:非静音
     *
     * @return return
     */
    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    /**
     * 是否开启点击用户协议页，若开启，则允许跳转到广告源提供的页面，否则禁用 是否能点击"更多详情"，进入用户协议页
     *
     * @return return
     */
    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    /**
     * 是否展示(关闭/声音按钮)等用户控制组件
     *
     * @return return
     */
    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    /**
     * 在落地页再次点击是否静音
     *
     * @return return
     */
    public boolean isDetailPageMuted() {
        return detailPageMuted;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoOptions{");
        sb.append(", detailPageMuted=").append(detailPageMuted);
        sb.append(", autoPlayPolicy=").append(autoPlayPolicy);
        sb.append(", autoPlayMuted=").append(autoPlayMuted);
        sb.append(", needProgressBar=").append(needProgressBar);
        sb.append(", needCoverImage=").append(needCoverImage);
        sb.append(", enableDetailPage=").append(enableDetailPage);
        sb.append(", enableUserControl=").append(enableUserControl);
        sb.append("}");
        return sb.toString();
    }

    public static final class Builder {
        /**
         * Defaults for a fresh builder: always autoplay, muted, with progress bar and cover image,
         * and detail page, user controls and detail-page muting off.
         */
        public int autoPlayPolicy = UnifiedVideoOptions.AutoPlayPolicy.ALWAYS;
        public boolean autoPlayMuted = true;
        public boolean needProgressBar = true;
        public boolean needCoverImage = true;
        public boolean enableDetailPage = false;
        public boolean enableUserControl = false;
        public boolean detailPageMuted = false;
        /**
         * Builder-only values: neither build() nor the copy constructor reads or writes them, so
         * they stay 0 unless set on the public field.
         */
        public int minVideoDuration;
        public int maxVideoDuration;

        public Builder() {
        }

        /**
         * Copies the seven settings through the getters, so build() on an unchanged builder gives
         * an options object equal in every field to the source; the two duration fields keep their
         * default 0.
         */
        public Builder(UnifiedVideoOptions video) {
            this.autoPlayPolicy = video.getAutoPlayPolicy();
            this.autoPlayMuted = video.isAutoPlayMuted();
            this.needProgressBar = video.isNeedProgressBar();
            this.needCoverImage = video.isNeedCoverImage();
            this.enableDetailPage = video.isEnableDetailPage();
            this.enableUserControl = video.isEnableUserControl();
            this.detailPageMuted = video.isDetailPageMuted();
        }

        /**
         * Creates a new instance on each call, so later builder changes do not affect options
         * built earlier.
         */
        public UnifiedVideoOptions build() {
            UnifiedVideoOptions video = new UnifiedVideoOptions();
            video.autoPlayPolicy = this.autoPlayPolicy;
            video.autoPlayMuted = this.autoPlayMuted;
            video.needCoverImage = this.needCoverImage;
            video.needProgressBar = this.needProgressBar;
            video.enableDetailPage = this.enableDetailPage;
            video.enableUserControl = this.enableUserControl;
            video.detailPageMuted = this.detailPageMuted;
            return video;
        }

        /**
         * Stores the value as given: with no range check, passing 5 yields an options object whose
         * policy is 5. Like every setter here, it returns this so calls can be chained.
         */
        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }

        public Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }
    }
}
