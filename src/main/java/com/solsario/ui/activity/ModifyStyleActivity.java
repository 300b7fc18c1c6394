/*
 * Shows a profile screen in one of two modes, chosen in onCreate by the "key" intent extra:
 * "modify" for basic details and avatar, or "perfect" for the extended profile. Both modes start
 * with values from the current login info. Spinner listeners keep the chosen text of each
 * drop-down in fields, and the two button handlers use the title text to decide which mode they
 * are in. Each submit builds an IMModifyUserInfoReq and sends it through IMSocketManager.
 * getModifyUserInfo takes a response, stores the updated users in a static map and the database,
 * and posts a sticky USER_INFO_UPDATE event; the EventBus handler for that event opens the login
 * page and finishes this activity.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.DB.DBInterface;
import com.solsario.DB.entity.UserEntity;
import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.R;
import com.solsario.imservice.entity.ImageMessage;
import com.solsario.imservice.event.SelectEvent;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.helper.ProtoBuf2JavaBean;
import com.solsario.ui.adapter.album.AlbumHelper;
import com.solsario.ui.adapter.album.ImageBucket;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;
import com.solsario.user.birthday.utils.JudgeDate;
import com.solsario.user.birthday.utils.ScreenInfo;
import com.solsario.user.birthday.utils.WheelMain;
import com.solsario.utils.FileUtil;
import com.solsario.utils.QLTYHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyStyleActivity extends Activity {

	private static final Context context = null;

	/**
	 * Static concurrent map keyed by peer id and shared by every instance of this class.
	 * getModifyUserInfo fills it and getUserMap returns it directly.
	 */
	private static Map<Integer, UserEntity> userMap = new ConcurrentHashMap<Integer, UserEntity>();
	private static DBInterface dbInterface = DBInterface.instance();

	/**
	 * Holds the phone number of the last entity handled in getModifyUserInfo; if a response has
	 * several users, the last one wins.
	 */
	private static String modifyOkPhone;

	private String userNickName;
	private String userSex;
	private String userProperty;
	private String userConstellation;
	private Spinner et_user_sex;
	/**
	 * Birthday as read from login info, as a yyyyMMdd integer such as 19900512; 0 means no
	 * birthday is set.
	 */
	private int userBirthdays;
	/**
	 * Birthday that will be submitted, rebuilt from the birthday text in modifyDetail.
	 */
	private int userBirthday;
	/**
	 * Age that will be submitted, after the empty-text and range rules in modifyDetail.
	 */
	private int userAge;
	/**
	 * Age from login info, kept so modifyDetail can tell whether the age changed.
	 */
	private int userAges;
	/**
	 * Each index equals the gender code used elsewhere in this class: 0 for 保密, 1 for 男, 2 for 女.
	 */
	private static final String[] sex = { "保密", "男", "女" };
	private Spinner et_user_blood;
	private EditText et_user_dream;

	private EditText et_user_nickName;
	private EditText et_user_info_company;
	private EditText et_user_info_post;
	private EditText et_user_info_study;

	private EditText et_user_age;
	private EditText et_user_special_ability;
	private EditText et_user_partners;
	private EditText et_user_provide_resource;
	private EditText et_user_need_resource;

	private EditText et_userEmail;

	/**
	 * Gender code 0, 1 or 2. It is set from login info in onCreate and from userSex in
	 * modifyDetail.
	 */
	private int modifyUserSex;
	private Button bt_user_info_left;
	private Button bt_user_info_right;
	private ScrollView sc_user_info_modify;
	private ScrollView sc_user_info_perfect;
	private TextView tv_user_info_title;
	private static EditText et_department;
	private Spinner et_user_property;
	private Spinner et_user_constellation;
	private TextView et_user_birthday;
	private EditText et_user_other;
	private Spinner sp_user_info_industry;

	/**
	 * These default to 0, so a stored value that matches no entry selects the first "unknown" item
	 * of its spinner.
	 */
	private int bloodIndex = 0;
	private int propertyIndex = 0;
	private int constellationIndex = 0;
	private int industryIndex = 0;
	private int sexIndex;

	/**
	 * 以下的都是修改信息时候表单原来的内容
	 */
	private String userBlood;
	private String userBloods;
	private String userPropertys;
	private String userConstellations;
	private String userIndustrys;
	private String userDreams;
	private String userSpecialAbilitys;
	private String userPartnerss;
	private String userProvideResources;
	private String userNeedResources;
	private String userOthers;
	private String userCompanys;
	private String userPosts;
	private String userStudys;

	/**
	 * 以下是最终提交的表单内容
	 */

	private String userIndustry;
	private String userDream;
	private String userSpecialAbility;
	private String userPartners;
	private String userProvideResource;
	private String userNeedResource;
	private String userOther;

	private String userEmail;
	private String userCompany;
	private String userPost;
	private String userStudy;

	/**
	 * Five entries. The index loop in onCreate runs i from 0 to 4, so its bound must change if
	 * this array changes; the same holds for the three arrays below, with bounds 12, 12 and 19.
	 */
	private static final String[] Blood = { "未知血型", "A型", "B型", "O型", "AB型" };
	private static final String[] Property = { "未知生肖", "鼠", "牛", "虎", "兔", "龙",
			"蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] Constellation = { "未知星座", "魔羯座", "水瓶座",
			"双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天枰座", "天蝎座",
			"射手座" };
	private static final String[] SIndustry = new String[] { "不限", "金融业",
			"服务业", "建筑．房地产", "高科技", "教育", "政府．公共事业", "法律", "媒体", "文化艺术", "制造加工",
			"医疗保健", "贸易．进出口", "运输．物流．快递", "娱乐．运动．休闲．餐饮", "消费品", "农林牧渔业",
			"非盈利性组织", "在校学生", "其它" };

	/**
	 * Static, so both modifyDetail and the static receiveHometownData can write it.
	 */
	private static String userHometown;

	private ArrayAdapter<String> SexAdapter;
	private ArrayAdapter<String> bloodAdapter;
	private ArrayAdapter<String> propertyAdapter;
	private ArrayAdapter<String> constellationAdapter;
	private ArrayAdapter<String> industryAdapter;

	private IMService imService;
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	private List<ImageBucket> albumList = null;
	private AlbumHelper albumHelper = null;

	/**
	 * Passed to RegionSelectorActivity under the "hometown" extra.
	 */
	private String Modify = "modify";
	/**
	 * Keeps the last event passed to triggerEvent.
	 */
	private UserInfoEvent loginStatus = null;
	// 更换生日的变量
	// 时间控件
	private WheelMain wheelMain;
	/**
	 * Same pattern as the text shown in et_user_birthday and the one JudgeDate checks. Keeping
	 * them identical lets the picker reopen on the current birthday.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	private static ModifyStyleActivity instance = new ModifyStyleActivity();

	public static ModifyStyleActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_modify_style);

		// 隐藏以下键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Loads the album list before any button can be pressed, because modifyPortrait reads its
		// size.
		initAlbumHelper();
		// 连接IM服务并注册事件
		imServiceConnector.connect(ModifyStyleActivity.this);
		// Registration lets EventBus deliver UserInfoEvent and SelectEvent to the
		// onEventMainThread methods; onDestroy undoes it.
		EventBus.getDefault().register(this);

		sc_user_info_modify = (ScrollView) findViewById(R.id.sc_user_info_modify);
		sc_user_info_perfect = (ScrollView) findViewById(R.id.sc_user_info_perfect);
		tv_user_info_title = (TextView) findViewById(R.id.tv_user_info_title);
		bt_user_info_left = (Button) findViewById(R.id.bt_user_info_left);
		bt_user_info_right = (Button) findViewById(R.id.bt_user_info_right);

		// The launching intent must carry extras with a non-null "key". Otherwise getString or
		// equals throws NullPointerException.
		String key = getIntent().getExtras().getString("key");
		// 资料完善页面
		if (key.equals("perfect")) {
			sc_user_info_modify.setVisibility(View.GONE);
			sc_user_info_perfect.setVisibility(View.VISIBLE);
			tv_user_info_title.setText("资料编辑");
			bt_user_info_left.setText(R.string.action_sign_in_back);
			bt_user_info_right.setText(R.string.action_sign_in_submit);
			// 修改资料页面
		} else if (key.equals("modify")) {
			sc_user_info_modify.setVisibility(View.VISIBLE);
			sc_user_info_perfect.setVisibility(View.GONE);
			tv_user_info_title.setText("修改资料");
			bt_user_info_left.setText(R.string.action_modify_user_protrait);
			bt_user_info_right.setText(R.string.action_modify_user_detail);
		}

		// 个人详细信息
		et_user_nickName = (EditText) findViewById(R.id.et_user_nickName);
		et_user_sex = (Spinner) findViewById(R.id.et_user_sex);
		et_userEmail = (EditText) findViewById(R.id.et_userEmail);
		et_department = (EditText) findViewById(R.id.et_department);

		// 完善资料信息
		et_user_age = (EditText) findViewById(R.id.et_user_age);
		et_user_birthday = (TextView) findViewById(R.id.et_user_birthday);
		et_user_dream = (EditText) findViewById(R.id.et_user_dream);
		et_user_special_ability = (EditText) findViewById(R.id.et_user_special_ability);
		et_user_partners = (EditText) findViewById(R.id.et_user_partners);
		et_user_provide_resource = (EditText) findViewById(R.id.et_user_provide_resource);
		et_user_need_resource = (EditText) findViewById(R.id.et_user_need_resource);
		et_user_blood = (Spinner) findViewById(R.id.et_user_blood);

		et_user_property = (Spinner) findViewById(R.id.et_user_property);
		et_user_constellation = (Spinner) findViewById(R.id.et_user_constellation);
		et_user_other = (EditText) findViewById(R.id.et_user_other);
		et_user_info_company = (EditText) findViewById(R.id.et_user_info_company);
		et_user_info_post = (EditText) findViewById(R.id.et_user_info_post);
		et_user_info_study = (EditText) findViewById(R.id.et_user_info_study);
		sp_user_info_industry = (Spinner) findViewById(R.id.sp_user_info_industry);

		// 点中故乡的activity
		et_department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyStyleActivity.this,
						RegionSelectorActivity.class);
				intent.putExtra("hometown", Modify);
				startActivity(intent);
			}
		});

		// 加载性别的spinner
		SexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sex);
		// 设置下拉列表框的下拉选项样式
		SexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		et_user_sex.setAdapter(SexAdapter);
		// 为下拉列表设置各种事件的响应(性别事件的响应)
		et_user_sex.setOnItemSelectedListener(new SexSelectedListener());
		// 显示下拉列表
		et_user_sex.setVisibility(View.VISIBLE);

		// 将用户的不需要变的信息在EditTxt显示
		et_user_nickName.setText(IMLoginManager.instance().getLoginInfo()
				.getMainName());
		et_userEmail.setText(IMLoginManager.instance().getLoginInfo()
				.getEmail());
		et_department.setText(IMLoginManager.instance().getLoginInfo()
				.getHometown());

		// Turns the stored gender code into its label; any code other than 1 or 2 shows as 保密.
		modifyUserSex = IMLoginManager.instance().getLoginInfo().getGender();
		if (modifyUserSex == 1) {
			userSex = "男";
		} else if (modifyUserSex == 2) {
			userSex = "女";
		} else {
			userSex = "保密";
		}

		// Finds the label's position in sex, for example 女 gives index 2.
		for (int i = 0; i <= 2; i++) {
			if (userSex.equals(sex[i])) {
				sexIndex = i;
			}
		}
		// The sex listener is already attached, so this selection also writes userSex through
		// SexSelectedListener.
		et_user_sex.setSelection(sexIndex, true);

		// 以下关于用初始个人信息
		userAges = IMLoginManager.instance().getLoginInfo().getAge();
		userDreams = IMLoginManager.instance().getLoginInfo().getDream();
		userBirthdays = IMLoginManager.instance().getLoginInfo().getBirthday();
		userSpecialAbilitys = IMLoginManager.instance().getLoginInfo()
				.getSpecial();
		userPartnerss = IMLoginManager.instance().getLoginInfo().getwantMen();
		userProvideResources = IMLoginManager.instance().getLoginInfo()
				.getprovideResource();
		userNeedResources = IMLoginManager.instance().getLoginInfo()
				.getneedResource();
		userBloods = IMLoginManager.instance().getLoginInfo().getbloodType();
		userPropertys = IMLoginManager.instance().getLoginInfo().getProperty();

		userConstellations = IMLoginManager.instance().getLoginInfo()
				.getConstellation();
		userOthers = IMLoginManager.instance().getLoginInfo().getOther();
		userCompanys = IMLoginManager.instance().getLoginInfo().getCompany();
		userPosts = IMLoginManager.instance().getLoginInfo().getPost();
		userIndustrys = IMLoginManager.instance().getLoginInfo().getIndustry();
		userStudys = IMLoginManager.instance().getLoginInfo().getStudy();

		// An age of 0 is shown as the text "0".
		et_user_age.setText(Integer.toString(userAges));
		et_user_dream.setText(userDreams);
		et_user_special_ability.setText(userSpecialAbilitys);
		et_user_partners.setText(userPartnerss);
		et_user_provide_resource.setText(userProvideResources);
		et_user_need_resource.setText(userNeedResources);
		et_user_other.setText(userOthers);
		et_user_info_company.setText(userCompanys);
		et_user_info_post.setText(userPosts);
		et_user_info_study.setText(userStudys);

		// Assumes an 8-digit yyyyMMdd value. For example, 19900512 splits into 1990, 05 and 12 and
		// shows as 1990年05月12日; a value of 0 leaves the field empty.
		if (!"0".equals(Integer.toString(userBirthdays))) {
			String year = Integer.toString(userBirthdays).substring(0, 4);
			String month = Integer.toString(userBirthdays).substring(4, 6);
			String day = Integer.toString(userBirthdays).substring(6, 8);
			et_user_birthday.setText(new StringBuilder(year).append("年")
					.append(month).append("月").append(day).append("日")
					.toString());
		}

		// 得到用户血型的索引，并用该索引来给spinner进行盈满显示
		for (int i = 0; i <= 4; i++) {
			// Uses exact string matching, and a value with no match leaves the index at 0. The
			// stored blood, property, constellation and industry strings must not be null, or
			// equals throws.
			if (userBloods.equals(Blood[i])) {
				bloodIndex = i;
			}
		}
		// Same lookup for the zodiac animal, over the 13 entries of Property.
		for (int i = 0; i <= 12; i++) {
			if (userPropertys.equals(Property[i])) {
				propertyIndex = i;
			}
		}
		// Same lookup for the constellation, over the 13 entries of Constellation.
		for (int i = 0; i <= 12; i++) {
			if (userConstellations.equals(Constellation[i])) {
				constellationIndex = i;
			}
		}

		// Same lookup for the industry, over the 20 entries of SIndustry.
		for (int i = 0; i <= 19; i++) {
			if (userIndustrys.equals(SIndustry[i])) {
				industryIndex = i;
			}
		}

		// Opens a wheel date picker in a dialog, starting from the birthday currently shown.
		et_user_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(ModifyStyleActivity.this);
				final View timepickerview = inflater.inflate(
						R.layout.tt_user_birthday_timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(
						ModifyStyleActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = et_user_birthday.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// If the text is not a valid date, for example empty when no birthday is set, the
				// calendar keeps the current date, so the picker opens on today.
				if (JudgeDate.isDate(time, "yyyy年MM月dd日")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero (January is 0) and is passed on unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(ModifyStyleActivity.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// modifyDetail later strips 年, 月 and 日 from this text and
										// parses the rest as an integer, so getTime must produce
										// text in that shape.
										et_user_birthday.setText(wheelMain
												.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		// 设置弹出窗口标题
		et_user_blood.setPrompt("请选择您对应的血型");
		et_user_property.setPrompt("请选择您对应的生肖");
		et_user_constellation.setPrompt("请选择您对应的星座");
		sp_user_info_industry.setPrompt("请选择行业");
		// 加载血型、生肖、星座、行业的spinner
		bloodAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Blood);
		propertyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Property);
		constellationAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Constellation);
		industryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SIndustry);
		// 设置下拉列表框的下拉选项样式
		bloodAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		propertyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		constellationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		industryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		et_user_blood.setAdapter(bloodAdapter);
		et_user_property.setAdapter(propertyAdapter);
		et_user_constellation.setAdapter(constellationAdapter);
		sp_user_info_industry.setAdapter(industryAdapter);

		// 为下拉列表设置各种事件的响应(血型事件的响应)
		et_user_blood.setOnItemSelectedListener(new BloodSelectedListener());
		et_user_property
				.setOnItemSelectedListener(new PropertySelectedListener());
		et_user_constellation
				.setOnItemSelectedListener(new ConstellationSelectedListener());
		sp_user_info_industry
				.setOnItemSelectedListener(new IndustrySelectedListener());
		et_user_blood.setVisibility(View.VISIBLE);
		et_user_property.setVisibility(View.VISIBLE);
		et_user_constellation.setVisibility(View.VISIBLE);
		sp_user_info_industry.setVisibility(View.VISIBLE);

		// These selections fire the listeners that set userBlood, userProperty, userConstellation
		// and userIndustry. Nothing else assigns them, and modifyDetail compares them.
		et_user_blood.setSelection(bloodIndex, true);
		et_user_property.setSelection(propertyIndex, true);
		et_user_constellation.setSelection(constellationIndex, true);
		sp_user_info_industry.setSelection(industryIndex, true);

	}

	private void initAlbumHelper() {
		// Only the size of albumList is read in this class, to decide whether the photo picker may
		// open.
		albumHelper = AlbumHelper.getHelper(this);
		albumList = albumHelper.getImagesBucketList(false);
	}

	/**
	 * 左面按钮的点击事件,修改头像或者返回
	 * 
	 * @param view
	 */
	public void modifyPortrait(View view) {
		// Without a connected IM service, the button only shows a request-failed toast.
		if (imService != null) {
			// A kicked-out session gets a toast and no action.
			if (imService.getLoginManager().isKickout()) {
				Toast.makeText(ModifyStyleActivity.this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT)
						.show();
			} else {
				System.out.println("点击了左面的按钮");
				// In "modify" mode the left button changes the avatar; in "perfect" mode it closes
				// the screen.
				if (tv_user_info_title.getText().equals("修改资料")) {
					System.out.println("点击了左面修改头像的按钮");
					// When no album is found, the user gets a toast and the picker is not opened.
					if (albumList.size() < 1) {
						Toast.makeText(
								ModifyStyleActivity.this,
								getResources().getString(R.string.not_found_album),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						Intent intent = new Intent(ModifyStyleActivity.this,
								PickPhotoActivity.class);
						// Asks PickPhotoActivity for avatar selection in "modify" mode. The upload
						// only starts when a SelectEvent reaches onEventMainThread(SelectEvent).
						intent.putExtra("is_image_contact_avatar", true);
						intent.putExtra("key", "modify");
						startActivity(intent);
					}
				} else {
					System.out.println("点击了左面返回的按钮");
					finish();
				}
			}
		} else {
			Toast.makeText(ModifyStyleActivity.this, R.string.req_msg_failed, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private boolean EmailFormat(String email) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(userEmail);
		return mc.matches();
	}

	public void modifyDetail(View view) {
		// Same service and kick-out checks as modifyPortrait, then branches on the title text.
		if (imService != null) {
			if (imService.getLoginManager().isKickout()) {
				Toast.makeText(ModifyStyleActivity.this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT)
						.show();
			} else {
				System.out.println("点击了右面的按钮");
				if (tv_user_info_title.getText().equals("修改资料")) {
					System.out.println("点击了右面详细资料修改的按钮");
					// 得到个人信息的相关修改
					userNickName = et_user_nickName.getText().toString();
					userEmail = et_userEmail.getText().toString();
					userHometown = et_department.getText().toString();

					String userLoginNickName = IMLoginManager.instance()
							.getLoginInfo().getMainName();
					int userLoginSex = IMLoginManager.instance().getLoginInfo()
							.getGender();
					String userLoginEmail = IMLoginManager.instance()
							.getLoginInfo().getEmail();
					IMLoginManager.instance().getLoginInfo().getPhone();
					String userLoginHometown = IMLoginManager.instance()
							.getLoginInfo().getHometown();

					// Turns the selected sex label back into its gender code.
					if (userSex.equals("男")) {
						modifyUserSex = 1;
					} else if (userSex.equals("女")) {
						modifyUserSex = 2;
					} else {
						modifyUserSex = 0;
					}

					// Stops only when all four values are empty; otherwise each empty nickname,
					// sex or email falls back to the login value.
					if (TextUtils.isEmpty(userNickName)
							&& TextUtils.isEmpty(userSex)
							&& TextUtils.isEmpty(userEmail)
							&& TextUtils.isEmpty(userHometown)) {
						Toast.makeText(ModifyStyleActivity.this, "请输入您想修改的内容",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (TextUtils.isEmpty(userNickName)) {
							userNickName = userLoginNickName;
						}
						if (TextUtils.isEmpty(userSex)) {
							modifyUserSex = userLoginSex;
						}
						if (TextUtils.isEmpty(userEmail)) {
							userEmail = userLoginEmail;
						}
						// Hometown is not replaced by the login value, so it is compared as typed.
						// If nothing differs from login info, no request is sent.
						if ((userNickName.equals(userLoginNickName))
								&& (userEmail.equals(userLoginEmail))
								&& (modifyUserSex == userLoginSex)
								&& (userHometown.equals(userLoginHometown))) {
							Toast.makeText(ModifyStyleActivity.this,
									"您未修改任何信息", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// Rejects a non-empty email that fails the pattern or is longer than
							// 31 characters. For example, a valid 32-character address is still
							// rejected.
							if (!userEmail.equals("")) {
								if (!EmailFormat(userEmail)
										|| userEmail.length() > 31) {
									Toast.makeText(ModifyStyleActivity.this,
											"邮箱格式不正确", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}

							final int userId = IMLoginManager.instance()
									.getLoginId();
							// Seconds since the epoch, cut to an int.
							final int nowTime = (int) (System
									.currentTimeMillis() / 1000);
							// Sets status 0 and the four basic fields for the logged-in user id.
							final IMBaseDefine.ModifyUserInfo contactInfo = IMBaseDefine.ModifyUserInfo
									.newBuilder().setStatus(0)
									.setEmail(userEmail)
									.setUserNickName(userNickName)
									.setUserGender(modifyUserSex)
									.setHometown(userHometown)
									.setUserId(userId).build();
							// 上传数据
							IMBuddy.IMModifyUserInfoReq modifyUserDetail = IMBuddy.IMModifyUserInfoReq
									.newBuilder().addUserList(contactInfo)
									.setLatestUpdateTime(nowTime)
									.setUserId(userId).build();
							// This is the same sid and cid pair used by all three requests in this
							// class.
							int sid = 2;
							int cid = 534;
							imSocketManager.sendRequest(modifyUserDetail,
									sid, cid);
							// The toast appears as soon as the request is sent; the server's
							// answer is handled in getModifyUserInfo.
							Toast.makeText(ModifyStyleActivity.this, "资料修改",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (tv_user_info_title.getText().equals("资料编辑")) {
					// 此时一定是提交按钮
					System.out.println("点击了右面提交的按钮");
					// 得到完善个人资料块信息的相关修改
					userDream = et_user_dream.getText().toString();
					userSpecialAbility = et_user_special_ability.getText()
							.toString();
					userPartners = et_user_partners.getText().toString();
					userProvideResource = et_user_provide_resource.getText()
							.toString();
					userNeedResource = et_user_need_resource.getText()
							.toString();
					userOther = et_user_other.getText().toString();
					userCompany = et_user_info_company.getText().toString();
					userPost = et_user_info_post.getText().toString();
					userStudy = et_user_info_study.getText().toString();

					// An empty birthday gives 0. Otherwise the markers are removed, so 1990年05月12日
					// becomes 19900512.
					if ("".equals(et_user_birthday.getText().toString())) {
						userBirthday = 0;
					} else {
						userBirthday = Integer.parseInt(et_user_birthday
								.getText().toString().replace("年", "")
								.replace("月", "").replace("日", ""));
					}

					// Empty age text gives 0. Integer.parseInt throws NumberFormatException on
					// text that is not a number.
					if ("".equals(et_user_age.getText().toString())) {
						userAge = 0;
					} else {
						userAge = Integer.parseInt(et_user_age.getText()
								.toString());
					}
					// Ages outside 0 to 100 become 24, for example 150 becomes 24. An empty field
					// stays 0, which is inside the range.
					if (userAge < 0 || userAge > 100) {
						userAge = 24;
					}

					// The spinner values compared here come only from the selection listeners. If
					// every field matches its original, no request is sent.
					if (userAge == userAges && userDream.equals(userDreams)
							&& userSpecialAbility.equals(userSpecialAbilitys)
							&& userPartners.equals(userPartnerss)
							&& userProvideResource
									.equals(userProvideResources)
							&& userNeedResource.equals(userNeedResources)
							&& userOther.equals(userOthers)
							&& userBlood.equals(userBloods)
							&& userProperty.equals(userPropertys)
							&& userCompany.equals(userCompanys)
							&& userPost.equals(userPosts)
							&& userStudy.equals(userStudys)
							&& userIndustry.equals(userIndustrys)
							&& userConstellation.equals(userConstellations)
							&& userBirthday == userBirthdays) {
						Toast.makeText(ModifyStyleActivity.this, "您未修改任何信息",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						final int userId = IMLoginManager.instance()
								.getLoginId();
						final int nowTime = (int) (System.currentTimeMillis() / 1000);
						// 构造完善资料的信息
						final IMBaseDefine.ModifyUserInfo perfectInfo = IMBaseDefine.ModifyUserInfo
								.newBuilder().setBloodType(userBlood)
								.setAnimal12(userProperty)
								.setBirthday(userBirthday).setAge(userAge)
								.setDream(userDream)
								.setProvideResource(userProvideResource)
								.setSpecial(userSpecialAbility)
								.setStar(userConstellation)
								.setWantResource(userNeedResource)
								.setWantMen(userPartners).setOther(userOther)
								.setCompany(userCompany).setPost(userPost)
								.setIndustry(userIndustry).setStudy(userStudy)
								.setUserId(userId).build();
						
						// 上传至服务器
						IMBuddy.IMModifyUserInfoReq imModifyReq = IMBuddy.IMModifyUserInfoReq
								.newBuilder().addUserList(perfectInfo)
								.setLatestUpdateTime(nowTime)
								.setUserId(userId).build();
						int sid = 2;
						int cid = 534;
						imSocketManager.sendRequest(imModifyReq,
								sid, cid);
						// Like the "modify" toast, this shows right after sending, before any
						// response arrives.
						Toast.makeText(ModifyStyleActivity.this, "资料添加成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			Toast.makeText(ModifyStyleActivity.this, R.string.req_msg_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * position indexes sex, the same array the spinner adapter shows, so the two stay aligned.
	 */
	class SexSelectedListener implements AdapterView.OnItemSelectedListener {
		// 记录用户所选的性别
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long args) {
			userSex = sex[position];
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	// 用户生肖的监听器
	class PropertySelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Writes the zodiac label at the chosen position into userProperty.
		 */
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long args) {
			userProperty = Property[position];
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	// 用户星座的监听器
	class ConstellationSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Writes the constellation label at the chosen position into userConstellation.
		 */
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long args) {
			userConstellation = Constellation[position];
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	// 用户行业的监听器
	class IndustrySelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Writes the industry label at the chosen position into userIndustry.
		 */
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long args) {
			userIndustry = SIndustry[position];
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	// 用户血型的监听器
	class BloodSelectedListener implements AdapterView.OnItemSelectedListener {
		// 记录用户所选的血型
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long args) {
			// Writes the blood type label at the chosen position into userBlood.
			userBlood = Blood[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	/**
	 * 处理修改资料请求的返回结果
	 */
	public void getModifyUserInfo(IMBuddy.IMModifyUserInfoRsp modifyUserInfoRsp) {
		// Turns each returned user into a UserEntity, updates the static map and the database,
		// then fires one update event after the loop.
		System.out.println("修改或者完善modifyInfo已经得到后台返回的结果");
		List<IMBaseDefine.ModifyUserInfo> modifyUser = modifyUserInfoRsp
				.getUserListList();
		// 数据Map的更新 && DB的更新
		ArrayList<UserEntity> needDb = new ArrayList<UserEntity>();
		for (IMBaseDefine.ModifyUserInfo modifyUserInfo : modifyUser) {
			UserEntity entity = ProtoBuf2JavaBean.getUserEntity(modifyUserInfo);
			modifyOkPhone = entity.getPhone();
			System.out.println("用户故乡=" + entity.getHometown() + "\n性别="
					+ entity.getGender());
			// A repeated peer id replaces the earlier entry in the map.
			userMap.put(entity.getPeerId(), entity);
			needDb.add(entity);
			// Each entity is written to the database one at a time, inside the loop.
			dbInterface.insertOrUpdateUser(entity);
		}
		// The USER_INFO_UPDATE event is handled by onEventMainThread, which opens the login page.
		triggerEvent(UserInfoEvent.USER_INFO_UPDATE);
	}

	public Map<Integer, UserEntity> getUserMap() {
		// Returns the static map itself, so callers see later updates.
		return userMap;
	}

	/**
	 * --------------------------事件定义区域---------------------------------
	 */
	public void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		// A sticky post is kept by EventBus after delivery, in addition to going to current
		// subscribers.
		EventBus.getDefault().postSticky(event);
	}

	public void onEventMainThread(UserInfoEvent event) {
		// UI线程
		switch (event) {
		case USER_INFO_UPDATE:
			goLoginPage();
			break;
		default:
			break;
		}
	}

	/**
	 * ----------------------------页面跳转处理--------------------------------
	 */
	/**
	 * 跳转到登录页面
	 */
	private void goLoginPage() {
		// finish removes this screen, so pressing back from the login page does not return to the
		// edit form.
		startActivity(new Intent(ModifyStyleActivity.this, LoginActivity.class));
		finish();
	}

	/**
	 * 图片选择完成的事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(SelectEvent event) {
		List<ImageItem> itemList = event.getList();
		// A null or empty selection is ignored.
		if (itemList != null && itemList.size() > 0) {
			// 处理数据
			handleImagePickData(itemList);
		}
	}

	/**
	 * 对ImageItem进行的处理 ImageItem中包括可选项包括原始图片路径和thumbnails路径
	 * 
	 * @param list
	 */
	private void handleImagePickData(List<ImageItem> list) {
		// 构造消息实体
		for (ImageItem item : list) {
			// Each picked image gets its own message, its own worker thread and its own avatar
			// request.
			final ImageMessage imageMessage = ImageMessage
					.buildForSendPhoto(item);
			new Thread(new Runnable() {
				public void run() {
					String pictureUrl = null;
					try {
						File file = new File(imageMessage.getPath());
						// An existing file whose lower-cased extension equals ".gif" is uploaded
						// as raw bytes; any other path is decoded and re-encoded first.
						if (file.exists()
								&& FileUtil.getExtensionName(
										imageMessage.getPath()).toLowerCase()
										.equals(".gif")) {
							QLTYHttpClient httpClient = new QLTYHttpClient();
							// The config store is initialised with the application context before
							// the upload server address is read.
							SystemConfigSp.instance().init(
									getApplicationContext());
							pictureUrl = httpClient.uploadImage3(
									SystemConfigSp.instance().getStrConfig(
											SystemConfigSp.SysCfgDimension.MSFSSERVER),
									FileUtil.File2byte(imageMessage.getPath()),
									imageMessage.getPath());

						} else {
							// If the bitmap cannot be produced, nothing is uploaded and pictureUrl
							// stays null.
							Bitmap bitMap = PhotoHelper.revitionImage(imageMessage
									.getPath());
							if (bitMap == null) {
							} else {
								QLTYHttpClient httpClient = new QLTYHttpClient();
								byte[] data = PhotoHelper.getBytes(bitMap);
								pictureUrl = httpClient
										.uploadImage3(SystemConfigSp.instance()
												.getStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER),data,imageMessage.getPath());
							}
						}
					} catch (IOException e) {
						// An I/O failure also leaves pictureUrl null, so it ends in the failure
						// toast below.
						System.out.println("IO-Exception");
					}
					// Without an uploaded picture no avatar request is sent.
					if (pictureUrl == null) {
						// The toast is posted to the UI thread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ModifyStyleActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// 其他的资料都不变，设置头像即可
					final int userId = IMLoginManager.instance().getLoginId();
					final int nowTime = (int) (System.currentTimeMillis() / 1000);
					// Only status, avatar URL and user id are set.
					final IMBaseDefine.ModifyUserInfo contactInfo = IMBaseDefine.ModifyUserInfo
							.newBuilder().setStatus(0).setAvatarUrl(pictureUrl)
							.setUserId(userId).build();
					// 上传数据
					IMBuddy.IMModifyUserInfoReq modifyUserPortrait = IMBuddy.IMModifyUserInfoReq
							.newBuilder().addUserList(contactInfo)
							.setLatestUpdateTime(nowTime).setUserId(userId)
							.build();
					int sid = 2;
					int cid = 534;
					// The request is sent from the worker thread after the upload returns.
					imSocketManager.sendRequest(modifyUserPortrait,
							sid, cid);
				}
			}).start();
		}
	}

	public static void receiveHometownData(String region) {
		// Writes the static et_department field that onCreate assigns, so an activity must have
		// been created first. It also sets userHometown for the next submit.
		et_department.setText(region);
		userHometown = region;
	}

	/**
	 * 这个界面的服务监听
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			// A non-null service is what lets modifyPortrait and modifyDetail go past their first
			// check.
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
	protected void onDestroy() {
		// Releases the service connection and the EventBus registration made in onCreate, and
		// empties the album list.
		imServiceConnector.disconnect(ModifyStyleActivity.this);
		EventBus.getDefault().unregister(this);
		albumList.clear();
		super.onDestroy();

	}
}
