package com.solsario.imservice.entity;

import com.solsario.ui.adapter.album.ImageItem;

/**
 * An image picked for sending or uploading. It keeps the local file path of the picked image;
 * the screens upload that file with QLTYHttpClient and use the URL the file server answers.
 */
public class ImageMessage {

    private final String path;

    private ImageMessage(String path) {
        this.path = path;
    }

    /**
     * 由相册或相机选中的图片构造消息实体
     */
    public static ImageMessage buildForSendPhoto(ImageItem item) {
        if (item == null) {
            throw new IllegalArgumentException("no image item");
        }
        return new ImageMessage(item.getImagePath());
    }

    /** Local path of the image file; may be null when the item carried none. */
    public String getPath() {
        return path;
    }
}
