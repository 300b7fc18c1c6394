package com.solsario.ui.adapter.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录（MediaStore 的 bucket）及其中的图片。
 */
public class ImageBucket {
    public int count = 0;
    public String bucketId;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
