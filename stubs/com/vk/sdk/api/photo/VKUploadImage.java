package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for an image that the VK SDK attaches to a post.
 */
public class VKUploadImage {
    public final Bitmap image;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
    }
}
