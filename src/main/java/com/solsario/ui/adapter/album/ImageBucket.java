/*
 * Holds the images of one album directory in a mutable public list.
 */
package com.solsario.ui.adapter.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录（MediaStore 的 bucket）中的图片。
 */
public class ImageBucket {
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
