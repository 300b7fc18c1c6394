/*
 * Binds one promotion-earnings row from a string map into the tt_spread_money_style layout. The
 * row shows the user name, creation time, direct and indirect referral counts, total count and
 * total money. The constructor only fixes the layout; the base class calls bindRow for each map,
 * and the time value goes through time() before display.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 推广收益的一行：用户名、时间、直接/间接推广人数、总人数、总金额。行数据见 SpreadMoneyInfoActivity。
 */
public class SpreadMoneyAdapter extends MapListAdapter {

    public SpreadMoneyAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_spread_money_style);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setText(row, R.id.tv_spread_user_name, "", map, "userName", "");
        ((TextView) row.findViewById(R.id.tv_spread_create_time)).setText(time(text(map, "createdTime")));
        // Each count row passes a label before its key and the unit 人 after it; the money row
        // passes only the unit 元.
        setText(row, R.id.tv_spread_count, "直接推广：", map, "spreadCount", "人");
        setText(row, R.id.tv_spread_in_count, "间接推广：", map, "spreadCountIn", "人");
        setText(row, R.id.tv_spread_total_count, "共", map, "totalCount", "人");
        setText(row, R.id.tv_money_total_count, "", map, "totalMoney", "元");
    }

    /** 秒数写成时间文字；不是数字时原样显示 */
    private static String time(String seconds) {
        try {
            // createdTime is read as whole seconds in int range. "17000000000" overflows int,
            // throws NumberFormatException and is shown as stored, as is an empty string.
            return DateUtil.getSessionTime(Integer.parseInt(seconds));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
