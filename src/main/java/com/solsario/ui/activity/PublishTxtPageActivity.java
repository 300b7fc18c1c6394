/*
 * Lets the user write a text post, attach photos from the camera or the album picker, and send it
 * as a share-article request over the IM socket. Photos from the camera result or a SelectEvent go
 * through handleImagePickData, which shows them in the grid and uploads each on its own thread.
 * The upload threads add their returned URLs to the shared static photoUrlList. When the publish
 * button is pressed, up to six of those URLs are copied into ArticleInfo. A response enters
 * through the static shareArticleRspAll, which stores the result code and posts a sticky
 * UserInfoEvent that onEventMainThread turns into a toast. EventBus registration happens in
 * onCreate and is undone in onDestroy.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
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
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.adapter.PublishPhotoAdapter;
import com.solsario.ui.adapter.album.AlbumHelper;
import com.solsario.ui.adapter.album.ImageBucket;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;
import com.solsario.utils.CommonUtil;
import com.solsario.utils.FileUtil;
import com.solsario.utils.QLTYHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：发表纯文本页面界面
 */

public class PublishTxtPageActivity extends Activity {

	// button and layout
	private Button bt_back;

	private Button bt_publish_page;

	private EditText et_publish_txt_content;

	private View bt_take_camera;

	private View bt_take_photo;

	/** 九宫格图片显示 */
	private GridView noScrollgridview;

	/**
	 * Stays null until the connector reports the service; the publish button shows a failure toast
	 * while it is null.
	 */
	private IMService imService;

	/**
	 * Singleton used only to send the share request; the reply does not come back through this
	 * field.
	 */
	private IMSocketManager imSocketManager = IMSocketManager.instance();

	/** 拍照保存的路径 */
	private String takePhotoSavePath = "";


	// The album list
	private List<ImageBucket> albumList = null;

	private AlbumHelper albumHelper = null;

	/** 存放的是图片上传后返回的结果集合 */
	private static List<String> photoUrlList;

	private List<Bitmap> bmList;

	/**
	 * The six slots are reset to empty strings on each publish, then filled by index from
	 * photoUrlList; any slot without a photo is sent as an empty string.
	 */
	private String photoUrl1 = "";

	private String photoUrl2 = "";

	private String photoUrl3 = "";

	private String photoUrl4 = "";

	private String photoUrl5 = "";

	private String photoUrl6 = "";

	/**
	 * Holds the last event passed to triggerEvent.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;

	/** 发表动态的返回结果码 */
	private static int shareArticleResult;

	/** 动态内容 */
	private String publishTxtContent;

	/**
	 * Read from the launching intent and passed on unchanged to the album picker.
	 */
	private String currentSessionKey;

	/**
	 * Only stores the service reference; the null check returns early, but nothing follows it.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			imService = imServiceConnector.getIMService();
			if (imService == null) {
				return;
			}

		}

		@Override
		public void onServiceDisconnected() {
			// Inside this anonymous class, this is the connector itself, so the check and
			// unregister apply to the connector's registration, not the activity's.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_publish_page);

		imServiceConnector.connect(this);
		bt_back = (Button) this.findViewById(R.id.bt_back);
		bt_publish_page = (Button) this.findViewById(R.id.bt_publish_page);
		et_publish_txt_content = (EditText) this
				.findViewById(R.id.et_publish_txt_content);

		bt_take_camera = this.findViewById(R.id.bt_take_camera);
		bt_take_photo = this.findViewById(R.id.bt_take_photo);

		noScrollgridview = (GridView) this.findViewById(R.id.noScrollgridview);

		// The album buckets are loaded once, at creation; the album button decides from this list
		// whether there is anything to pick.
		albumHelper = AlbumHelper.getHelper(this);
		albumList = albumHelper.getImagesBucketList(false);
		imServiceConnector.connect(this);
		// Registered with priority 10, so both onEventMainThread overloads receive SelectEvent and
		// UserInfoEvent on the main thread.
		EventBus.getDefault().register(this, 10);
		currentSessionKey = getIntent().getStringExtra(
				"chat_session_key");
		// 上一次发表留下的图片地址不带到这一条
		photoUrlList = null;

		// 拍照
		bt_take_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent imageCaptureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is the current time in milliseconds. The path is kept in a field
				// because handleTakePhotoData reads it from there after the camera returns, not
				// from the result intent.
				takePhotoSavePath = CommonUtil
						.getImageSavePath((System.currentTimeMillis() + "")
								+ ".jpg");
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(takePhotoSavePath)));

				// Request code 3023 is the case onActivityResult matches to treat the result as a
				// camera photo.
				startActivityForResult(imageCaptureIntent, 3023);
			}

		});

		// 选择相册
		bt_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (albumList.size() < 1) {
					Toast.makeText(PublishTxtPageActivity.this,
							getResources().getString(R.string.not_found_album),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(PublishTxtPageActivity.this,
							PickPhotoActivity.class);
					intent.putExtra(
							"chat_session_key", currentSessionKey);
					intent.putExtra("key", "publishPage");
					// onActivityResult has no case for 5; in this class, picked images arrive
					// through onEventMainThread(SelectEvent).
					startActivityForResult(intent, 5);
				}
			}

		});

		// 返回按钮
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirmation is asked only when text has been typed; with empty text the
				// activity finishes at once.
				if (!et_publish_txt_content.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(
									PublishTxtPageActivity.this,
									android.R.style.Theme_Holo_Light_Dialog));

					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					// 加载自定义的布局文件
					final View dialog = inflater.inflate(
							R.layout.tt_custom_dialog, null);
					final EditText et = (EditText) dialog
							.findViewById(R.id.dialog_edit_content);
					// The shared dialog layout's input field is hidden, so the dialog shows only
					// the exit question.
					et.setVisibility(View.GONE);
					TextView dilogTitle = (TextView) dialog
							.findViewById(R.id.dialog_title);
					dilogTitle.setText(R.string.exit_yes_or_no);
					builder.setView(dialog);

					builder.setPositiveButton(getString(R.string.tt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									dialog.dismiss();

								}
							});

					builder.setNegativeButton(getString(R.string.tt_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					builder.show();
				} else {
					finish();
				}
			}

		});

		// 发表
		bt_publish_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imService != null) {
					// A kicked-out session gets a toast and nothing is sent.
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(PublishTxtPageActivity.this,
								R.string.pc_kick_out_toast, Toast.LENGTH_SHORT)
								.show();
					} else {
						System.out.println("\u5f97\u5230\u9700\u8981\u53d1\u8868\u7684\u56fe\u7247URL=" + photoUrl1);
						publishTxtContent = et_publish_txt_content.getText()
								.toString();
						if (!publishTxtContent.equals("")) {
							// Seconds since the epoch, narrowed to int for the createTime field.
							int nowTime = (int) (System.currentTimeMillis() / 1000);
							int loginId = IMLoginManager.instance()
									.getLoginId();
							// Clearing first stops a later publish with fewer photos from
							// resending URLs left over from an earlier one.
							photoUrl1 = photoUrl2 = photoUrl3 = photoUrl4 = photoUrl5 = photoUrl6 = "";
							// 没有选择图片时列表尚未创建
							for (int i = 0; photoUrlList != null && i < photoUrlList.size(); i++) {
								// Index i goes to slot i+1, and entries past the sixth are
								// ignored. For example, if two uploads have finished, photoUrl1
								// and photoUrl2 are set and slots 3 to 6 stay empty. Uploads still
								// running when the button is pressed are not included.
								if (i == 0) {
									photoUrl1 = photoUrlList.get(i);
								} else if (i == 1) {
									photoUrl2 = photoUrlList.get(i);
								} else if (i == 2) {
									photoUrl3 = photoUrlList.get(i);
								} else if (i == 3) {
									photoUrl4 = photoUrlList.get(i);
								} else if (i == 4) {
									photoUrl5 = photoUrlList.get(i);
								} else if (i == 5) {
									photoUrl6 = photoUrlList.get(i);
								}
							}
							IMBaseDefine.ArticleInfo articleInfo = IMBaseDefine.ArticleInfo
									.newBuilder()
									.setContentData(publishTxtContent)
									.setImg1Url(photoUrl1).setImg2Url(photoUrl2)
									.setImg3Url(photoUrl3).setImg4Url(photoUrl4)
									.setImg5Url(photoUrl5).setImg6Url(photoUrl6)
									.setUserId(loginId) // 当前用户的ID
									.setCreateTime(nowTime).build();
							IMFollow.IMShareArticleReq shareArticleReq = IMFollow.IMShareArticleReq
									.newBuilder()
									.setFromUserId(loginId)
									.setArticleinfo(articleInfo).build();
							// 服务号与命令号
							int sid = 9;
							int cid = 2307;
							// The request is sent without waiting; the outcome arrives later
							// through shareArticleRspAll and the posted event.
							imSocketManager
									.sendRequest(
											shareArticleReq,
											sid,
											cid);
						} else {
							Toast.makeText(PublishTxtPageActivity.this,
									"\u8bf7\u8f93\u5165\u53d1\u8868\u5185\u5bb9", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(PublishTxtPageActivity.this,
							R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3023:
			// A cancelled camera leaves no photo.
			if (resultCode == RESULT_OK) {
				handleTakePhotoData(data);
			}
			break;
		}
	}
	
	/**
	 * 拍照获取图片进行图片信息处理
	 * 
	 * @param data
	 */
	private void handleTakePhotoData(Intent data) {
		// Wrapping the single saved path in a one-item list lets camera photos take the same
		// display-and-upload path as album picks.
		ImageItem imageItem = new ImageItem();
		imageItem.setImagePath(takePhotoSavePath);
		List<ImageItem> sendList = new ArrayList<ImageItem>(1);
		sendList.add(imageItem);
		handleImagePickData(sendList);
	}
	
    /** 图片选择 */

	public void onEventMainThread(SelectEvent event) {
		List<ImageItem> list = event.getList();
		// A null or empty selection is ignored, so the current grid and URL list stay as they are.
		if (list != null && list.size() > 0) {
			handleImagePickData(list);
		}
	}
	
    /** 将选择的图片显示到gridView上面并上传 */
	private void handleImagePickData(List<ImageItem> list) {
		// The grid shows only this batch; earlier photos are replaced, not appended.
		noScrollgridview.setAdapter(new PublishPhotoAdapter(this, list));
		System.out.println("\u5f97\u5230\u56fe\u7247\u7684\u4e2a\u6570===" + list.size());
		// A fresh list replaces any earlier one, so URLs from a previous selection are dropped. It
		// is synchronized because several upload threads add to it at the same time.
		photoUrlList = Collections.synchronizedList(new ArrayList<String>());
		for (ImageItem item : list) {
			final ImageMessage imageMessage = ImageMessage.buildForSendPhoto(
					item);
			try {
				PhotoHelper.revitionImage(imageMessage.getPath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// One worker thread per image; the threads run independently, and nothing waits for
			// them to finish.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = null;
					try {
						final File file = new File(imageMessage.getPath());
						// A GIF that exists on disk is uploaded as its raw file bytes. Any other
						// file is decoded through revitionImage and re-encoded with getBytes.
						if (file.exists()
								&& FileUtil
										.getExtensionName(
												imageMessage.getPath())
										.toLowerCase().equals(".gif")) {
							QLTYHttpClient httpClient = new QLTYHttpClient();
							// The config store is initialised with the application context before
							// the upload server address is read from it.
							SystemConfigSp.instance().init(
									PublishTxtPageActivity.this
											.getApplicationContext());
							result = httpClient.uploadImage3(SystemConfigSp
									.instance().getStrConfig(
											SystemConfigSp.SysCfgDimension.MSFSSERVER),
									FileUtil.File2byte(imageMessage.getPath()),
									imageMessage.getPath());
						} else {
							Bitmap bitmap = PhotoHelper
									.revitionImage(imageMessage.getPath());
							// If the image cannot be decoded, result stays null, which leads to
							// the failure toast below.
							if (bitmap != null) {
								QLTYHttpClient httpClient = new QLTYHttpClient();
								byte[] img_byte = PhotoHelper.getBytes(bitmap);
								result = httpClient.uploadImage3(SystemConfigSp
										.instance().getStrConfig(
												SystemConfigSp.SysCfgDimension.MSFSSERVER),
										img_byte, imageMessage.getPath());

								System.out.println("bitmap---------------------"
										+ bitmap);
							}
						}
					} catch (IOException e) {
						System.out.println("IO-Exception");
					}
					System.out.println("\u53d1\u9001\u56fe\u7247\u8fd4\u56de\u7684\u7ed3\u679c\u96c6result======" + result);
					// Entries arrive in upload-completion order, not selection order. A failed
					// upload or an undecodable image adds nothing and says so.
					if (result != null) {
						photoUrlList.add(result);
					} else {
						// This code runs on the worker thread, so the toast is posted to the UI
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PublishTxtPageActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}
    
    public void onEventMainThread(UserInfoEvent event) {
		System.out.println("\u53d1\u8868\u52a8\u6001\u7684near\u8fdb\u5165\u4e86userinfoEvent\u65b9\u6cd5=" + event);
		// Only SHARE_ARTICLE_RSP_OK is acted on; any other UserInfoEvent is logged and ignored.
		switch (event) {
		case SHARE_ARTICLE_RSP_OK:
			showShareArticleResult();
			break;
		}
	}
    
    /** 对发表动态的返回结果进行处理 */
    private void showShareArticleResult(){
    	// Result code 0 counts as success and clears the text; the grid and photoUrlList are left
    	// as they are. Any other code shows the failure toast.
    	if(shareArticleResult == 0){
    		Toast.makeText(PublishTxtPageActivity.this,
					"\u53d1\u8868\u6210\u529f", Toast.LENGTH_SHORT).show();
    		et_publish_txt_content.setText("");
    	}else{
    		Toast.makeText(PublishTxtPageActivity.this,
					"\u53d1\u8868\u5931\u8d25", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * The result code is kept in a static field because this method is static and has no activity
     * instance; showShareArticleResult reads it back when the posted event reaches the main thread.
     */
    public static void shareArticleRspAll(IMFollow.IMShareArticleRsp shareArticleRsp) {
		shareArticleResult = shareArticleRsp.getResultCode();
		triggerEvent(UserInfoEvent.SHARE_ARTICLE_RSP_OK);
	}
    
    /**
     * Besides recording the event in the static field, postSticky keeps it on the bus as the
     * latest event of its type.
     */
    public static void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		EventBus.getDefault().postSticky(event);
	}

	@Override
	protected void onDestroy() {
		// Releases the service connection and event subscription, then clears the album list
		// loaded in onCreate.
		imServiceConnector.disconnect(this);
		EventBus.getDefault().unregister(this);
		albumList.clear();
		super.onDestroy();
	}

}
