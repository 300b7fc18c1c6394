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
 * 师傅列表的一行：姓名、服务类别、等级、价格/单位、服务地区。行数据见 FindMasterInfoActivity.masterlist。
 */
public class MasterInfoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list;

    public MasterInfoListAdapter(Context context, List<Map<String, String>> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_master_info_item_style, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.name.setText(text(map, "masterName"));
        holder.serviceClass.setText(text(map, "serviceClass"));
        holder.grade.setText(text(map, "grade"));
        holder.price.setText(text(map, "price") + "元/" + text(map, "unit"));
        holder.area.setText(text(map, "serviceArea"));
        return convertView;
    }

    private static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    static class ViewHolder {
        TextView name;
        TextView serviceClass;
        TextView grade;
        TextView price;
        TextView area;

        ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.tv_master_info_name);
            serviceClass = (TextView) v.findViewById(R.id.tv_master_service_class);
            grade = (TextView) v.findViewById(R.id.tv_master_info_grade);
            price = (TextView) v.findViewById(R.id.tv_master_info_price);
            area = (TextView) v.findViewById(R.id.tv_master_service_area);
        }
    }
}
