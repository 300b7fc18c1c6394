package com.solsario.user.birthday.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private Activity activity;
    private int width;
    private int height;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        width = metric.widthPixels;
        height = metric.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
