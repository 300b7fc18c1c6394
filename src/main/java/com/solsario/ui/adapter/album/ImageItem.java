/*
 * Plain bean for one image in the picker: original path, optional thumbnail path and a selection
 * flag that starts false. It is Serializable with a fixed serialVersionUID, so it can travel in an
 * Intent extra or Bundle.
 */
package com.solsario.ui.adapter.album;

import java.io.Serializable;

/**
 * 一张本机图片：原图路径、缩略图路径以及是否被选中。
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String thumbnailPath;
    private String imagePath;
    private boolean isSelected = false;

    public ImageItem() {
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
