/*
 * Fills the rows of a people list from string maps: "name", "distance", "company", "post" and
 * "sex" go into text views, and "photo" is passed to the avatar as an image URL. initData swaps in
 * a new list and redraws the rows; otherwise the list is kept by reference and read directly.
 */
package com.solsario.ui.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("all")
public class NearOrFindUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list;

    public NearOrFindUserAdapter(Context context, List<Map<String, String>> data) {
        this.mContext = context;
        this.list = data;
    }
    /**
     * Replaces the backing list and calls notifyDataSetChanged, so the ListView asks getCount
     * again and rebinds the visible rows.
     */
    public void initData(List<Map<String, String>> data) {
        this.list = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @description : 获取getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse; its child views are
            // looked up once and kept in the ViewHolder tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_near_person_style, null);
            holder = new ViewHolder();
            holder.portraitImageView = (IMBaseImageView) convertView.findViewById(R.id.user_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.near_user_name);
            holder.userDistance = (TextView) convertView.findViewById(R.id.near_user_distance);
            holder.userDream = (TextView) convertView.findViewById(R.id.near_user_dream);
            holder.userAge = (TextView) convertView.findViewById(R.id.near_user_age);
            holder.userSex = (TextView)convertView.findViewById(R.id.near_user_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.userName.setText(map.get("name"));
        holder.userDistance.setText(map.get("distance"));
        // "company" is shown in userDream and "post" in userAge; keys and fields are paired
        // exactly as written.
        holder.userDream.setText(map.get("company"));
        holder.userAge.setText(map.get("post"));
        holder.userSex.setText(map.get("sex"));

        if(map.get("photo") == null){
            holder.portraitImageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        }
        // Each bind applies setCorner(8) and the default portrait, then passes the "photo" value,
        // which may be null, to setImageUrl; the null branch above sets the same default image.
        holder.portraitImageView.setCorner(8);
        holder.portraitImageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        holder.portraitImageView.setImageUrl(map.get("photo"));

        return convertView;
    }

    class ViewHolder {
        // 头像
        IMBaseImageView portraitImageView;
        TextView userName;
        TextView userDistance;
        TextView userDream;
        TextView userAge;
        TextView userSex;
    }
}
