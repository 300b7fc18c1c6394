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
    private static AlbumHelper instance;
    private Context context;
    private ContentResolver cr;
    /** 目录编号 -> 目录，按首次出现（最新图片在前）的顺序 */
    private final Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        instance.init(context);
        return instance;
    }

    private void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.context != app) {
            // 换了应用（进程重建）时旧的列表作废
            this.context = app;
            cr = app.getContentResolver();
            hasBuildImagesBucketList = false;
            bucketList.clear();
        }
    }

    /** 图片编号 -> 缩略图路径 */
    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnailList = new HashMap<String, String>();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String imageId = cur.getString(0);
                    String path = cur.getString(1);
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

    /** 读出所有图片并按目录分组 */
    private void buildImagesBucketList() {
        bucketList.clear();
        Map<String, String> thumbnailList = getThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cur != null) {
                int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cur.moveToNext()) {
                    String path = pathColumn >= 0 ? cur.getString(pathColumn) : null;
                    if (path == null || path.equals("")) {
                        continue;
                    }
                    String id = idColumn >= 0 ? cur.getString(idColumn) : path;
                    String bucketId = bucketIdColumn >= 0 ? cur.getString(bucketIdColumn) : null;
                    String bucketName = bucketNameColumn >= 0 ? cur.getString(bucketNameColumn) : null;
                    if (bucketId == null) {
                        bucketId = parentOf(path);
                    }
                    if (bucketName == null) {
                        bucketName = nameOf(parentOf(path));
                    }
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketId = bucketId;
                        bucket.bucketName = bucketName;
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(path);
                    imageItem.setThumbnailPath(thumbnailList.get(id));
                    bucket.imageList.add(imageItem);
                    bucket.count++;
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
        hasBuildImagesBucketList = true;
    }

    private static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i > 0 ? path.substring(0, i) : "/";
    }

    private static String nameOf(String dir) {
        int i = dir.lastIndexOf('/');
        return i >= 0 ? dir.substring(i + 1) : dir;
    }

    /**
     * 所有相册目录。refresh 为 false 时用上次读到的结果（第一次总会读）。返回新的列表，调用者可以清空它。
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList || bucketList.isEmpty()) {
            buildImagesBucketList();
        }
        return new ArrayList<ImageBucket>(bucketList.values());
    }
}
