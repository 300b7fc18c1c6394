/*
 * Fills one master row from its map: name, service class, grade, service area, and a price line
 * joined with its unit.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 师傅列表的一行：姓名、服务类别、等级、价格/单位、服务地区。行数据见 FindMasterInfoActivity.masterlist。
 */
public class MasterInfoListAdapter extends MapListAdapter {

    public MasterInfoListAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_master_info_item_style);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setText(row, R.id.tv_master_info_name, "", map, "masterName", "");
        setText(row, R.id.tv_master_service_class, "", map, "serviceClass", "");
        setText(row, R.id.tv_master_info_grade, "", map, "grade", "");
        // Example: price "80" and unit "小时" give "80元/小时"; a missing unit still leaves "80元/".
        setText(row, R.id.tv_master_info_price, "", map, "price", "元/" + text(map, "unit"));
        setText(row, R.id.tv_master_service_area, "", map, "serviceArea", "");
    }
}
