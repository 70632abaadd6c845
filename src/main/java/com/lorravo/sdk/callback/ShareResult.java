/*
 * Adds a postId string to the common Result fields.
 */
package com.lorravo.sdk.callback;

public class ShareResult extends Result {

    private String postId;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
