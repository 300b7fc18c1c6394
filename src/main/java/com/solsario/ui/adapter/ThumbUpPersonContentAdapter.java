/*
 * Shows each user who liked a post as one cell in tt_publish_praise_item, binding only the
 * praiseUserName value; the base class drives the rows.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 给一条动态点赞的人：每格一个昵称（键 "praiseUserName"；"praiseUserId" 由页面点击时读）。行数据见 LookPublishPartPageActivity.praiseList。
 */
public class ThumbUpPersonContentAdapter extends MapListAdapter {

    public ThumbUpPersonContentAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_publish_praise_item);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setText(row, R.id.publish_name_item, "", map, "praiseUserName", "");
    }
}
