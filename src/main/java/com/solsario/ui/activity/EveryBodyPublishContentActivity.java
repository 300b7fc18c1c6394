/*
 * Shows one published post in detail: its author, time, text, up to six photos, the users who
 * liked it and its comments. It also lets the logged-in user like the post or send a comment.
 * onCreate copies the post data from static fields of LookPublishPartPageActivity when the
 * launching intent's "key" is "lookPage", fills the views from it and sets up the click handlers.
 * Likes and comments go out as protobuf requests through IMSocketManager. A comment reply comes in
 * through the static getCommentRsp, which stores the result code in a static field and posts an
 * EventBus event; onEventMainThread then shows success or failure on the main thread.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.adapter.CommentContentAdapter;
import com.solsario.ui.adapter.ThumbUpPersonContentAdapter;
import com.solsario.ui.widget.IMBaseImageView;
import com.solsario.ui.widget.IMPublishImageView;
import com.solsario.utils.DateUtil;
import com.solsario.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class EveryBodyPublishContentActivity extends Activity{

	
	private IMBaseImageView img_publish_user_avatar;//用户头像
	private IMPublishImageView tv_publish_content_photo1;//发布内容的图片1
	private IMPublishImageView tv_publish_content_photo2;//发布内容的图片2
	private IMPublishImageView tv_publish_content_photo3;//发布内容的图片3
	private IMPublishImageView tv_publish_content_photo4;//发布内容的图片4
	private IMPublishImageView tv_publish_content_photo5;//发布内容的图片5
	private IMPublishImageView tv_publish_content_photo6;//发布内容的图片6
	private TextView tv_publish_user_name;//发布信息用户的昵称
	private TextView tv_publish_page_time;//发布信息的时间
	private TextView tv_publish_content;//发布信息的内容
	private EditText et_discuss_txt_content;//评论内容
	private Button bt_thumb_up;//点赞按钮
	private TextView tv_thumb_up_num;//点赞的人数有几人点赞
	private GridView thumb_up_person;//点赞的人
	private ListView lv_comment_content;//显示评论内容
	private RelativeLayout view_discuss_content;//评论输入布局
	private LinearLayout thumb_up_linearlayout;//点赞人的布局
	private LinearLayout ly_comment_reply_layout;//回复评论内容布局
	private TextView tv_comment_user_name;//用户形成评论的名字
	private TextView tv_comment_user_content;//用户评论的内容
	/**
	 * Holds the last event passed to triggerEvent. Because it is static, the value is kept across
	 * instances; this class writes it but never reads it.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
	
	/**
	 * Post fields keyed by "name", "time", "content", "head", "contentUrl1" to "contentUrl6",
	 * "thumdNum" and "articleId". Every value is a string, so numbers are parsed wherever they are
	 * needed.
	 */
	private Map<String,String> map;
	/**
	 * These static lists are taken from LookPublishPartPageActivity, not copied from the intent.
	 * Each praise entry must carry a parseable "praiseUserId".
	 */
	private static List<Map<String,String>> praiseList;
	private static List<Map<String,String>> commentList;
	/**
	 * One socket manager instance sends both the vote request and the comment request.
	 */
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	/**
	 * Result code of the latest comment reply. The static getCommentRsp writes it and
	 * getCommentResult reads it, where 0 counts as success.
	 */
	private static int resultCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_everybody_content);
		// Registered here and unregistered in onDestroy, so onEventMainThread gets comment reply
		// events only while this activity is alive.
		EventBus.getDefault().register(this);
		img_publish_user_avatar = (IMBaseImageView) findViewById(R.id.img_publish_user_avatar);
		tv_publish_content_photo1 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo1);
		tv_publish_content_photo2 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo2);
		tv_publish_content_photo3 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo3);
		tv_publish_content_photo4 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo4);
		tv_publish_content_photo5 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo5);
		tv_publish_content_photo6 = (IMPublishImageView) findViewById(R.id.tv_publish_content_photo6);
		tv_publish_user_name = (TextView) findViewById(R.id.tv_publish_user_name);
		tv_publish_page_time = (TextView) findViewById(R.id.tv_publish_page_time);
		tv_publish_content = (TextView) findViewById(R.id.tv_publish_content);
		view_discuss_content = (RelativeLayout) findViewById(R.id.view_discuss_content);
		et_discuss_txt_content = (EditText) findViewById(R.id.et_discuss_txt_content);
		thumb_up_linearlayout = (LinearLayout) findViewById(R.id.thumb_up_linearlayout);
		bt_thumb_up = (Button) findViewById(R.id.bt_thumb_up);
		tv_thumb_up_num = (TextView) findViewById(R.id.tv_thumb_up_num);
		thumb_up_person = (GridView) findViewById(R.id.thumb_up_person);
		lv_comment_content = (ListView) findViewById(R.id.lv_comment_content);
		ly_comment_reply_layout = (LinearLayout) findViewById(R.id.ly_comment_reply_layout);
		tv_comment_user_name = (TextView) findViewById(R.id.tv_comment_user_name);
		tv_comment_user_content = (TextView) findViewById(R.id.tv_comment_user_content);
		
		// The comment input stays hidden until onDiscuss shows it.
		view_discuss_content.setVisibility(View.GONE);
		
		//判断是哪个activity传来的数据
		String fromPage = getIntent().getExtras().getString("key");
		// The extras must contain "key". Any value other than "lookPage" leaves map null, so the
		// whole block below is skipped: the views keep their layout defaults and no click handlers
		// are attached.
		if (fromPage.equals("lookPage")) {//如果是查看发布信息传来的数据
			map = LookPublishPartPageActivity.map;
			praiseList = LookPublishPartPageActivity.praiseList;
			commentList = LookPublishPartPageActivity.commentList;
		}
		if (map != null) {
			tv_publish_user_name.setText(map.get("name"));
			// Integer.parseInt throws NumberFormatException if "time" is missing or not numeric.
			// The parsed value is passed to DateUtil.getSessionTime, which returns the display
			// text.
			int time = Integer.parseInt(map.get("time"));
			//调用封装好的时间类，传入时间戳，取出格式化好的时间
			tv_publish_page_time.setText(DateUtil.getSessionTime(time));
			tv_publish_content.setText(map.get("content"));
			//用户头像
			if (map.get("head").equals("")) {
				img_publish_user_avatar.setImageResource(R.drawable.tt_default_user_portrait_corner);
			}
			img_publish_user_avatar.setCorner(8);
			img_publish_user_avatar.setImageResource(R.drawable.tt_default_user_portrait_corner);
			img_publish_user_avatar.setImageUrl(map.get("head"));
			
			// All six photo slots follow the same rule. A null or empty URL sets the view GONE, so
			// it takes no space. Any other URL shows the view with corner 8 and loads it. For
			// example, a post with only contentUrl1 and contentUrl2 shows two photos and hides
			// four.
			if (map.get("contentUrl1")==null || map.get("contentUrl1").equals("")) {
				tv_publish_content_photo1.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo1.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo1.setVisibility(View.VISIBLE);
				tv_publish_content_photo1.setCorner(8);
				tv_publish_content_photo1.setImageUrl(map.get("contentUrl1"));
			}
			if (map.get("contentUrl2")==null || map.get("contentUrl2").equals("")) {
				tv_publish_content_photo2.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo2.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo2.setVisibility(View.VISIBLE);
				tv_publish_content_photo2.setCorner(8);
				tv_publish_content_photo2.setImageUrl(map.get("contentUrl2"));
			}
			if (map.get("contentUrl3")==null || map.get("contentUrl3").equals("")) {
				tv_publish_content_photo3.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo3.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo3.setVisibility(View.VISIBLE);
				tv_publish_content_photo3.setCorner(8);
				tv_publish_content_photo3.setImageUrl(map.get("contentUrl3"));
			}
			if (map.get("contentUrl4")==null || map.get("contentUrl4").equals("")) {
				tv_publish_content_photo4.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo4.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo4.setVisibility(View.VISIBLE);
				tv_publish_content_photo4.setCorner(8);
				tv_publish_content_photo4.setImageUrl(map.get("contentUrl4"));
			}
			if (map.get("contentUrl5")==null || map.get("contentUrl5").equals("")) {
				tv_publish_content_photo5.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo5.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo5.setVisibility(View.VISIBLE);
				tv_publish_content_photo5.setCorner(8);
				tv_publish_content_photo5.setImageUrl(map.get("contentUrl5"));
			}
			if (map.get("contentUrl6")==null || map.get("contentUrl6").equals("")) {
				tv_publish_content_photo6.setImageResource(R.drawable.tt_default_user_portrait_corner);
				tv_publish_content_photo6.setVisibility(View.GONE);
			}else {
				tv_publish_content_photo6.setVisibility(View.VISIBLE);
				tv_publish_content_photo6.setCorner(8);
				tv_publish_content_photo6.setImageUrl(map.get("contentUrl6"));
			}
			//当点击提示图片查看大图的点击事件
			tv_publish_content_photo1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl1"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			tv_publish_content_photo2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl2"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			tv_publish_content_photo3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl3"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			tv_publish_content_photo4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl4"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			tv_publish_content_photo5.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl5"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			tv_publish_content_photo6.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(EveryBodyPublishContentActivity.this,DetailPortraitActivity.class);
					intentImage.putExtra("key_avatar_url", map.get("contentUrl6"));
					intentImage.putExtra("is_image_contact_avatar", true);
					startActivity(intentImage);
				}
			});
			// The stored count is shown in brackets; a "thumdNum" of "5" displays "(5)".
			tv_thumb_up_num.setText("("+map.get("thumdNum")+")");
			//显示点赞了此条信息的用户
			if (praiseList.size()>=1) {
				thumb_up_linearlayout.setVisibility(View.VISIBLE);
				thumb_up_person.setAdapter(new ThumbUpPersonContentAdapter(this,praiseList));
				thumb_up_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This local map shadows the field. position indexes praiseList directly,
						// which lines up because the grid's adapter is built from the same list.
						Map<String,String> map = praiseList.get(position);
						IMUIHelper.openUserProfileActivity(EveryBodyPublishContentActivity.this,Integer.parseInt(map.get("praiseUserId")));
					}
				});
			}else {
				thumb_up_linearlayout.setVisibility(View.GONE);
			}
			//显示评论内容
			if (commentList.size()>=1) {
				lv_comment_content.setAdapter(new CommentContentAdapter(this,commentList));
			}
			
			bt_thumb_up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(EveryBodyPublishContentActivity.this, "已赞", Toast.LENGTH_SHORT).show();
					// The vote request carries the logged-in user id, the post's articleId parsed
					// as an int, and vote type 1.
					int loginId = IMLoginManager.instance().getLoginId();
					//进行点赞送给服务器
					IMFollow.IMVoteReq voteReq = IMFollow.IMVoteReq.newBuilder()
							.setFromUserId(loginId)
							.setArticleId(Integer.parseInt(map.get("articleId")))
							.setVoteType(1).build();
					imSocketManager.sendRequest(voteReq, 9, 2313);
					// The screen updates at once, without waiting for any reply. The count shows
					// the stored value plus one, so "5" becomes "(6)". Turning off clickable after
					// the listener was set blocks further taps on this screen.
					bt_thumb_up.setText("已赞");
					tv_thumb_up_num.setText("("+String.valueOf(Integer.parseInt(map.get("thumdNum"))+1)+")");
					bt_thumb_up.setClickable(false);
				}
			});
			
			//失去焦点时收起软键盘
			et_discuss_txt_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// When the comment box loses focus, the soft keyboard is hidden using the
					// box's window token.
					if (!hasFocus)
					{
						System.out.println("失去焦点");
						//软键盘收缩
						et_discuss_txt_content.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   //隐藏软键盘 
						imm.hideSoftInputFromWindow(et_discuss_txt_content.getWindowToken(), 0);
					}
				}
			});
			
		}
	}
	
	/**
	 * 点击评论，显示发送信息的布局
	 * @param v
	 */
	public void onDiscuss(View v) {
		// This only reveals the input layout; nothing is sent until sendDiscussContent runs.
		Toast.makeText(this, "评论", Toast.LENGTH_SHORT).show();
		view_discuss_content.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 发送评论的内容
	 * @param v
	 */
	public void sendDiscussContent(View v) {
		String discussContent = et_discuss_txt_content.getText().toString();
		// Only the exact empty string is rejected; text made of spaces alone is still sent.
		if (discussContent.equals("")) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}else {
			int loginId = IMLoginManager.instance().getLoginId();
			//进行评论送给服务器
			IMFollow.IMCommentReq commentReq = IMFollow.IMCommentReq.newBuilder()
					.setFromUserId(loginId)
					.setArticleId(Integer.parseInt(map.get("articleId")))
					.setCommentData(discussContent)
					.build();
			// The reply is not awaited here; it comes back later through getCommentRsp.
			imSocketManager.sendRequest(commentReq, 9, 2311);
			String loginName = IMLoginManager.instance().getLoginInfo().getMainName();
			// After sending, the input is cleared and hidden, and the comment is shown right away
			// as "name:" plus the text. Each send overwrites the same two text views, so only the
			// latest comment sent appears there.
			et_discuss_txt_content.setText("");
			view_discuss_content.setVisibility(View.GONE);
			tv_comment_user_name.setText(loginName+":");
			tv_comment_user_content.setText(discussContent);
			ly_comment_reply_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 返回按键,返回到上一个activity
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching this activity once it is
		// being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		finish();
	}

	/**
	 * Runs on the main thread from onEventMainThread. It reads the static resultCode, so it
	 * reports whichever reply was stored last.
	 */
	private void getCommentResult(){
		if (resultCode==0) {
			Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Static, so code without a reference to the activity can deliver the reply. The code is
	 * stored before the event is posted, so resultCode is already set when the handler runs.
	 */
	public static void getCommentRsp(IMFollow.IMCommentRsp commentRsp){
		resultCode = commentRsp.getResultCode();
		triggerEvent(UserInfoEvent.CONMENT_RSP_OK);
	}
	
	/**
	 * EventBus calls this on the main thread for each UserInfoEvent posted while this activity is
	 * registered. Only CONMENT_RSP_OK is acted on.
	 */
	public void onEventMainThread(UserInfoEvent event){
		switch (event){
			case CONMENT_RSP_OK:
				getCommentResult();
			break;
			default:
			break;
		}
	}
	/**
	 * postSticky delivers the event to current subscribers and also keeps it in EventBus as the
	 * latest sticky event of its type.
	 */
	public static void triggerEvent(UserInfoEvent event){
		loginStatus = event;
		EventBus.getDefault().postSticky(event);
	}
}
