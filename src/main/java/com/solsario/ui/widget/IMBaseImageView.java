/*
 * ImageView that loads pictures from a URL on a pool of three worker threads shared by every
 * instance. setImageUrl records the URL, then downloads and decodes it off the main thread with an
 * 800-pixel long-side limit. It rounds the corners if a radius was set and posts the bitmap back
 * to the main thread. The result is shown only if the view's current URL still matches, so reused
 * views and later setImageResource calls are not overwritten by stale downloads.
 */
package com.solsario.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsario.ui.helper.PhotoHelper;
import com.solsario.utils.FileUtil;

import java.io.IOException;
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
            // Clearing it also discards any download still running for an older URL.
            currentUrl = null;
            return;
        }
        currentUrl = url;
        final String requestUrl = url;
        // Captured now, so a later setCorner does not change a download already queued.
        final int requestCorner = corner;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(requestUrl, requestCorner);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view has since been given another URL or a
                        // resource.
                        if (requestUrl.equals(currentUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** 下载并解码图片；失败时返回 null，视图保留默认图片。 */
    private static Bitmap load(String url, int corner) {
        Bitmap bitmap;
        try {
            byte[] data = download(url);
            if (data == null) {
                return null;
            }
            // Uses the same power-of-two rule, e.g. a 1600x1200 image is sampled by 2 to 800x600.
            bitmap = PhotoHelper.decode(data, MAX_SIZE);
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
        // Ten seconds to connect and fifteen to read; a timeout surfaces as an IOException, and
        // load then returns null.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            // Any status other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FileUtil.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** 把图片画成圆角。 */
    private static Bitmap roundCorner(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source only inside the rounded rectangle, leaving the corners of
        // the ARGB_8888 output transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
