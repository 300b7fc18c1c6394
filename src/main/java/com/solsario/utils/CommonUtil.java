package com.solsario.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Common helpers.
 */
public class CommonUtil {

    private static final String IMAGE_DIR = "images";

    private CommonUtil() {
    }

    /**
     * 拍照保存路径：应用自己的外部图片目录（没有外部存储时用缓存目录）下的 fileName；目录不存在时创建
     */
    public static String getImageSavePath(String fileName) {
        File dir = null;
        Context context = appContext();
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
                dir = new File(context.getCacheDir(), IMAGE_DIR);
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), IMAGE_DIR);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            System.out.println("无法创建图片目录: " + dir);
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * The running application, for helpers whose callers pass no Context: taken from the
     * process's ActivityThread; null when there is none.
     */
    public static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
