package com.solsario.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solsario.R;
import com.solsario.ui.adapter.album.ImageItem;

import java.util.List;

/**
 * 发表动态页下方已选图片的小图。
 */
public class PublishPhotoAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 200;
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
        Bitmap bitmap = decode(item.getThumbnailPath());
        if (bitmap == null) {
            bitmap = decode(item.getImagePath());
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        }
        return convertView;
    }

    /** 按小图尺寸解码本地图片 */
    private static Bitmap decode(String path) {
        if (path == null || path.equals("")) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > THUMB_SIZE || options.outHeight / sample > THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
