/*
 * Stand-in for the VK SDK's access token (com.vk:android-sdk-core is not served here): the signed-in
 * user's id and token, as the sign-in answer gave them.
 */
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final long userId;
    private final String accessToken;

    public VKAccessToken(long userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public long getUserId() {
        return userId;
    }
}
