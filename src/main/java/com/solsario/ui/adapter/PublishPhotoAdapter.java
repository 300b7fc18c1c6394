/*
 * Draws each chosen image of a post as a small thumbnail cell. The list is held by reference, so
 * its owner changes it and calls notifyDataSetChanged to refresh; a null list shows no cells. Each
 * cell keeps its ImageView as the view tag instead of a holder class, so a recycled cell skips
 * findViewById.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solsario.R;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;

import java.util.List;

/**
 * 发表动态页下方已选图片的小图。
 */
public class PublishPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> list;

    public PublishPhotoAdapter(Context context, List<ImageItem> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_publish_photo_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.img_publish_photo_item);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        ImageItem item = list.get(position);
        // Without a thumbnail the default portrait is set, which also clears whatever picture a
        // recycled cell had.
        Bitmap bitmap = PhotoHelper.thumbnail(item);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        }
        return convertView;
    }
}
