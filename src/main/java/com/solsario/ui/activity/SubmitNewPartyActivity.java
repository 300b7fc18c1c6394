/*
 * Collects a new party listing from a form and sends it over the IM socket as an activity-apply
 * request. onCreate wires the text fields, two spinners that copy the chosen label into partyType
 * and partyObject, three date-time pickers, a region picker and a photo picker. A picked photo is
 * uploaded on a background thread, and the returned string becomes partyLogo. onSubmitParty reads
 * the fields, checks the required ones in a fixed order, rewrites the date separators and sends a
 * request built from them. getSubmitActivityRsp stores the reply code in a static field and posts
 * a sticky UserInfoEvent, which onEventMainThread turns into a success dialog or a failure toast;
 * EventBus registration and the service binding made in onCreate are undone in onDestroy.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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
import com.solsario.ui.adapter.album.AlbumHelper;
import com.solsario.ui.adapter.album.ImageBucket;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;
import com.solsario.utils.DateTimePickDialogUtil;
import com.solsario.utils.FileUtil;
import com.solsario.utils.QLTYHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SubmitNewPartyActivity extends Activity {

	/**
	 * Labels for the type spinner; PartyTypeSelectedListener indexes this array by the selected
	 * adapter position, so it must stay the array the adapter was built from.
	 */
	private static final String[] PartyTypes = {"不限", "生活/聚会","出行/旅游","电影/演出", "比赛/活动", "教育/讲座", "其他"};
	/**
	 * Labels for the participant spinner; the selected entry is what gets sent through
	 * setEduObject.
	 */
	private static final String[] PartyObjects = { "不限", "国家公务人员", "专业技术人员",
		"商业人员", "服务业人员", "农业人员","生产运输人员", "军人", "其他" };
	private EditText et_edit_party_name;
	private EditText et_edit_party_logo;
	private EditText et_edit_party_price;
	private EditText et_edit_party_phone;
	private EditText et_edit_party_start_time;
	private EditText et_edit_party_end_time;
	private EditText et_edit_party_scroll_end_time;
	/**
	 * Static so that the static receiveHometownData can write the chosen region without an
	 * activity reference; it holds whichever view the latest onCreate assigned.
	 */
	private static EditText et_edit_party_area;
	private EditText et_edit_party_address;
	private EditText et_edit_party_course;
	private EditText et_edit_party_intro;
	private EditText et_edit_party_teacher_intro;
	private EditText et_edit_party_edu_intro;
	private EditText et_edit_party_web_url;
	private Spinner sp_edit_party_type;
	private Spinner sp_edit_party_object;
	private ArrayAdapter<String> partyTypesAdapter;
	private ArrayAdapter<String> partyObjectsAdapter;
	/**
	 * partyType and partyObject are never read from views at submit time; only the spinner
	 * listeners set them.
	 */
	private String partyType;
	private String partyObject;
	private String partyName;
	private String partyPrice;
	private String partyPhone;
	private String partyStartTime;
	private String partyEndTime;
	private String partyScrollEndTime;
	private String partyArea;
	private String partyAddress;
	private String partyCourse;
	private String partyIntro;
	private String partyTeacherIntro;
	private String partyEduIntro;
	private String partyWebUrl;
	/**
	 * Set by the upload thread in handleImagePickData to the server's return string, not to the
	 * logo field's text; submission requires it to be non-empty.
	 */
	private String partyLogo;
	/**
	 * Static, written by getSubmitActivityRsp and read by getApplyResultOk; only the value 1
	 * counts as success.
	 */
	private static int resultCode;
	/**
	 * Records the last event passed to triggerEvent.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;

	/**
	 * Initial value handed to every date-time picker dialog below.
	 */
	private String initDateTime = "2015年12月21日 14:44";

	/**
	 * Filled once by initAlbumHelper in onCreate and checked by the logo click listener.
	 */
	private List<ImageBucket> albumList = null;
	private AlbumHelper albumHelper = null;
	private IMService imService;
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	/**
	 * Object returned by instance(); it is made by a plain constructor call, not by the system's
	 * activity launch.
	 */
	private static SubmitNewPartyActivity inst = new SubmitNewPartyActivity();

	public static SubmitNewPartyActivity instance() {
		return inst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_edit_new_party);
		/** 隐藏软键盘 */
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Registers both onEventMainThread handlers; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		// Binding is asynchronous: imService stays null until onIMServiceConnected runs, and
		// onSubmitParty only shows a failure toast until then.
		imServiceConnector.connect(this);
		// init IMService

		initAlbumHelper();
		// initAlbumHelper has already run, so albumList is ready before the logo click listener
		// can fire.
		et_edit_party_name = (EditText) findViewById(R.id.et_edit_party_name);
		et_edit_party_logo = (EditText) findViewById(R.id.et_edit_party_logo);
		sp_edit_party_type = (Spinner) findViewById(R.id.sp_edit_party_type);
		sp_edit_party_object = (Spinner) findViewById(R.id.sp_edit_party_object);
		et_edit_party_price = (EditText) findViewById(R.id.et_edit_party_price);
		et_edit_party_phone = (EditText) findViewById(R.id.et_edit_party_phone);
		et_edit_party_start_time = (EditText) findViewById(R.id.et_edit_party_start_time);
		et_edit_party_end_time = (EditText) findViewById(R.id.et_edit_party_end_time);
		et_edit_party_scroll_end_time = (EditText) findViewById(R.id.et_edit_party_scroll_end_time);
		et_edit_party_area = (EditText) findViewById(R.id.et_edit_party_area);
		et_edit_party_address = (EditText) findViewById(R.id.et_edit_party_address);
		et_edit_party_course = (EditText) findViewById(R.id.et_edit_party_course);
		et_edit_party_intro = (EditText) findViewById(R.id.et_edit_party_intro);
		et_edit_party_teacher_intro = (EditText) findViewById(R.id.et_edit_party_teacher_intro);
		et_edit_party_edu_intro = (EditText) findViewById(R.id.et_edit_party_edu_intro);
		et_edit_party_web_url = (EditText) findViewById(R.id.et_edit_party_web_url);

		// 设置下拉列表的标题
		sp_edit_party_type.setPrompt("请选择活动类型");
		sp_edit_party_object.setPrompt("请选择活动参与的对象");
		// 将可选内容与ArrayAdapter连接起来
		partyTypesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, PartyTypes);
		partyObjectsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, PartyObjects);
		// 设置列表显示风格
		partyTypesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		partyObjectsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到Spiner中去
		sp_edit_party_type.setAdapter(partyTypesAdapter);
		sp_edit_party_object.setAdapter(partyObjectsAdapter);
		// Spinners report their initial selection to these listeners once laid out, which is how
		// partyType and partyObject get the first entry before the user picks anything.
		sp_edit_party_type.setOnItemSelectedListener(new PartyTypeSelectedListener());
		sp_edit_party_object.setOnItemSelectedListener(new PartyObjectSelectedListener());
		sp_edit_party_type.setVisibility(View.VISIBLE);
		sp_edit_party_object.setVisibility(View.VISIBLE);

		// The extra marks the region request as being for the party area; the chosen region is
		// written into this field by the static receiveHometownData.
		et_edit_party_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(SubmitNewPartyActivity.this,RegionSelectorActivity.class);
				i.putExtra("hometown", "partyArea");
				startActivity(i);
			}
		});
		/**
		 * 点击EditText控件,弹出时间选择器
		 */
		et_edit_party_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh dialog seeded with initDateTime; whatever text ends up
				// in the field is later rewritten by onSubmitParty, which swaps 年 and 月 for '-'
				// and drops 日.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						SubmitNewPartyActivity.this, initDateTime);
				dateTimePicKDialog.dateTimePicKDialog(et_edit_party_start_time);
			}
		});
		/** 点击EditText控件,弹出时间选择器 */
		et_edit_party_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						SubmitNewPartyActivity.this, initDateTime);
				dateTimePicKDialog.dateTimePicKDialog(et_edit_party_end_time);
			}
		});
		/** 点击EditText控件,弹出时间选择器 */
		et_edit_party_scroll_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						SubmitNewPartyActivity.this, initDateTime);
				dateTimePicKDialog.dateTimePicKDialog(et_edit_party_scroll_end_time);
			}
		});
		/** 点击图标控件,弹出相册选择 */
		et_edit_party_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 此处做个判断，判断有没有相册，如果没有去弹出toast，不去做跳转 */
				if(albumList.size()<1){
					Toast.makeText(SubmitNewPartyActivity.this
							,getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
				}else{
					// Picked images are handled by onEventMainThread(SelectEvent), which fills the
					// logo field and starts the upload.
					Intent i = new Intent(SubmitNewPartyActivity.this, PickPhotoActivity.class);
					i.putExtra("is_image_contact_avatar", true);
					i.putExtra("key","addParty");
					startActivity(i);
				}
			}
		});
	}

	/** 初始化相册 */
	private void initAlbumHelper() {
		// Result is kept in albumList for the size check in the logo click listener.
		albumHelper = AlbumHelper.getHelper(this);
		albumList = albumHelper.getImagesBucketList(false);

	}

	/**
	 * Sends only when the service is bound, the user is not kicked out and every required field
	 * passes; each failure shows one toast, for the first failing field only.
	 */
	public void onSubmitParty(View v) {
		if (imService != null) {
			if (imService.getLoginManager().isKickout()) {
				Toast.makeText(this, R.string.pc_kick_out_toast,Toast.LENGTH_SHORT).show();
			} else {
				partyName = et_edit_party_name.getText().toString();
				partyPrice = et_edit_party_price.getText().toString();
				partyPhone = et_edit_party_phone.getText().toString();
				partyStartTime = et_edit_party_start_time.getText().toString();
				partyEndTime = et_edit_party_end_time.getText().toString();
				partyScrollEndTime = et_edit_party_scroll_end_time.getText().toString();
				partyArea = et_edit_party_area.getText().toString();
				partyAddress = et_edit_party_address.getText().toString();
				partyCourse = et_edit_party_course.getText().toString();
				partyIntro = et_edit_party_intro.getText().toString();
				partyTeacherIntro = et_edit_party_teacher_intro.getText().toString();
				partyEduIntro = et_edit_party_edu_intro.getText().toString();
				partyWebUrl = et_edit_party_web_url.getText().toString();
				// Check order is name, address, start, end, enroll end, price, phone, participant,
				// logo; course, intros, area and web URL may be empty.
				if (partyName.equals("")) {
					Toast.makeText(this, "活动名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (partyAddress.equals("")) {
					Toast.makeText(this, "活动地址不能为空", Toast.LENGTH_SHORT).show();
				} else if (partyStartTime.equals("")) {
					Toast.makeText(this, "活动开始时间不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The rewrite happens only after the emptiness check; for example, text of the
					// form X年Y月Z日 T becomes X-Y-Z T.
					partyStartTime = et_edit_party_start_time.getText().toString().replace("年","-").replace("月", "-").replace("日", "");
					if (partyEndTime.equals("")) {
						Toast.makeText(this, "活动结束时间不能为空", Toast.LENGTH_SHORT).show();
					} else {
						partyEndTime = et_edit_party_end_time.getText().toString().replace("年","-").replace("月", "-").replace("日", "");
						if (partyScrollEndTime.equals("")) {
							Toast.makeText(this, "活动报名截止时间不能为空", Toast.LENGTH_SHORT).show();
						} else {
							partyScrollEndTime = et_edit_party_scroll_end_time.getText().toString().replace("年","-").replace("月", "-").replace("日", "");
							if (partyPrice.equals("")) {
								Toast.makeText(this, "活动价格不能为空", Toast.LENGTH_SHORT).show();
							} else {
								if (partyPhone.equals("")) {
									Toast.makeText(this, "活动联系方式不能为空",Toast.LENGTH_SHORT).show();
								} else {
									// partyObject is set only by PartyObjectSelectedListener, from
									// the PartyObjects entry at the selected position.
									if (partyObject.equals("")) {
										Toast.makeText(this, "参与对象不能为空",Toast.LENGTH_SHORT).show();
									} else {
										// partyLogo is still null while the upload runs and
										// becomes null again after a failed upload, so either case
										// stops submission here.
										if (partyLogo == null
												|| partyLogo.equals("")
												|| partyLogo.length() < 1) {
											Toast.makeText(this, "图标不能为空",Toast.LENGTH_SHORT).show();
										} else {
											// 添加聚会信息
											int userId = IMLoginManager.instance().getLoginId();
											// actId and actState are always sent as 0; type comes
											// from the spinner and area from the region field.
											IMBaseDefine.ActivityInfo activityInfo = IMBaseDefine.ActivityInfo
													.newBuilder()
													.setActId(0)
													.setActName(partyName)
													.setPosterUrl(partyLogo)
													.setAddress(partyAddress)
													.setActStart(partyStartTime)
													.setActEnd(partyEndTime)
													.setEnrollEnd(partyScrollEndTime)
													.setPay(partyPrice)
													.setEnrollContact(partyPhone)
													.setEduObject(partyObject)
													.setCourse(partyCourse)
													.setTeacherIntroduction(partyTeacherIntro)
													.setCourseIntroduction(partyIntro)
													.setOrgIntroduction(partyEduIntro)
													.setWebsiteUrl(partyWebUrl)
													.setActState(0)
													.setActType(partyType)
													.setArea(partyArea)
													.build();
											// A single activity goes into the list, tagged with
											// the logged-in user's id.
											IMBuddy.IMActivityApplyReq imActivityReq = IMBuddy.IMActivityApplyReq
													.newBuilder()
													.addActivityList(activityInfo)
													.setUserId(userId).build();
											int sid = 2;
											int cid = 582;
											// No result of sendRequest is checked here; the
											// outcome is shown only when getApplyResultOk runs.
											imSocketManager.sendRequest(imActivityReq, sid,cid);
										}
									}
								}
							}							
						}
					}
				}
			}
		} else {
			Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/** 发布聚会申请  组装返回 */
	public void getSubmitActivityRsp(IMBuddy.IMActivityApplyRsp imActivityApplyRsp) {
		// Stored statically so the main-thread handler can read it; postSticky also keeps the
		// event for subscribers that register later.
		resultCode = imActivityApplyRsp.getResultCode();
		triggerEvent(UserInfoEvent.APPLY_PARTY_INFO_OK);
	}
	/** 活动发布信息监听 */
	public void onEventMainThread(UserInfoEvent event) {
		// Only APPLY_PARTY_INFO_OK acts; all other UserInfoEvent values are ignored.
		switch (event) {
			case APPLY_PARTY_INFO_OK:
				getApplyResultOk();
				break;
			default:break;
		}
	}

	public void onEventMainThread(SelectEvent event){
		List<ImageItem> itemList=event.getList();
		// A null or empty selection is ignored, leaving the logo field and partyLogo as they were.
		if(itemList!=null&&itemList.size()>0){
			handleImagePickData(itemList);
		}
	}
	private void handleImagePickData(final List<ImageItem> itemList){
		// The field shows the first image's local path, but the value submitted is partyLogo, the
		// server string returned by the upload.
		et_edit_party_logo.setText(itemList.get(0).getImagePath());
		// One thread is started per picked image, and each writes partyLogo when it finishes, so
		// with several images the last upload to finish decides the logo.
		for(ImageItem i : itemList){
			final ImageMessage imageMessage=ImageMessage.buildForSendPhoto(i);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String strReturn = null;
					try {
						File file = new File(imageMessage.getPath());
						// GIF files are uploaded as raw file bytes so they are not re-encoded;
						// other images go through revitionImage and getBytes. Only this branch
						// initialises SystemConfigSp before reading the server address.
						if(file.exists()&&FileUtil.getExtensionName(imageMessage.getPath()).toLowerCase().equals(".gif")){
							QLTYHttpClient httpClient = new QLTYHttpClient();
							/** 下面是关于系统配置 */
							SystemConfigSp.instance().init(
									SubmitNewPartyActivity.this
											.getApplicationContext());
							strReturn = httpClient
									.uploadImage3(
											SystemConfigSp
													.instance()
													.getStrConfig(
															SystemConfigSp.SysCfgDimension.MSFSSERVER),
											FileUtil.File2byte(imageMessage
													.getPath()), imageMessage
													.getPath());
						}else{
							/** 得到相应的bitmap,然后在把它转为字节流 */
							Bitmap bitmap = PhotoHelper.revitionImage(imageMessage
									.getPath());
							// A null bitmap skips the upload, leaving strReturn null, which leads
							// to the failure toast.
							if (bitmap != null) {
								/** 1.先上传服务器 */
								QLTYHttpClient httpClient = new QLTYHttpClient();
								byte[] bytes = PhotoHelper.getBytes(bitmap);
								/** 下面是关于系统配置 */
								strReturn = httpClient
										.uploadImage3(
												SystemConfigSp
														.instance()
														.getStrConfig(
																SystemConfigSp.SysCfgDimension.MSFSSERVER),
												bytes, imageMessage.getPath());
							}
						}
					} catch (IOException e) {
						// An IOException also leaves strReturn null, so it ends in the same
						// failure toast.
						System.out.println("IO-Exception");
					}
					// Written from the background thread; a null result also clears an earlier
					// successful logo, which blocks submission.
					partyLogo = strReturn;
					if (strReturn == null) {
						// Toasts must be shown on the UI thread, so the failure message is posted
						// there.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SubmitNewPartyActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 点击发送返回的消息
	 */
	private void getApplyResultOk() {
		System.out.println("发布返回的resultCode=" + resultCode);
		// Result 1 shows the confirmation dialog; any other code gives the failure toast.
		if (resultCode == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示！");
			builder.setMessage("发布成功,等待审核中，请勿重复提交\n若有疑问，请联系客服:000-00000000");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming closes the activity and then dismisses the dialog.
					SubmitNewPartyActivity.this.finish();
					dialog.cancel();
				}
			});
			builder.show();
		} else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 类型的下拉菜单的Adapter设置
	 */
	class PartyTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// pos is the adapter position, so it indexes PartyTypes directly.
			partyType = PartyTypes[pos];
		}
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 参与对象的下拉菜单的Adapter设置
	 */
	class PartyObjectSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// pos indexes PartyObjects directly; this is the only place partyObject is assigned.
			partyObject = PartyObjects[pos];
		}
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public static void triggerEvent(UserInfoEvent event) {
		// Static so it can be called without an activity instance; loginStatus keeps the last
		// event.
		loginStatus = event;
		// Sticky posting keeps this as the latest UserInfoEvent in EventBus, in addition to
		// delivering it to current subscribers.
		EventBus.getDefault().postSticky(event);
	}

	public static void receiveHometownData(String region){
		// Writes to the static view field, so it needs an onCreate to have run first.
		et_edit_party_area.setText(region);
	}

	public void onBack(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Reverses the binding and the EventBus registration made in onCreate.
		imServiceConnector.disconnect(this);
		EventBus.getDefault().unregister(this);
		finish();
		super.onDestroy();
	}

	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			// If this is null, imService stays null and onSubmitParty keeps showing the failure
			// toast.
			imService = imServiceConnector.getIMService();
			if (imService == null) {
				// 服务居然没有起来
			}
		}

		@Override
		public void onServiceDisconnected() {
			// Here this is the anonymous IMServiceConnector, so the check and unregister apply to
			// the connector; the activity itself is unregistered in onDestroy.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}

	};

}
