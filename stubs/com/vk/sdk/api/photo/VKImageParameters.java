package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image upload parameters; the stand-in uploads nothing, so they hold
 * nothing.
 */
public class VKImageParameters {
    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
