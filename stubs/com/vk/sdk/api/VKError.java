package com.vk.sdk.api;

/**
 * Stand-in for a VK SDK error; the stand-in sign-in never fails, so none is made.
 */
public class VKError {
}
