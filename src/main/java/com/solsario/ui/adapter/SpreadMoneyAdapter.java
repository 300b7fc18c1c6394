package com.solsario.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 推广收益的一行：用户名、时间、直接/间接推广人数、总人数、总金额。行数据见 SpreadMoneyInfoActivity。
 */
public class SpreadMoneyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list;

    public SpreadMoneyAdapter(Context context, List<Map<String, String>> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_spread_money_style, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.userName.setText(text(map, "userName"));
        holder.createTime.setText(time(text(map, "createdTime")));
        holder.count.setText("直接推广：" + text(map, "spreadCount") + "人");
        holder.inCount.setText("间接推广：" + text(map, "spreadCountIn") + "人");
        holder.totalCount.setText("共" + text(map, "totalCount") + "人");
        holder.totalMoney.setText(text(map, "totalMoney") + "元");
        return convertView;
    }

    private static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /** 秒数写成时间文字；不是数字时原样显示 */
    private static String time(String seconds) {
        try {
            return DateUtil.getSessionTime(Integer.parseInt(seconds));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    static class ViewHolder {
        TextView userName;
        TextView createTime;
        TextView count;
        TextView inCount;
        TextView totalCount;
        TextView totalMoney;

        ViewHolder(View v) {
            userName = (TextView) v.findViewById(R.id.tv_spread_user_name);
            createTime = (TextView) v.findViewById(R.id.tv_spread_create_time);
            count = (TextView) v.findViewById(R.id.tv_spread_count);
            inCount = (TextView) v.findViewById(R.id.tv_spread_in_count);
            totalCount = (TextView) v.findViewById(R.id.tv_spread_total_count);
            totalMoney = (TextView) v.findViewById(R.id.tv_money_total_count);
        }
    }
}
