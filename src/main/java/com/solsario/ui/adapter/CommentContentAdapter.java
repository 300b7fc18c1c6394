/*
 * Fills one comment row with the commenter's name, followed by a full-width colon, and the comment
 * text. A missing key shows as an empty string, and the colon still appears.
 */
package com.solsario.ui.adapter;

import android.content.Context;
import android.view.View;

import com.solsario.R;

import java.util.List;
import java.util.Map;

/**
 * 一条动态的评论：评论人和内容（键 "commentUserName"、"commentContent"）。行数据见 LookPublishPartPageActivity.commentList。
 */
public class CommentContentAdapter extends MapListAdapter {

    public CommentContentAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.tt_publish_comment_item);
    }

    @Override
    protected void bindRow(View row, Map<String, String> map) {
        setText(row, R.id.tv_comment_name, "", map, "commentUserName", "：");
        setText(row, R.id.tv_comment_content, "", map, "commentContent", "");
    }
}
