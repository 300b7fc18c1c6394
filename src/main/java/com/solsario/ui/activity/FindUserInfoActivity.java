/*
 * Collects search criteria (company, post, industry, area, study, special ability, offered and
 * wanted resources) from a form, packs them into a ResourceInfo and sends it over the IM socket as
 * a resource-info request once the IM service is bound. When a response arrives, getFindUserInfo
 * turns each returned UserInfo into a string map, stores the maps in the static list and posts a
 * sticky FIND_USERINFO_OK event on EventBus. This activity registers with EventBus in onCreate,
 * receives that event on the main thread and opens FindOrNearPersonActivity. The area field is
 * filled through the static receiveHometownData after tapping it opens the region selector. The
 * public static resourceInfo and list keep the last request and result beyond this instance.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindUserInfoActivity extends Activity{
	/**
	 * Sent as the hometown extra when the region selector is opened from the area field.
	 */
	private String find="find";
	private Spinner sp_user_industry;
	private EditText et_user_company;
	private EditText et_user_post;
	private EditText et_user_special_ability;
	private EditText et_user_study;
	private EditText et_user_provide_resource;
	private EditText et_user_need_resource;
	/**
	 * Static so the static receiveHometownData can write to them without an instance, which means
	 * they point at the views of the most recently created activity.
	 */
	private static EditText et_user_area;
    private String userProvideResource;
    private String userNeedResource;
	private ArrayAdapter<String> industryAdapter;
	private String userCompany;
	private static String userArea;
	private String userStudy;
	private String userSpecial;
	private String userPost;
	/**
	 * Index-aligned with the spinner positions, because IndustrySelectedListener reads
	 * SIndustry[position]; position 0 gives 不限, which onFindUser sends as an empty industry.
	 */
	private static final String[] SIndustry = { "不限", "金融业", "服务业", "建筑．房地产","高科技", 
	    "教育",  "政府．公共事业" ,"法律", "媒体", "文化艺术", "制造加工", "医疗保健" , "贸易．进出口", "运输．物流．快递",
	    "娱乐．运动．休闲．餐饮", "消费品", "农林牧渔业","非盈利性组织","在校学生","其它"};
	private String userIndustry;
	private IMService imService;
	// 属性  
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	/**
	 * Holds the last event passed to triggerEvent.
	 */
	private UserInfoEvent loginStatus = null;
	public static IMBaseDefine.ResourceInfo resourceInfo;
	public static List<Map<String, String>> list; 
	private static FindUserInfoActivity inst=new FindUserInfoActivity(); 
	public static FindUserInfoActivity instance(){
		return inst;
	}
	// 服务连接  
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override  
		public void onIMServiceConnected() {
			// Set once the service is bound; until then onFindUser refuses to send and shows the
			// request-failed toast.
			imService = imServiceConnector.getIMService();
			if (imService == null) {
			}
		}
		@Override  
		public void onServiceDisconnected() {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	};
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_find_user);
		// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		// 注册事件
		EventBus.getDefault().register(this);
		// 连接服务
		imServiceConnector.connect(this);
		sp_user_industry = (Spinner)findViewById(R.id.et_find_user_industry);  
		et_user_area = (EditText)findViewById(R.id.et_find_user_area);
		et_user_study=(EditText)findViewById(R.id.et_find_user_study);
		et_user_company = (EditText)findViewById(R.id.et_find_user_company);
		et_user_post = (EditText)findViewById(R.id.et_find_user_post);
		et_user_special_ability = (EditText)findViewById(R.id.et_find_user_special_ability);
		et_user_provide_resource=(EditText)findViewById(R.id.et_find_user_provide_resource);
		et_user_need_resource=(EditText)findViewById(R.id.et_find_user_need_resource);
		sp_user_industry.setPrompt("请选择行业");
	    //将可选内容与ArrayAdapter连接起来
	    industryAdapter = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_spinner_item,  SIndustry);
	    //设置下拉列表的风格
	    industryAdapter
	            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    //将adapter 添加到spinner中
	    sp_user_industry.setAdapter(industryAdapter);
	    //添加事件Spinner事件监听
	    sp_user_industry.setOnItemSelectedListener(new IndustrySelectedListener());
	    //显示下拉框
	    sp_user_industry.setVisibility(View.VISIBLE);
	    // Tapping the area field opens RegionSelectorActivity; receiveHometownData is the static
	    // entry point that writes the chosen region into this field.
	    et_user_area.setOnClickListener(new View.OnClickListener() {  
	           
	            @Override  
	            public void onClick(View v) {
	            	//弹出地区选择框
	                Intent intent = new Intent(FindUserInfoActivity.this, RegionSelectorActivity.class);  
	                intent.putExtra("hometown", find); 
	                startActivity(intent);
	            }  
	        });
	}

	// 查找按钮点击事件：先向服务器请求数据，再跳转页面
	public void onFindUser(View v){
		// With no bound service nothing is sent; a kicked-out session only shows the kick-out
		// toast and also sends nothing.
		if (imService != null) {
			if (imService.getLoginManager().isKickout()) {
				Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
			}else{  
				Toast.makeText(this, "点击查找", Toast.LENGTH_SHORT).show();
				// 获取输入的信息  
				userCompany = et_user_company.getText().toString();
				userPost = et_user_post.getText().toString();
				userArea = et_user_area.getText().toString();
				userStudy=et_user_study.getText().toString();
				userSpecial = et_user_special_ability.getText().toString();
				userProvideResource=et_user_provide_resource.getText().toString();
				userNeedResource=et_user_need_resource.getText().toString();
				// An industry that was never picked, or position 0 (the same 不限 literal from
				// SIndustry), becomes an empty string; the null checks that follow ensure every
				// protobuf setter receives a string, since generated builders reject null.
				if(userIndustry == null||userIndustry == "不限"){
					userIndustry ="";
				}
				if(userCompany == null){
					userCompany ="";
				}
				if(userPost == null){
					userPost ="";
				}
				if(userArea == null){
					userArea ="";
				}
				if(userStudy == null){
					userStudy ="";
				}
				if(userSpecial == null){
					userSpecial ="";
				}
				if(userProvideResource == null){
					userProvideResource ="";
				}
				if(userNeedResource == null){
					userNeedResource ="";
				}
				 // The logged-in user's id goes on the outer request, while the ResourceInfo
				 // criteria themselves carry user id 0.
				 int userId = IMLoginManager.instance().getLoginId();
				 resourceInfo =  IMBaseDefine.ResourceInfo.newBuilder().setUserId(0)
						 .setCompany(userCompany)	
						 .setPost(userPost)
						 .setIndustry(userIndustry)
						 .setArea(userArea)
						 .setStudy(userStudy)
						 .setSpecial(userSpecial)
						 .setProvideResource(userProvideResource)
						 .setWantResource(userNeedResource)
						 .build();    		
				 System.out.println("公司="+userCompany+"职务="+userPost+"行业="+userIndustry+"地区="+userArea+"资料来源"+userStudy);
				//发送请求  
				 IMBuddy.IMResourceInfoReq imResourceReq = IMBuddy.IMResourceInfoReq.newBuilder()  
						 .addResourceList(resourceInfo)  
						 .setUserId(userId)			
						 .setCmdtype(4)
						 .setLastUserId(0)
						 .build();  
				 int sid = 2; // 连接的sid
				 int cid = 536;
				 // The socket send does not wait for an answer; the response is handled later in
				 // getFindUserInfo, which nothing in this class calls itself.
				 imSocketManager.sendRequest(imResourceReq, sid, cid);     		
			}
		}else{
			Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
		}
	}
	//获取IMResourceInfoRsp信息
	public void getFindUserInfo(IMBuddy.IMResourceInfoRsp imResourceRsp){
		System.out.println("查找返回的结果 ,用户个数="+imResourceRsp.getResourceListList().size());
		list = new ArrayList<Map<String, String>>();
		for(IMBaseDefine.UserInfo user:imResourceRsp.getResourceListList()){
			String name = user.getUserNickName();
			String userId=String.valueOf(user.getUserId());
			String dream=user.getDream();
			String distance=String.valueOf(user.getDistance())+"米";
			String age =String.valueOf(user.getAge()+"岁");
			String company=user.getCompany();
			String post=user.getPost();
			String industry=user.getIndustry();
			String study=user.getStudy();
			// Gender 1 maps to 男, 2 maps to 女, and any other value, including 0, maps to 保密.
			int sex_int = user.getUserGender();
			String sex;
			if (sex_int == 1) {
				sex = "男";
			} else if(sex_int == 2){
				sex = "女";
			} else {
				sex = "保密";
			}
			// 个人头像 url
			String photo = user.getAvatarUrl();
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", name);
			map.put("distance", distance);
			map.put("dream", dream);
			map.put("age", age);
			map.put("sex", sex);
			map.put("photo", photo);
			map.put("userId",userId);
			map.put("company", company);
			map.put("post", post);
			map.put("industry", industry);
			map.put("study", study);
			list.add(map);
		}
		// Posted sticky, so the event stays on the bus for subscribers that register later as well
		// as reaching onEventMainThread here.
		triggerEvent(UserInfoEvent.FIND_USERINFO_OK);
	}
	
    /**
     * EventBus calls onEventMainThread on the UI thread, so starting an activity is allowed here;
     * only FIND_USERINFO_OK opens the result screen, and every other value is ignored.
     */
    public void onEventMainThread(UserInfoEvent event) {
    	System.out.println("find进入了userinfoEvent方法="+event);
        switch (event) {
        case FIND_USERINFO_OK:
            findUserInfoSuccess();
            break;
        default:
            break;
        }
    }
    private void findUserInfoSuccess() {
    	System.out.println("执行跳转方法************************");
    	Intent intent = new Intent(this, FindOrNearPersonActivity.class);
    	intent.putExtra("key", "find");
    	startActivity(intent);
    }
    
	//!  返回按钮  
	public void onBack(View v){
		this.finish();
	}
	//回调方法接收城市信息
	public static void receiveHometownData(String region) {
		et_user_area.setText(region);
		userArea = region;
	}
	/** 触发用户信息事件 */
    public void triggerEvent(UserInfoEvent event) {
        // 先更改事件状态，其他地方可能会用到
        loginStatus = event;
        // Sticky posting keeps the latest UserInfoEvent available after delivery, and loginStatus
        // mirrors it inside this object.
        EventBus.getDefault().postSticky(event);
    }
	// ！ 销毁  
	@Override  
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the IM service and leaves EventBus so no further events are delivered to this
		// activity after it is destroyed.
		imServiceConnector.disconnect(this);
		EventBus.getDefault().unregister(this);
		this.finish();
	}
	//行业下拉框的选择监听
	class IndustrySelectedListener implements AdapterView.OnItemSelectedListener{
     	@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long id) {
     		// Stores the industry label, not the index, because the label is what goes into
     		// ResourceInfo.
     		userIndustry = SIndustry[position];
		}
     	@Override
		public void onNothingSelected(AdapterView<?> adapter) {
			
		}
    }
}
