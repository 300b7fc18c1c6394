/*
 * Fills one nearby-teacher row: the portrait is loaded from its URL, and labelled text lines show
 * the name with its distance, the phone number and the address.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 附近老师的一行：头像、姓名（和距离）、电话、地址。行数据见 InternalFragment.listNearTeacher。
 */
public class NearTeacherInfoAdapter extends MapListAdapter {

    public NearTeacherInfoAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_near_teacher_info_style);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setImage(row, R.id.near_teacher_avatar, map.get("teaHead"));
        // Example: name "A" and distance "300" give "A 300米"; with no distance only the name is
        // shown.
        setText(row, R.id.near_teacher_name, "", map, "teaName", distance(text(map, "teaDistance")));
        setText(row, R.id.near_teacher_phone, "电话：", map, "teaTel", "");
        setText(row, R.id.near_teacher_address, "地址：", map, "teaAddress", "");
    }
}
