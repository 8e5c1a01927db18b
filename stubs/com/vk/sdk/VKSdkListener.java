package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's 1.x listener of session events.
 */
public interface VKSdkListener {
    void onCaptchaError(VKError captchaError);

    void onTokenExpired(VKAccessToken expiredToken);

    void onAccessDenied(VKError authorizationError);

    void onReceiveNewToken(VKAccessToken newToken);

    void onAcceptUserToken(VKAccessToken token);
}
