package com.vk.sdk;

/**
 * Stand-in for a VK access token, as the stand-in sign-in grants it: valid for a day.
 */
public class VKAccessToken {
    final long created;

    VKAccessToken(long created) {
        this.created = created;
    }

    boolean isExpired() {
        return System.currentTimeMillis() - created > 24 * 60 * 60 * 1000L;
    }
}
