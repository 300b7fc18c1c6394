/*
 * Prepares local pictures for upload and display. revitionImage checks the file and decodes it
 * through decode with a power-of-two sample, so the long side ends at most MAX_SIDE. It then
 * rotates the picture upright from its EXIF orientation, and getBytes turns the result into JPEG
 * bytes at quality 85. thumbnail uses the same decode with a smaller limit for grid cells.
 */
package com.solsario.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地图片：上传前按比例缩小、按拍摄方向转正，再压成 JPEG；也给出列表用的小图。
 */
public class PhotoHelper {
    /** 缩小后长边不超过的像素数 */
    private static final int MAX_SIDE = 1000;
    private static final int JPEG_QUALITY = 85;
    /** 小图长边不超过的像素数 */
    private static final int THUMB_SIDE = 200;

    /**
     * 读出 path 处的图片并缩小到长边不超过 MAX_SIDE；文件不存在时抛出 IOException，不是图片时返回 null。
     */
    public static Bitmap revitionImage(String path) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no image path");
        }
        // Directories and missing files both fail here, with the path as the message.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        Bitmap bitmap = decode(FileUtil.File2byte(path), MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A 90 or 270 degree rotation swaps width and height, e.g. 1000x750 becomes 750x1000.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same bitmap, which must then not be recycled.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /** 解码图片并按 2 的倍数缩小到长边不超过 maxSide；不是图片时返回 null */
    public static Bitmap decode(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and data
        // that is not an image leaves them non-positive.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // For 4000x3000 with maxSide 1000: sample 2 gives 2000, still over 1000. Sample 4 gives
        // 1000x750, which ends the loop, so the image decodes at 1000x750.
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** 选图网格和发表页用的小图：先试缩略图，再试原图；都读不出时返回 null */
    public static Bitmap thumbnail(ImageItem item) {
        // The thumbnail path is tried first; if it is null, missing or cannot be decoded, the
        // original image is decoded at the same 200-pixel limit.
        for (String path : new String[]{item.getThumbnailPath(), item.getImagePath()}) {
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            try {
                Bitmap bitmap = decode(FileUtil.File2byte(path), THUMB_SIDE);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** 图片的拍摄方向（0/90/180/270 度） */
    private static int readPictureDegree(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A file without the tag reads as ORIENTATION_NORMAL; flipped and transposed values also
        // fall through to 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 把图片压成 JPEG 字节（上传内容） */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
