/*
 * Fills one nearby-activity row: the poster is loaded from its URL, and labelled text lines show
 * the name with its distance, the time range and the place.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 附近活动的一行：海报、名称（和距离）、起止时间、地点。行数据见 InternalFragment.listNearActivity。
 */
public class NearPartInfoAdapter extends MapListAdapter {

    public NearPartInfoAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_near_part_info_style);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setImage(row, R.id.near_part_avatar, map.get("actHead"));
        setText(row, R.id.near_part_name, "", map, "actName", distance(text(map, "actDistance")));
        // Example: start "9:00" and end "11:00" give "时间：9:00 至 11:00"; a missing end still leaves
        // the " 至 " part.
        setText(row, R.id.near_part_time, "时间：", map, "actStartTime", " 至 " + text(map, "actEndTime"));
        setText(row, R.id.near_part_address, "地点：", map, "actAddress", "");
    }
}
