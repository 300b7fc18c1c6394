package com.solsario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 动态内容里的图片：和头像一样在后台下载网络图片，默认不裁圆角，按比例居中裁剪显示。
 */
public class IMPublishImageView extends IMBaseImageView {
    public IMPublishImageView(Context context) {
        super(context);
        init();
    }

    public IMPublishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMPublishImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }
}
