/*
 * Post only asks VKSdk.post for an id here, where the VK SDK's dialog uploads its attached images
 * and posts them to the wall through the VK API.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's share dialog: it shows the post's text, link and image, and Post hands
 * it to the stand-in session; no VK server is reached.
 */
public class VKShareDialog extends DialogFragment {
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private VKUploadImage[] images;
    private CharSequence text;
    private String linkTitle;
    private String link;
    private VKShareDialogListener listener;

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String link) {
        this.linkTitle = linkTitle;
        this.link = link;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView attachment = new ImageView(getActivity());
        attachment.setImageBitmap(images[0].image);
        return new AlertDialog.Builder(getActivity())
                .setMessage(text + "\n\n" + linkTitle + "\n" + link)
                .setView(attachment)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int postId = VKSdk.post();
                        if (postId > 0) {
                            listener.onVkShareComplete(postId);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onVkShareCancel();
                    }
                })
                .create();
    }
}
