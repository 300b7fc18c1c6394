package com.solsario.user.birthday.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        height = metric.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
