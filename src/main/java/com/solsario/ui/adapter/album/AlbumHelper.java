/*
 * Reads the device's images from MediaStore and groups them into ImageBucket lists for an album
 * picker. getImagesBucketList first loads a map from image id to thumbnail path. It then walks the
 * image table newest first, skips rows without a file path, and adds one ImageItem per image to
 * the bucket for its BUCKET_ID. Each call runs fresh queries and closes its cursors, and nothing
 * but the ContentResolver is kept between calls.
 */
package com.solsario.ui.adapter.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读出本机图片，按所在目录（bucket）分组。
 */
public class AlbumHelper {
    private final ContentResolver cr;

    private AlbumHelper(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * Returns a new helper on every call; nothing is cached.
     */
    public static AlbumHelper getHelper(Context context) {
        return new AlbumHelper(context);
    }

    /** 图片编号 -> 缩略图路径 */
    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnailList = new HashMap<String, String>();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = null;
        try {
            // A query error is caught below and leaves the map empty, so every image then gets a
            // null thumbnail path.
            cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String imageId = cur.getString(0);
                    String path = cur.getString(1);
                    // Rows with a null id or path are skipped; a later row with the same id
                    // replaces the earlier path.
                    if (imageId != null && path != null) {
                        thumbnailList.put(imageId, path);
                    }
                }
            }
        } catch (RuntimeException e) {
            // 没有缩略图表时只用原图
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return thumbnailList;
    }

    /**
     * 所有相册目录，按首次出现（最新图片在前）的顺序；每次调用都重新读，refresh 不影响结果。
     * 返回新的列表，调用者可以清空它。
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Insertion order keeps buckets in the order of their newest image, because rows arrive
        // sorted by DATE_ADDED descending; images inside a bucket are newest first too.
        Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
        Map<String, String> thumbnailList = getThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA};
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cur != null) {
                int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cur.moveToNext()) {
                    String path = pathColumn >= 0 ? cur.getString(pathColumn) : null;
                    if (path == null || path.equals("")) {
                        continue;
                    }
                    // Without an id column the path is used as the key, so the thumbnail lookup
                    // below finds nothing unless a thumbnail row was stored under that same
                    // string.
                    String id = idColumn >= 0 ? cur.getString(idColumn) : path;
                    String bucketId = bucketIdColumn >= 0 ? cur.getString(bucketIdColumn) : null;
                    if (bucketId == null) {
                        // 没有目录编号时按所在目录分组
                        bucketId = path.substring(0, Math.max(0, path.lastIndexOf('/')));
                    }
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(path);
                    imageItem.setThumbnailPath(thumbnailList.get(id));
                    bucket.imageList.add(imageItem);
                }
            }
        } catch (RuntimeException e) {
            // 没有图片库（或无读权限）时，相册为空
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Copies the values into a new list, so callers can change it without touching the map.
        return new ArrayList<ImageBucket>(bucketList.values());
    }
}
