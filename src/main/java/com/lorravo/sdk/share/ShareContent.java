/*
 * Plain holder of a share's title, description, link and image link. All four are strings with no
 * validation here, and a field that is never set stays null.
 */
package com.lorravo.sdk.share;

/**
 * What to share: empty fields are left out of the share.
 */
public class ShareContent {

    private String contentTitle;
    private String contentDescription;
    /**
     * Kept as a raw string; nothing in this class parses or checks the URL.
     */
    private String contentUrl;
    /**
     * Also a raw string, like contentUrl.
     */
    private String imageUrl;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
