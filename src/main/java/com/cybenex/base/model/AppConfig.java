package com.cybenex.base.model;

/**
 * App settings kept with the preferences; the limits a post with media keeps to (25 images and 10
 * attachments unless the stored settings say otherwise).
 */
public class AppConfig {
    private Limits limits;

    public Limits getLimits() {
        return limits != null ? limits : new Limits();
    }

    public static class Limits {
        private int maxImageCount = 25;
        private int maxAttachmentCount = 10;

        public int getMaxImageCount() {
            return maxImageCount;
        }

        public int getMaxAttachmentCount() {
            return maxAttachmentCount;
        }
    }
}
