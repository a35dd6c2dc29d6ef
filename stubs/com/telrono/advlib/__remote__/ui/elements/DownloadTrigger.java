// Stand-in for the telrono ad SDK's download trigger; holds the trigger's style properties.
package com.telrono.advlib.__remote__.ui.elements;

public class DownloadTrigger {
    public static class TriggerProperty {
        public int textColor;
        public int backgroundColor;
        public int textSize;
        public int progressColor;
        public String pendingStyle;
        public String downloadingText;
        public String gradientColors;
        public String defaultText;
        public boolean forceBold;
        public boolean directDownload;
        public int strokeWidth;
        public int radius;

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setProgressColor(int progressColor) {
            this.progressColor = progressColor;
        }

        public void setPendingStyle(String pendingStyle) {
            this.pendingStyle = pendingStyle;
        }

        public void setDownloadingText(String downloadingText) {
            this.downloadingText = downloadingText;
        }

        public void setGradientColors(String gradientColors) {
            this.gradientColors = gradientColors;
        }

        public void setDefaultText(String defaultText) {
            this.defaultText = defaultText;
        }

        public void setForceBold(boolean forceBold) {
            this.forceBold = forceBold;
        }

        public void setDirectDownload(boolean directDownload) {
            this.directDownload = directDownload;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }
    }
}
