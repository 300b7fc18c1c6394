/*
 * Lets a signed-in user build a people search from spinners and text fields, send it to the
 * server, and open a result screen when matches come back. onCreate binds the views, fills each
 * spinner from a fixed string array, and installs listeners that copy the chosen entry into a
 * field; two buttons switch between a basic pane and a detailed pane. onFindUser reads those
 * fields and the text boxes, turns the age, gender and birthday choices into numbers, and sends a
 * resource request through the shared socket manager. getFindUserInfo turns a response into the
 * static list of string maps and posts a sticky EventBus event, which onEventMainThread answers by
 * starting FindOrNearPersonActivity. The static EditTexts are assigned in onCreate, so the static
 * receive methods need a created screen first.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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

public class FindUserDegreeActivity extends Activity{
	private IMService imService;
	/**
	 * A separate object built with new at class load, not the activity Android shows; instance()
	 * hands this same object to every caller.
	 */
	private static FindUserDegreeActivity inst = new FindUserDegreeActivity();
	/**
	 * Search results, one map per user, rebuilt from scratch by each getFindUserInfo call; it is
	 * static, so other code reaches it through the class without a reference to this activity.
	 */
	public static List<Map<String, String>> list;
	/**
	 * Criteria of the last request sent by onFindUser, kept static next to the results.
	 */
	public static IMBaseDefine.ResourceInfo resourceInfo;
	public static FindUserDegreeActivity instance()
	{
		return inst ;
	}
	/**
	 * Static so the static receive methods can write into it; it holds the field of the most
	 * recently created screen.
	 */
	private static EditText et_user_area;
	private static EditText et_user_hometown;
	private EditText et_user_dream,et_user_company,et_user_post,et_user_study,et_user_special_ability,et_user_partners,et_user_provide_resource,et_user_need_resource;
	/**
	 * Also written by receiveHometownData and receiveAreaData, but onFindUser overwrites both from
	 * the text boxes before building a request.
	 */
	private static String userHometown,userArea;
	/**
	 * Spinner-backed values here (age, sex, birthday, blood, property, constellation, industry)
	 * stay null until the matching listener stores the selected array entry.
	 */
	private String userCompany,userNeedResource,userProvideResource,userPartners,userSpecial,userStudy,userPost,userDream,userBlood,userProperty,userAge,userSex,userBirthday,userConstellation, userIndustry;
	private ArrayAdapter<String> industryAdapter,SexAdapter,AgeAdapter,birthdayAdapter,bloodAdapter, propertyAdapter,constellationAdapter;
	private Spinner et_user_sex,et_user_age,sp_user_birthday,sp_user_blood,sp_user_property,sp_user_constellation,sp_user_industry;
	private ScrollView find_user_base,find_user_detail;
	private Button bt_find_user_base,bt_find_user_detail;
	/**
	 * Age bounds derived from userAge in onFindUser; both start at 0 until the first search.
	 */
	private int maxAge,minAge;
	
	//行业
	private final static String[] SIndustry = { "不限", "金融业", "服务业", "建筑．房地产", "高科技", "教育", "政府．公共事业",
	"法律", "媒体", "文化艺术", "制造加工", "医疗保健", "贸易．进出口", "运输．物流．快递",
	"娱乐．运动．休闲．餐饮", "消费品", "农林牧渔业",
	"非盈利性组织", "在校学生", "其它" };
	/**
	 * Index 1 and 2 map to gender codes 1 and 2 in onFindUser; index 0 maps to 0.
	 */
	private final static String[] SSex = {"不限", "男", "女" };
	// 年龄
	private final static String[] SAge = {"不限", "18岁以下", "18-22岁", "23-26岁", "27-35岁", "36-40岁", "41-50岁", "51-60岁","61以上" };
	//生日
	private final static String[] Birthday = new String[] {"不限", "今天", "明天", "本周", "下周", "本月", "下月" };
	//血型
	private final static String[] Blood = new String[] {"不限", "A型", "B型", "O型", "AB型"};
	//生肖
	private final static String[] Property = new String[] {"不限", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	//星座
	private final static String[] Constellation = new String[] {"不限", "魔羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天枰座", "天蝎座", "射手座"};
	
	/**
	 * Sent to RegionSelectorActivity as the extra value; only this value and findArea differ
	 * between the two region launches.
	 */
	private String findHometown = "findHometown"; 
	private String findArea = "findArea"; 
	
	
	private IMSocketManager imSocketManager =IMSocketManager.instance();
	/**
	 * Last event passed to triggerEvent; nothing shown reads it.
	 */
	private UserInfoEvent loginStatus = null;
	/**
	 * Order matters: the layout must be set before findViewById, and EventBus registration happens
	 * here so onEventMainThread can receive SEARCH_USERINFO_OK while the screen lives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tt_activity_find_user_degree);
	
	// 隐藏软键盘
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	// 初始化，只需要调用一次
	EventBus.getDefault().register(this);
	// Starts binding to IMService; imService stays null until onIMServiceConnected, and onFindUser
	// shows a failure toast until then.
	imServiceConnector.connect(FindUserDegreeActivity.this);
	et_user_hometown=(EditText)findViewById(R.id.et_find_user_hometown);
	et_user_age=(Spinner)findViewById(R.id.et_find_user_age);
	et_user_sex=(Spinner)findViewById(R.id.et_find_user_sex);
	find_user_base=(ScrollView)findViewById(R.id.find_user_base);
	find_user_detail=(ScrollView)findViewById(R.id.find_user_detail);
	bt_find_user_base=(Button)findViewById(R.id.bt_find_user_base);
	bt_find_user_detail=(Button)findViewById(R.id.bt_find_user_detail);
	// The basic pane starts as the selected tab, so its button gets the highlight background.
	bt_find_user_base.setBackgroundResource(R.drawable.xiaoxia1);
	sp_user_birthday=(Spinner)findViewById(R.id.et_find_user_birthday);
	sp_user_blood=(Spinner)findViewById(R.id.et_find_user_blood);
	sp_user_property=(Spinner)findViewById(R.id.et_find_user_property);
	sp_user_constellation=(Spinner)findViewById(R.id.et_find_user_constellation);
	et_user_dream=(EditText)findViewById(R.id.et_find_user_dream);
	sp_user_industry=(Spinner)findViewById(R.id.et_find_user_industry);
	et_user_area=(EditText)findViewById(R.id.et_find_user_area);
	
	
	et_user_study=(EditText)findViewById(R.id.et_find_user_study);
	et_user_company=(EditText)findViewById(R.id.et_find_user_company);
	et_user_post=(EditText)findViewById(R.id.et_find_user_post);
	et_user_special_ability=(EditText)findViewById(R.id.et_find_user_special_ability);
	et_user_partners=(EditText)findViewById(R.id.et_find_user_partners);
	et_user_provide_resource=(EditText)findViewById(R.id.et_find_user_provide_resource);
	et_user_need_resource=(EditText)findViewById(R.id.et_find_user_need_resource);

	
	// Basic tab: highlight this button, clear the other, show the basic pane and remove the detail
	// pane from layout.
	bt_find_user_base.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) {
			bt_find_user_base.setBackgroundResource(R.drawable.xiaoxia1);
			bt_find_user_detail.setBackgroundDrawable(null);
			find_user_base.setVisibility(ScrollView.VISIBLE);
			find_user_detail.setVisibility(ScrollView.GONE);
		}
	});
	// Detail tab: the mirror of the basic handler, so exactly one pane is visible after either
	// click.
	bt_find_user_detail.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) {
			bt_find_user_base.setBackgroundDrawable(null);
			bt_find_user_detail.setBackgroundResource(R.drawable.xiaoxia1);
			find_user_base.setVisibility(ScrollView.GONE);
			find_user_detail.setVisibility(ScrollView.VISIBLE);
		}
	});
	

	sp_user_industry.setPrompt("请选择行业");
	et_user_age.setPrompt("请选择年龄");
	et_user_sex.setPrompt("请选择性别");
	sp_user_birthday.setPrompt("请选择生日所在的日期范围");
	sp_user_blood.setPrompt("请选择血型");
	sp_user_property.setPrompt("请选择生肖");
	sp_user_constellation.setPrompt("请选择星座");


	// 第一步：将可选内容与ArrayAdapter连接起来
	
	industryAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, SIndustry);
	// Each adapter wraps one of the fixed arrays, so a spinner position is also an index into that
	// array, which the listeners rely on.
	SexAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, SSex);
	AgeAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, SAge);
	birthdayAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, Birthday);
	bloodAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, Blood);
	propertyAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, Property);
	constellationAdapter = new ArrayAdapter<String>(this,
	 android.R.layout.simple_spinner_item, Constellation);
	
	
	// 第二步：为这个适配器设置下拉列表下拉时的菜单样式。
	
	industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	SexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	AgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	birthdayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	propertyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	constellationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	
	// 第四步：将适配器添加到下拉列表上
	
	sp_user_industry.setAdapter(industryAdapter);
	et_user_age.setAdapter(AgeAdapter);
	et_user_sex.setAdapter(SexAdapter);
	sp_user_birthday.setAdapter(birthdayAdapter);
	sp_user_blood.setAdapter(bloodAdapter);
	sp_user_property.setAdapter(propertyAdapter);
	sp_user_constellation.setAdapter(constellationAdapter);
	
	
	// 第五步：添加监听器，为下拉列表设置事件的响应
	
	//行业
	sp_user_industry.setOnItemSelectedListener(new IndustrySelectedListener());
	//年龄
	et_user_age.setOnItemSelectedListener(new AgeSelectedListener());
	//性别
	et_user_sex.setOnItemSelectedListener(new SexSelectedListener());
	//生日
	sp_user_birthday.setOnItemSelectedListener(new BirthdaySelectedListener());
	//血型
	sp_user_blood.setOnItemSelectedListener(new BloodSelectedListener());
	//生肖
	sp_user_property.setOnItemSelectedListener(new PropertySelectedListener());
	//星座
	sp_user_constellation.setOnItemSelectedListener(new ConstellationSelectedListener());
	
	
	//进行显示
	sp_user_industry.setVisibility(View.VISIBLE);
	et_user_age.setVisibility(View.VISIBLE);
	et_user_sex.setVisibility(View.VISIBLE);
	sp_user_birthday.setVisibility(View.VISIBLE);
	sp_user_blood.setVisibility(View.VISIBLE);
	sp_user_property.setVisibility(View.VISIBLE);
	sp_user_constellation.setVisibility(View.VISIBLE);
	
	//故乡
	et_user_hometown.setOnClickListener(new View.OnClickListener()
	{
		// Hometown field opens the region selector instead of taking typed text.
		public void onClick(View v) {
			Intent intent = new Intent(FindUserDegreeActivity.this,RegionSelectorActivity.class);
			intent.putExtra("hometown", findHometown);
			FindUserDegreeActivity.this.startActivity(intent);
		}
	});
	//所在地
	et_user_area.setOnClickListener(new View.OnClickListener()
	{
		// Uses the same extra key "hometown" as the hometown field; the value findArea marks it as
		// the area request.
		public void onClick(View v) {
			Intent intent = new Intent(FindUserDegreeActivity.this,RegionSelectorActivity.class);
			intent.putExtra("hometown", findArea);
			FindUserDegreeActivity.this.startActivity(intent);
		}
	});
	
	}
	
	//进行查找
	public void onFindUser(View view)
	{
		// Handles the search button; without a bound service only a failure toast is shown, and
		// when the login manager reports a kick-out only the kick-out toast is shown.
		if (imService!=null) {
			if (imService.getLoginManager().isKickout()) {
				 	Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
			} else {
			Toast.makeText(this, "点击查找", Toast.LENGTH_SHORT).show();
			///////////////读文本中信息////////////////////////
			userHometown=et_user_hometown.getText().toString();
			userDream=et_user_dream.getText().toString();
			System.out.println("测试数据Dream="+userDream);
			userCompany=et_user_company.getText().toString();
			userPost=et_user_post.getText().toString();
			userArea=et_user_area.getText().toString();
			userStudy=et_user_study.getText().toString();
			userSpecial=et_user_special_ability.getText().toString();
			userPartners=et_user_partners.getText().toString();
			userProvideResource=et_user_provide_resource.getText().toString();
			userNeedResource=et_user_need_resource.getText().toString();
		
		////////////////查找的年龄///////////////////	
			if (userAge.equals("18岁以下"))
			{
			   minAge=0;
			   maxAge=18;
			}
			else if(userAge.equals("18-22岁"))
			{
				minAge=18;
				maxAge=22;
			}
			else if(userAge.equals("23-26岁"))
			{
				minAge=23;
				maxAge=26;
			}
			else if(userAge.equals("27-35岁"))
			{
				minAge=27;
				maxAge=35;
			}
			else if(userAge.equals("36-40岁"))
			{
				minAge=36;
				maxAge=40;
			}
			else if(userAge.equals("41-50岁"))
			{
				minAge=41;
				maxAge=50;
			}
			else if(userAge.equals("51-60岁"))
			{
				minAge=51;
				maxAge=60;
			}
			else if(userAge.equals("61以上"))
			{
				minAge=61;
				maxAge=120;
			}
			else 
			{
				minAge=0;
				maxAge=120;
			}
		///////////////查找的性别///////////////
			int sex;
			// Gender code: "男" gives 1, "女" gives 2, and anything else, including "不限", gives 0.
			if (userSex.equals("男"))
			{
				sex=1;
			}
			else if (userSex.equals("女"))
			{
				sex=2;
			}
			else
				sex=0;
		/////////////查找的生日//////////////////////
			int birthdayCode=0;
			// Birthday code equals the entry's index in the Birthday array, e.g. "本周" at index 3
			// gives 3; null and "不限" both give 0.
			if(userBirthday==null)
			{
				birthdayCode=0;
			}
			else if (userBirthday.equals("不限"))
			{
				birthdayCode=0;
			}
			else if (userBirthday.equals("今天"))
			{
				birthdayCode=1;
			}
			else if (userBirthday.equals("明天"))
			{
				birthdayCode=2;
			}
			else if (userBirthday.equals("本周"))
			{
				birthdayCode=3;
			}
			else if (userBirthday.equals("下周"))
			{
				birthdayCode=4;
			}
			else if (userBirthday.equals("本月"))
			{
				birthdayCode=5;
			}
			else if (userBirthday.equals("下月"))
			{
				birthdayCode=6;
			}
			// Spinner values are the array literals themselves, so the no-limit entry and an unset
			// null are both sent as an empty string, as are null text fields.
			if (userProperty==null||userProperty=="不限")
				userProperty="";
			if (userBlood==null||userBlood=="不限")
				userBlood="";
			if (userConstellation==null||userConstellation=="不限")
				userConstellation="";
			if (userDream==null)
				userDream="";
			if (userPartners==null)
				userPartners="";
			if (userIndustry==null||userIndustry=="不限")
				userIndustry="";
			if (userCompany==null)
				userCompany="";
			if (userPost==null)
				userPost="";
			if (userArea==null)
				userArea="";
			if (userStudy==null)
				userStudy="";
			if (userSpecial==null)
				userSpecial="";
			if (userProvideResource==null)
				userProvideResource="";
			if (userNeedResource==null)
				userNeedResource="";
			
		////////////////获取ID号//////////////////
			int userId = IMLoginManager.instance().getLoginId();
			
			// The criteria carry user id 0; the caller's own login id goes on the outer request
			// instead.
			resourceInfo=IMBaseDefine.ResourceInfo.newBuilder()
			.setUserId( 0)
			.setUserGender( sex)
			.setAgeMin( minAge)
			.setAgeMax( maxAge)
			.setHometown( userHometown)
			.setBirthday( birthdayCode)
			.setBloodType( userBlood)
			.setAnimal12( userProperty)
			.setStar( userConstellation)
			.setDream( userDream)
			.setWantMen( userPartners)   //想认识的人
			.setCompany( userCompany)
			.setPost(userPost )
			.setIndustry(userIndustry)
			.setArea( userArea)
			.setStudy( userStudy)
			.setSpecial(userSpecial)
			.setProvideResource(userProvideResource)
			.setWantResource(userNeedResource)
			.build();
			System.out.println("公司="+userCompany+"故乡="+userHometown);
			//////////////////查找请求////////////////
			IMBuddy.IMResourceInfoReq imResourceReq=IMBuddy.IMResourceInfoReq.newBuilder()
			.addResourceList(resourceInfo)
			.setUserId(userId)
	        .setCmdtype(4)
			.setLastUserId(0)
			.build();
			int sid=2;
			int cid=576;
			
			// sid and cid are passed through to sendRequest as the request's routing numbers; the
			// reply does not come back here but through getFindUserInfo.
			imSocketManager.sendRequest(imResourceReq, sid, cid);
			}}else {
		 	// Reached when the service is not yet bound.
		 	Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Converts a search response into maps keyed name, distance, dream, age, sex, photo, userId,
	 * company, post, industry and study, replacing the previous list. An empty response still
	 * produces an empty list and still posts the event.
	 */
	public void getFindUserInfo(IMBuddy.IMResourceInfoRsp imResourceRsp)
	{
		System.out.println("查找返回的结果 ,用户个数="+imResourceRsp.getResourceListList().size() );
		 list = new ArrayList<Map<String, String>>();
		for (IMBaseDefine.UserInfo user : imResourceRsp.getResourceListList()) {
		String name=user.getUserNickName();
		String userId=String.valueOf(user.getUserId());
		String dream=user.getDream();
		// Units are appended as text, e.g. distance 350 becomes "350米" and age 25 becomes "25岁".
		String distance=String.valueOf(user.getDistance())+"米";
		String age=String.valueOf(user.getAge())+"岁";
		String company=user.getCompany();
		String post=user.getPost();
		String industry=user.getIndustry();
		String study=user.getStudy();
		String sex;
		// Gender code 1 gives "男", 2 gives "女", any other value "保密".
		int gender=user.getUserGender();
		if (gender==1)
		{
			sex="男";
		}
		else if (gender==2)
		{
			sex="女";
		}
		else
			sex="保密";
		String photo =user.getAvatarUrl() ;
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("distance", distance);
		map.put("dream", dream);
		map.put("age", age);
		map.put("sex", sex);
		map.put("photo", photo);
		map.put("userId", userId);
		map.put("company", company);
		map.put("post", post);
		map.put("industry", industry);
		map.put("study", study);
		list.add(map);
		}
		// The sticky SEARCH_USERINFO_OK event goes out once the list is filled in.
		// onEventMainThread reacts to it by opening the result screen.
		triggerEvent(UserInfoEvent.SEARCH_USERINFO_OK);

	}
	// onEventMainThread 在UI线程，不能是耗时的操作
	public void onEventMainThread(UserInfoEvent event)
	{
		// Only SEARCH_USERINFO_OK leads anywhere; every other UserInfoEvent is logged and ignored.
		System.out.println("find进入了userinfoEvent方法="+event);
		switch (event)
		{
			case SEARCH_USERINFO_OK :
				findUserInfoSuccess();
				break;
			default:
				break;
		}
	}
	/**
	 * Opens the result screen, marking with the extra "key" = "findDegree" which search produced
	 * the static list.
	 */
	private void findUserInfoSuccess()
	{
		System.out.println("执行跳转方法************************");
		Intent intent = new Intent(FindUserDegreeActivity.this,FindOrNearPersonActivity.class);
		intent.putExtra("key", "findDegree");
		FindUserDegreeActivity.this.startActivity(intent);
	}
    /**
     * Bound as a click handler from the layout; it just closes this screen.
     */
    public void onBack(View view)
    {
    	finish();
    }
	
  //接收故乡数据的方法
	public static void receiveHometownData(String region) {
		// Writes into the static field from the last created screen; calling it before any
		// onCreate would hit a null EditText.
		et_user_hometown.setText(region);
		userHometown=region;
	}
	
	//接收所在地数据的方法
		public static void receiveAreaData(String region) {
			// Same rule as receiveHometownData, for the area field and userArea.
			et_user_area.setText(region);
			userArea=region;
		}
		
		// 下拉列表监听器
		//////////////////////////行业////////////////////////////////
		
		class IndustrySelectedListener implements AdapterView.OnItemSelectedListener {

			/**
			 * Stores the chosen industry string; the position indexes SIndustry because
			 * industryAdapter wraps that array.
			 */
			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				userIndustry = SIndustry[position];
			}
			
			public void onNothingSelected(AdapterView<?> parent) {

			}
			}
		
		//////////////////////////////////年龄///////////////////////////////////
		
		class AgeSelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes SAge, the array behind AgeAdapter; onFindUser maps the stored
				// text to an age range.
				userAge = SAge[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}
		
		//////////////////////////////////性别///////////////////////////////////
		
		class SexSelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Stores "不限", "男" or "女" for the gender code in onFindUser.
				userSex = SSex[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}

		//////////////////////////////////生日///////////////////////////////////
		
		class BirthdaySelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the birthday text; onFindUser converts it to codes 0 to 6.
				userBirthday = Birthday[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}
		
		////////////////////////////////血型///////////////////////////////////////
			
		class BloodSelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the blood type text, sent unchanged except for the no-limit entry.
				userBlood = Blood[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}
		
		////////////////////////////////生肖///////////////////////////////////////
			
		class PropertySelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Property array holds the twelve animal signs plus "不限"; the value goes to
				// setAnimal12.
				userProperty = Property[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}

		////////////////////////////////星座///////////////////////////////////////
			
		class ConstellationSelectedListener implements AdapterView.OnItemSelectedListener {

			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the constellation text, sent as the star field.
				userConstellation = Constellation[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			}

		
	        /**
	         * Sticky posting keeps the event in EventBus after delivery, so it stays available to
	         * later sticky lookups as well as current subscribers.
	         */
	        public void triggerEvent(UserInfoEvent event)
			{
			    loginStatus = event;
	    		EventBus.getDefault().postSticky(event);
			}
			@Override
			protected void onDestroy()
			{
				super.onDestroy();
				// Unbinds the service and drops the EventBus subscription so a destroyed screen no
				// longer receives SEARCH_USERINFO_OK.
				imServiceConnector.disconnect(this);
				EventBus.getDefault().unregister(this);
				this.finish();
			}
			/**
			 * Assigned at construction, before onCreate uses it to connect.
			 */
			private IMServiceConnector imServiceConnector = new IMServiceConnector()
			{
				// 连接成功以后获取服务
				@Override
				public void onIMServiceConnected()
				{
					// Makes onFindUser able to send requests; until this runs imService is null.
					imService = imServiceConnector.getIMService();
						   if(imService==null){
					  }
				}

				@Override
				public void onServiceDisconnected()
				{

					// Here this refers to the connector object, so the check and unregister apply
					// to it, not to the activity.
					if (EventBus.getDefault().isRegistered(this)) {
						EventBus.getDefault().unregister(this);
					}
				}
			};
}
