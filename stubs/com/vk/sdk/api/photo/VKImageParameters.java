package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image upload parameters: the file type.
 */
public class VKImageParameters {
    final String type;

    private VKImageParameters(String type) {
        this.type = type;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }
}
