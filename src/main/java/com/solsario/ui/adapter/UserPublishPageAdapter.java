/*
 * Binds published posts into feed rows: the author name, a formatted post time, the text, an
 * avatar, up to six content images, and a like count with a thumb button. Each row's map is its
 * only state. A click on the thumb button raises the count in that map, sends a vote request over
 * the IM socket and marks the row as voted, and every later bind reads that mark to set up the
 * button.
 */
package com.solsario.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.widget.IMBaseImageView;
import com.solsario.ui.widget.IMPublishImageView;
import com.solsario.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * Binds published posts from maps keyed "name", "time", "content", "head",
 * "contentUrl1"–"contentUrl6", "thumdNum" and "articleId". An empty string means no image. Every
 * one of these keys must be non-null, because equals() is called on them. A vote adds "voted".
 */
@SuppressLint("all")
public class UserPublishPageAdapter  extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> list = null;
    /**
     * Taken from the socket manager singleton when the adapter is built and used for every vote
     * request.
     */
    private IMSocketManager imSocketManager = IMSocketManager.instance();

    public UserPublishPageAdapter(Context context, List<Map<String, String>> data) {
        this.mContext = context;
        this.list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @description : 获取getView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Child views are looked up only when a row is inflated, and later binds reuse them
            // through the ViewHolder tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_publish_list, null);
            holder = new ViewHolder();
            holder.portraitImageView = (IMBaseImageView) convertView.findViewById(R.id.publish_user_avatar);
            holder.contentPhotoImageView1 = (IMPublishImageView) convertView.findViewById(R.id.publish_content_photo1);
            holder.contentPhotoImageView2 = (IMPublishImageView)convertView.findViewById(R.id.publish_content_photo2);
            holder.contentPhotoImageView3 = (IMPublishImageView) convertView.findViewById(R.id.publish_content_photo3);
            holder.contentPhotoImageView4 = (IMPublishImageView)convertView.findViewById(R.id.publish_content_photo4);
            holder.contentPhotoImageView5 = (IMPublishImageView)convertView.findViewById(R.id.publish_content_photo5);
            holder.contentPhotoImageView6 = (IMPublishImageView)convertView.findViewById(R.id.publish_content_photo6);
            holder.publishUserName = (TextView) convertView.findViewById(R.id.publish_user_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.publish_page_time);
            holder.publishContent = (TextView) convertView.findViewById(R.id.publish_content);
            holder.userThumbUp = (Button) convertView.findViewById(R.id.user_thumb_up);
            holder.thumbUpNum = (TextView) convertView.findViewById(R.id.user_thmbUp_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        System.out.println("list的个数=" + list.size());
        final Map<String, String> map = list.get(position);

        // "time" must parse as a decimal int, or Integer.parseInt throws NumberFormatException and
        // the row is not drawn; the parsed int is passed to DateUtil.getSessionTime for display.
        holder.publishUserName.setText(map.get("name"));
        //将字符串转换成时间
        int time = Integer.parseInt(map.get("time"));
        //把int时间转换为制定格式字符串
        holder.publishTime.setText(DateUtil.getSessionTime(time));
        holder.publishContent.setText(map.get("content"));
        // "head" must be non-null here; the lines below set the default portrait on every bind
        // anyway and then pass "head" as the image URL.
        if(map.get("head").equals("")) {
            holder.portraitImageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        }
        holder.portraitImageView.setCorner(8);
        holder.portraitImageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
        holder.portraitImageView.setImageUrl(map.get("head"));

        // Each of the six image slots is hidden for an empty URL and shown otherwise, and both
        // branches set visibility because a reused row may carry the previous post's state; for
        // example, a post with two images shows slots 1 and 2 and hides slots 3 to 6.
        if(map.get("contentUrl1").equals("")){
            holder.contentPhotoImageView1.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView1.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView1.setImageUrl(map.get("contentUrl1"));
        }
        if(map.get("contentUrl2").equals("")){
            holder.contentPhotoImageView2.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView2.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView2.setImageUrl(map.get("contentUrl2"));
        }
        if(map.get("contentUrl3").equals("")){
            holder.contentPhotoImageView3.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView3.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView3.setImageUrl(map.get("contentUrl3"));
        }
        if(map.get("contentUrl4").equals("")){
            holder.contentPhotoImageView4.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView4.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView4.setImageUrl(map.get("contentUrl4"));
        }
        if(map.get("contentUrl5").equals("")){
            holder.contentPhotoImageView5.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView5.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView5.setImageUrl(map.get("contentUrl5"));
        }
        if(map.get("contentUrl6").equals("")){
            holder.contentPhotoImageView6.setVisibility(View.GONE);
        }else {
            holder.contentPhotoImageView6.setVisibility(View.VISIBLE);
            holder.contentPhotoImageView6.setImageUrl(map.get("contentUrl6"));
        }

        // "thumdNum" must be a decimal int string, because the click handler parses it to add one.
        holder.thumbUpNum.setText(map.get("thumdNum"));
       final ViewHolder holder1 = holder;
        // A new listener on each bind captures this row's map and holder, so a click always
        // updates the post now shown.
        holder.userThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,"已赞",Toast.LENGTH_SHORT).show();
                // The count is raised locally first, for example from "7" to "8", and shown at
                // once without waiting for any reply to the vote request.
                map.put("thumdNum", String.valueOf(Integer.parseInt(map.get("thumdNum"))+1));
                holder1.thumbUpNum.setText(map.get("thumdNum"));
                int loginId = IMLoginManager.instance().getLoginId();
                // Sends vote type 1 with the logged-in user's id and the post's "articleId", which
                // must also parse as an int.
                IMFollow.IMVoteReq voteReq = IMFollow.IMVoteReq.newBuilder()
                        .setFromUserId(loginId).setArticleId(Integer.parseInt(map.get("articleId"))).setVoteType(1).build();
                final int sid = 9;
                final int cid = 2313;
                // The request goes out through the shared socket manager with the fixed values sid
                // 9 and cid 2313.
                imSocketManager.sendRequest(voteReq, sid, cid);
                // After one vote, the button shows the thumb-down drawable and stops taking clicks,
                // and the row keeps "voted", so a second tap sends nothing, also after a rebind.
                map.put("voted", "1");
                holder1.userThumbUp.setBackgroundResource(R.drawable.tt_publish_thmb_down);
                holder1.userThumbUp.setClickable(false);
            }
        });
        // Runs after the listener is attached, so each bind restores the button from the row's
        // "voted" key: a row without a vote gets the thumb-up drawable and becomes clickable
        // again, even if the reused view had been disabled.
        holder.userThumbUp.setBackgroundResource(map.containsKey("voted") ? R.drawable.tt_publish_thmb_down : R.drawable.tt_publish_thmb_up);
        holder.userThumbUp.setClickable(!map.containsKey("voted"));
        return convertView;
    }

    class ViewHolder {
        // 头像
        IMBaseImageView portraitImageView;
        TextView publishUserName;
        TextView publishTime;
        Button userThumbUp;
        TextView thumbUpNum;
        Button userDiscuss;
        TextView publishContent;
        IMPublishImageView contentPhotoImageView1;
        IMPublishImageView contentPhotoImageView2;
        IMPublishImageView contentPhotoImageView3;
        IMPublishImageView contentPhotoImageView4;
        IMPublishImageView contentPhotoImageView5;
        IMPublishImageView contentPhotoImageView6;

    }
}
