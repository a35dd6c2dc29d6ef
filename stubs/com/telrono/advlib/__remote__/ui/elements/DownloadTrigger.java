// Stand-in for the telrono ad SDK's download trigger and its style properties.
package com.telrono.advlib.__remote__.ui.elements;

public class DownloadTrigger {
    public static class TriggerProperty {
        public void setTextColor(int textColor) {
        }

        public void setBackgroundColor(int backgroundColor) {
        }

        public void setTextSize(int textSize) {
        }

        public void setProgressColor(int progressColor) {
        }

        public void setPendingStyle(String pendingStyle) {
        }

        public void setDownloadingText(String downloadingText) {
        }

        public void setGradientColors(String gradientColors) {
        }

        public void setDefaultText(String defaultText) {
        }

        public void setForceBold(boolean forceBold) {
        }

        public void setDirectDownload(boolean directDownload) {
        }

        public void setStrokeWidth(int strokeWidth) {
        }

        public void setRadius(int radius) {
        }
    }
}
