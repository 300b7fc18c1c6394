package com.solsario.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示网络图片的 ImageView：setImageUrl 在后台线程用 HttpURLConnection 下载图片，下载完成后在主线程显示。
 * 地址为 null 或 "" 时保留之前设置的默认图片；setCorner 设置圆角半径（像素）。
 */
public class IMBaseImageView extends ImageView {
    private static final int MAX_SIZE = 800;
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int corner = 0;
    /** 当前要显示的地址；列表复用视图时，旧请求的结果不再显示。 */
    private volatile String currentUrl = null;

    public IMBaseImageView(Context context) {
        super(context);
    }

    public IMBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public String getImageUrl() {
        return currentUrl;
    }

    @Override
    public void setImageResource(int resId) {
        // 手动设置图片后，之前未完成的下载不再覆盖它
        currentUrl = null;
        super.setImageResource(resId);
    }

    public void setImageUrl(String url) {
        if (url == null || url.equals("")) {
            currentUrl = null;
            return;
        }
        currentUrl = url;
        Bitmap cached = cache.get(cacheKey(url));
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        final String requestUrl = url;
        final int requestCorner = corner;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(requestUrl, requestCorner);
                if (bitmap == null) {
                    return;
                }
                cache.put(requestUrl + "#" + requestCorner, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestUrl.equals(currentUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private String cacheKey(String url) {
        return url + "#" + corner;
    }

    /** 下载并解码图片；失败时返回 null，视图保留默认图片。 */
    static Bitmap load(String url, int corner) {
        Bitmap bitmap = null;
        try {
            byte[] data;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                data = download(url);
            } else {
                data = readFile(url);
            }
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null && corner > 0) {
            bitmap = roundCorner(bitmap, corner);
        }
        return bitmap;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("GET");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readFile(String path) throws IOException {
        java.io.File file = new java.io.File(path);
        if (!file.isFile()) {
            return null;
        }
        return readAll(new java.io.FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 把图片画成圆角。 */
    static Bitmap roundCorner(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
