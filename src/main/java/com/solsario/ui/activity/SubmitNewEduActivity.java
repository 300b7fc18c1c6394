/*
 * Collects a training organisation's details in a form and submits them as one application request
 * over the socket connection. The target group comes from a spinner. The region comes from
 * RegionSelectorActivity and is written back through the static receiveHometownData. The logo
 * image arrives as a SelectEvent and is uploaded on a background thread, which stores the returned
 * URL in eduLogo. onSubmitEdu validates the fields and sends the request. The reply passes through
 * getSubmitEduRsp, which stores the result code and posts a sticky UserInfoEvent; that event is
 * handled on the main thread to show a success dialog or a failure toast.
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
import com.solsario.utils.FileUtil;
import com.solsario.utils.QLTYHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @Description 提交新增培训机构申请
 * 
 */
public class SubmitNewEduActivity extends Activity {
	/**
	 * Written by getSubmitEduRsp and read by getApplyResultOk; it is static, so it holds the code
	 * of the latest reply.
	 */
	private static int resultCode;
	/**
	 * Spinner entries; onItemSelected indexes this array by position, so the adapter and this
	 * array must stay in the same order.
	 */
	private static final String[] eduObjects = { "不限", "国家公务人员", "专业技术人员",
			"商业人员", "服务业人员", "农业人员", "生产运输人员", "军人", "其他" };
	/**
	 * eduLogo has no edit text behind it; it holds the URL returned by the upload thread, or null
	 * after a failed upload.
	 */
	private String eduLogo, eduArea, eduObject, eduName, eduPhone, eduAddress,
			eduWebUrl, eduCourse, eduIntro, eduCourseIntro;
	private EditText et_edit_edu_name, et_edit_edu_address,
			et_edit_edu_phone, et_edit_edu_intro, et_edit_edu_logo,
			et_edit_edu_course, et_edit_edu_course_intro,
			et_edit_edu_web_url;

	/**
	 * Static so the static receiveHometownData can write to it; it refers to the view set by the
	 * most recent onCreate.
	 */
	private static EditText et_edit_edu_area;
	private ArrayAdapter<String> eduObjectsAdapter;
	private Spinner sp_edit_edu_object;

	private static SubmitNewEduActivity inst = new SubmitNewEduActivity();
	/**
	 * Records the last event passed to triggerEvent.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;

	private IMService imService;

	private IMSocketManager imSocketManager = IMSocketManager.instance();

	/**
	 * Returns the statically created object, not an activity started by the system.
	 */
	public static SubmitNewEduActivity instance() {
		return inst;
	}

	/**
	 * Filled once in onCreate; the logo click checks its size to decide whether to open the
	 * picker.
	 */
	private List<ImageBucket> albumList = null;
	private AlbumHelper albumHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_edit_new_edu);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 绑定
		EventBus.getDefault().register(this);
		// The service is bound asynchronously, so imService stays null until onIMServiceConnected
		// runs.
		imServiceConnector.connect(this);
		
		// 初始化相册
		initAlbumHelper();

		et_edit_edu_name = (EditText) this.findViewById(R.id.et_edit_edu_name);
		sp_edit_edu_object = (Spinner) this
				.findViewById(R.id.sp_edit_edu_object);
		et_edit_edu_phone = (EditText) this
				.findViewById(R.id.et_edit_edu_phone);
		et_edit_edu_logo = (EditText) this.findViewById(R.id.et_edit_edu_logo);
		et_edit_edu_address = (EditText) this
				.findViewById(R.id.et_edit_edu_address);
		et_edit_edu_course = (EditText) this
				.findViewById(R.id.et_edit_edu_course);
		et_edit_edu_intro = (EditText) this
				.findViewById(R.id.et_edit_edu_intro);
		et_edit_edu_course_intro = (EditText) this
				.findViewById(R.id.et_edit_edu_course_intro);
		et_edit_edu_web_url = (EditText) this
				.findViewById(R.id.et_edit_edu_web_url);
		et_edit_edu_area = (EditText) this.findViewById(R.id.et_edit_edu_area);
		

		// 培训对象
		sp_edit_edu_object.setPrompt("请选择培训对象");
		eduObjectsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, eduObjects);
		eduObjectsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_edit_edu_object.setAdapter(eduObjectsAdapter);
		sp_edit_edu_object.setOnItemSelectedListener(new EduObjectSelectedListener());
		sp_edit_edu_object.setVisibility(View.VISIBLE);
		
		// 点击所在地区，打开地区选择
		et_edit_edu_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The extra "hometown" with value "eduArea" is passed to the picker;
				// receiveHometownData is the static entry that fills the area field.
				Intent intent = new Intent(SubmitNewEduActivity.this,RegionSelectorActivity.class);
				intent.putExtra("hometown", "eduArea");
				startActivity(intent);
			}
		});
		
		// 点击训教机构标志
		et_edit_edu_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No image buckets found means there is nothing to pick, so a toast is shown
				// instead of opening the picker.
				if (albumList.size() < 1) {
					Toast.makeText(
							SubmitNewEduActivity.this,
							getResources().getString(R.string.not_found_album),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(SubmitNewEduActivity.this,
							PickPhotoActivity.class);
					intent.putExtra("is_image_contact_avatar",
							true);
					intent.putExtra("key", "addEdu");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化相册
	 */
	private void initAlbumHelper() {
		// Loads the image bucket list once; false is passed through to getImagesBucketList as
		// given.
		albumHelper = AlbumHelper.getHelper(this);
		albumList = albumHelper.getImagesBucketList(false);
	}

	/**
	 * @Description 提交申请
	 * @param v
	 */
	public void onSubmitEdu(View v) {
		// Submitting before the service connects, or after a kick-out, stops here with a toast.
		if (imService == null) {
			Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (imService.getLoginManager().isKickout()) {
			Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// Text fields are read at submit time; eduObject comes from the spinner listener and
		// eduLogo from the upload thread.
		eduName = et_edit_edu_name.getText().toString();
		eduPhone = et_edit_edu_phone.getText().toString();
		eduAddress = et_edit_edu_address.getText().toString();
		eduCourse = et_edit_edu_course.getText().toString();
		eduIntro = et_edit_edu_intro.getText().toString();
		eduCourseIntro = et_edit_edu_course_intro.getText().toString();
		eduWebUrl = et_edit_edu_web_url.getText().toString();
		eduArea = et_edit_edu_area.getText().toString();

		// Checks run in order, so only the first empty required field is reported; intro, course
		// intro, website and area may be empty.
		if (eduName.equals("")) {
			Toast.makeText(this, "机构名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (eduAddress.equals("")) {
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (eduPhone.equals("")) {
			Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (eduObject.equals("")) {
			Toast.makeText(this, "参与对象不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (eduCourse.equals("")) {
			Toast.makeText(this, "培训课程不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (eduLogo == null || eduLogo.equals("") || eduLogo.length() < 1) {
			Toast.makeText(this, "图标不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {

			int userId = IMLoginManager.instance().getLoginId();

			// 编辑机构信息
			IMBaseDefine.EduOrgInfo editEduInfo = IMBaseDefine.EduOrgInfo.newBuilder().setOrgId(0)
					.setOrgName(eduName).setLogUrl(eduLogo).setAddress(
							eduAddress).setOrgTel(eduPhone).setEduObject(
							eduObject).setCourse(eduCourse).setOrgIntroduction(
							eduIntro).setCourseIntroduction(eduCourseIntro)
					.setWebsiteUrl(eduWebUrl) 
					.setArea(eduArea)
					.build();

			// The organisation is built with orgId 0 and wrapped as the single entry of the list,
			// together with the logged-in user's id.
			IMBuddy.IMEduOrgApplyReq editEduOrg = IMBuddy.IMEduOrgApplyReq.newBuilder()
					.addEduOrgList(editEduInfo).setUserId(userId).build();

			// The request goes out with sid 2 and cid 584; no reply is returned here, and the
			// result is handled later by getSubmitEduRsp.
			int sid = 2;
			int cid = 584;
			imSocketManager.sendRequest(editEduOrg, sid, cid);
		}

	}

	/**
	 * @param imEduApplyRsp
	 * @Description 结果返回
	 */
	public void getSubmitEduRsp(IMBuddy.IMEduOrgApplyRsp imEduApplyRsp) {
		// Stores the code and then posts the event, so the dialog or toast is shown on the main
		// thread by onEventMainThread.
		resultCode = imEduApplyRsp.getResultCode();
		triggerEvent(UserInfoEvent.APPLY_EDU_ORG_INFO_OK);
	}

	/**
	 * Only APPLY_EDU_ORG_INFO_OK triggers any action; other events are ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event) {
		case APPLY_EDU_ORG_INFO_OK:
			getApplyResultOk();
			break;
		}
	}

	/**
	 * @Description 处理图片文件
	 */
	public void onEventMainThread(SelectEvent event) {
		// A null or empty selection is ignored.
		List<ImageItem> itemlist = event.getList();
		if (itemlist != null && itemlist.size() > 0) {
			handleImagePickData(itemlist);
		}
	}

	private void handleImagePickData(List<ImageItem> itemlist) {
		// The field shows the local path of the first image at once; the uploaded URL goes only
		// into eduLogo.
		et_edit_edu_logo.setText(itemlist.get(0).getImagePath());
		// Each item uploads on its own thread and every thread writes eduLogo, so with several
		// items the last to finish sets the URL.
		for (ImageItem item : itemlist) {
			final ImageMessage imageMessage = ImageMessage
					.buildForSendPhoto(item);
			new Thread(new Runnable() {
				@Override
				public void run() {

					String imgurl = null;
					try {

						File f = new File(imageMessage.getPath());

						// gif 直接上传原文件，其他图片压缩后上传
						if (f.exists()
								&& FileUtil.getExtensionName(imageMessage
										.getPath()).toLowerCase().equals(".gif")) {
							QLTYHttpClient httpClient = new QLTYHttpClient();
							// 取配置
							SystemConfigSp.instance().init(
									getApplicationContext());
							imgurl = httpClient
									.uploadImage3(
											SystemConfigSp
													.instance()
													.getStrConfig(
															SystemConfigSp.SysCfgDimension.MSFSSERVER),
											FileUtil
													.File2byte(imageMessage
															.getPath()),
											imageMessage.getPath());
						} else {
							Bitmap bitmap = PhotoHelper
									.revitionImage(imageMessage.getPath());

							// If no bitmap is produced, no upload happens and imgurl stays null.
							if (bitmap != null) {
								QLTYHttpClient httpClient = new QLTYHttpClient();
								byte[] b = PhotoHelper.getBytes(bitmap);
								imgurl = httpClient.uploadImage3(
										SystemConfigSp
												.instance()
												.getStrConfig(
														SystemConfigSp.SysCfgDimension.MSFSSERVER),
										b, imageMessage.getPath());
							}
						}
					} catch (IOException e) {
						// The exception is only printed; imgurl stays null, which leads to the
						// failure toast below.
						System.out.println("IO-Exception");
					}
					// Written from the worker thread; a failed upload sets it to null and replaces
					// any earlier URL.
					eduLogo = imgurl;
					if (imgurl == null) {
						// The toast is posted to the UI thread because this code runs on a worker
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SubmitNewEduActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}).start();
		}
	}

	/**
	 * @Description 结果提示框
	 */
	private void getApplyResultOk() {
		System.out.println("新增返回的resultCode=" + resultCode);
		// 新增申请成功
		if (resultCode == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示！");
			builder.setMessage("发布成功,等待审核中，请勿重复提交\n" + "若有疑问，请联系客服:000-00000000");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the dialog closes the activity.
					finish();
					dialog.cancel();
				}
			});
			builder.show();

		} else
			Toast.makeText(this, "新增失败", Toast.LENGTH_SHORT).show();

	}

	/**
	 * @Description 控制信息事件状态
	 * @param resultEvent
	 */
	public static void triggerEvent(UserInfoEvent resultEvent) {
		SubmitNewEduActivity.loginStatus = resultEvent;
		// A sticky post keeps this event in the bus as the latest UserInfoEvent, in addition to
		// delivering it to current subscribers.
		EventBus.getDefault().postSticky(resultEvent);
	}

	// 服务连接
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			// Until this callback runs, onSubmitEdu rejects submissions.
			imService = imServiceConnector.getIMService();
			if (imService == null) {
				return;
			}
		}

		@Override
		public void onServiceDisconnected() {
			// Here "this" is the connector object, not the activity.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	};

	// 下拉列表选择监听
	class EduObjectSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position is used directly as the index into eduObjects.
			eduObject = eduObjects[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
	//接收家乡选择的数据
	public static void receiveHometownData(String region) {
		et_edit_edu_area.setText(region);
		
	}

	// 返回键
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unbinds the service and unregisters from the bus so that no events reach this activity
		// after it is destroyed.
		imServiceConnector.disconnect(this);

		EventBus.getDefault().unregister(this);
		finish();
		super.onDestroy();
	}

}
