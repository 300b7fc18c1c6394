/*
 * Fills one nearby-organisation row: the logo is loaded from its URL, and labelled text lines show
 * the name with its distance, the audience and the courses.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 附近教育机构的一行：标志、名称（和距离）、教育对象、课程。行数据见 InternalFragment.listNearEduOrg。
 */
public class NearEduOrgAdapter extends MapListAdapter {

    public NearEduOrgAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_near_edu_org_style);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setImage(row, R.id.near_edu_org_avatar, map.get("orgLogo"));
        // Example: name "A" and distance "1200" give "A 1200米"; with no distance only the name is
        // shown.
        setText(row, R.id.near_edu_org_name, "", map, "orgName", distance(text(map, "orgDistance")));
        setText(row, R.id.near_edu_org_object, "教育对象：", map, "orgObject", "");
        setText(row, R.id.near_edu_org_cource, "课程：", map, "orgCourse", "");
    }
}
