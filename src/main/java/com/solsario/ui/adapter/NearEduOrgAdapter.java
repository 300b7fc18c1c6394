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
 * 附近教育机构的一行：标志、名称（和距离）、教育对象、课程。行数据见 InternalFragment.listNearEduOrg。
 */
public class NearEduOrgAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list;

    public NearEduOrgAdapter(Context context, List<Map<String, String>> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_near_edu_org_style, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.avatar.setCorner(8);
        holder.avatar.setImageResource(R.drawable.tt_default_user_portrait_corner);
        holder.avatar.setImageUrl(map.get("orgLogo"));
        holder.name.setText(text(map, "orgName") + distance(text(map, "orgDistance")));
        holder.object.setText("教育对象：" + text(map, "orgObject"));
        holder.course.setText("课程：" + text(map, "orgCourse"));
        return convertView;
    }

    private static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /** 距离（米，不带单位）写成 " 500米"；没有距离时为空 */
    private static String distance(String metres) {
        if (metres.equals("")) {
            return "";
        }
        return " " + metres + "米";
    }

    static class ViewHolder {
        IMBaseImageView avatar;
        TextView name;
        TextView object;
        TextView course;

        ViewHolder(View v) {
            avatar = (IMBaseImageView) v.findViewById(R.id.near_edu_org_avatar);
            name = (TextView) v.findViewById(R.id.near_edu_org_name);
            object = (TextView) v.findViewById(R.id.near_edu_org_object);
            course = (TextView) v.findViewById(R.id.near_edu_org_cource);
        }
    }
}
