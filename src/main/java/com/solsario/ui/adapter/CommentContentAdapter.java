package com.solsario.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 一条动态的评论：评论人和内容（键 "commentUserName"、"commentContent"）。行数据见 LookPublishPartPageActivity.commentList。
 */
public class CommentContentAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list;

    public CommentContentAdapter(Context context, List<Map<String, String>> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_publish_comment_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.name.setText(text(map, "commentUserName") + "：");
        holder.content.setText(text(map, "commentContent"));
        return convertView;
    }

    private static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    static class ViewHolder {
        TextView name;
        TextView content;

        ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.tv_comment_name);
            content = (TextView) v.findViewById(R.id.tv_comment_content);
        }
    }
}
