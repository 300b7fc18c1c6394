package com.solsario.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solsario.R;
import com.solsario.ui.widget.IMBaseImageView;

/**
 * 看大图：显示 "key_avatar_url" 的图片，点一下关闭。"is_image_contact_avatar" 为 false 时按头像圆角显示。
 */
public class DetailPortraitActivity extends Activity {
    private IMBaseImageView detail_portrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_detail_portrait);
        detail_portrait = (IMBaseImageView) findViewById(R.id.detail_portrait);
        String url = getIntent().getStringExtra("key_avatar_url");
        boolean isImage = getIntent().getBooleanExtra("is_image_contact_avatar", false);
        if (!isImage) {
            detail_portrait.setCorner(8);
        }
        detail_portrait.setImageResource(R.drawable.tt_default_user_portrait_corner);
        detail_portrait.setImageUrl(url);
        detail_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
