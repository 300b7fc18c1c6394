// Stand-in for the Baidu map SDK: the map view. It draws a plain placeholder instead of map
// tiles: a solid background by map type, each marker's icon (a dot when it has none), a dot for
// the own location, the shown info window's image above its point (moved by its y offset), and
// the map type as text. Inflatable from layouts.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        postInvalidate();
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean satellite = map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? 0xFF33502F : 0xFFEDE8DC);
        if (destroyed) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        List<Marker> markers = map.getMarkers();
        MyLocationData loc = map.isMyLocationEnabled() ? map.getLocationData() : null;
        LatLng centre = map.getTarget();
        if (centre == null && loc != null) {
            centre = new LatLng(loc.latitude, loc.longitude);
        }
        if (centre == null && !markers.isEmpty()) {
            centre = markers.get(0).getPosition();
        }
        if (centre != null) {
            // Pixels per degree of longitude at this zoom (256-pixel world at zoom 0); latitude is
            // stretched by 1/cos(lat) near the centre.
            double scale = 256.0 * Math.pow(2, map.getZoom()) / 360.0;
            double latScale = scale / Math.max(0.01, Math.cos(Math.toRadians(centre.latitude)));
            float r = Math.max(4f, Math.min(w, h) / 40f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD84315);
            for (Marker m : markers) {
                LatLng p = m.getPosition();
                float x = (float) (w / 2.0 + (p.longitude - centre.longitude) * scale);
                float y = (float) (h / 2.0 - (p.latitude - centre.latitude) * latScale);
                Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
                if (icon != null) {
                    canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
                } else {
                    canvas.drawCircle(x, y, r, paint);
                }
            }
            InfoWindow info = map.getShownInfoWindow();
            if (info != null && info.position != null) {
                float x = (float) (w / 2.0 + (info.position.longitude - centre.longitude) * scale);
                float y = (float) (h / 2.0 - (info.position.latitude - centre.latitude) * latScale)
                        + info.yOffset;
                Bitmap image = info.bitmap.getBitmap();
                canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight(), null);
            }
            if (loc != null) {
                float x = (float) (w / 2.0 + (loc.longitude - centre.longitude) * scale);
                float y = (float) (h / 2.0 - (loc.latitude - centre.latitude) * latScale);
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(x, y, r, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(satellite ? Color.WHITE : 0xFF333333);
        paint.setTextSize(Math.max(12f, h / 20f));
        canvas.drawText((satellite ? "卫星地图" : "普通地图") + (paused ? "（暂停）" : ""),
                8f, 8f + paint.getTextSize(), paint);
    }
}
