/*
 * Stand-in for the Facebook SDK (com.facebook.share, not served here): what a share dialog
 * reports to its callback when the content was shared.
 */
package com.facebook.share;

public interface Sharer {

    /** The result of a finished share. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post, when known. */
        public String getPostId() {
            return postId;
        }
    }
}
