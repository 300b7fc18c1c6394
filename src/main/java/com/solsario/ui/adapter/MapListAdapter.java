/*
 * Gives list screens backed by string maps a shared BaseAdapter. getView inflates the row layout
 * only when no recycled view is offered, then always calls the subclass's bindRow with that row's
 * map. The static helpers let subclasses fill text and image views without checking for missing
 * keys.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.ui.widget.IMBaseImageView;

import java.util.List;
import java.util.Map;

/**
 * 以 List<Map<String,String>> 为数据的列表：每行一个布局，子类在 bindRow 里把一行的数据填进去。
 */
public abstract class MapListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Map<String, String>> list;
    private int rowLayout;

    protected MapListAdapter(Context context, List<Map<String, String>> list, int rowLayout) {
        this.mContext = context;
        this.list = list;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so no row is ever requested from it.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(rowLayout, parent, false);
        }
        // bindRow runs on every call, whether the row is new or recycled, so it must set every
        // view it uses or old values stay visible.
        bindRow(convertView, list.get(position));
        return convertView;
    }

    protected abstract void bindRow(View row, Map<String, String> map);

    /** 把 map 中 key 的值（没有时为空串）加上前后缀写进行里的 TextView */
    protected static void setText(View row, int id, String prefix, Map<String, String> map, String key, String suffix) {
        ((TextView) row.findViewById(id)).setText(prefix + text(map, key) + suffix);
    }

    protected static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /** 行里的图片：圆角、默认头像，再按地址加载 */
    protected static void setImage(View row, int id, String url) {
        IMBaseImageView image = (IMBaseImageView) row.findViewById(id);
        image.setCorner(8);
        // The default is set before the URL load, so a recycled row does not show the previous
        // row's picture in the meantime.
        image.setImageResource(R.drawable.tt_default_user_portrait_corner);
        image.setImageUrl(url);
    }

    /** 距离（米，不带单位）写成 " 500米"；没有距离时为空 */
    protected static String distance(String metres) {
        // Example: "500" becomes " 500米", with a leading space to part it from the name. Callers
        // pass the result of text(), which turns a missing value into "" and so skips the unit.
        if (metres.equals("")) {
            return "";
        }
        return " " + metres + "米";
    }
}
