/*
 * Offers five buttons that each ask the server for one questionnaire, then open the question
 * screen once the answer arrives. A click sends an IMTestQuestionReq with the logged-in user id
 * and a test type from 1 to 5, but only if the IM service is bound and the login is not kicked
 * out. getTestQuestionInfo turns the response into TestQuestionEntity objects in the static
 * testEntityList, records the type and posts a sticky UserInfoEvent. onEventMainThread receives it
 * on the main thread and starts UserTestQuestionActivity. Because the list is public and static,
 * other code can read it without a reference to this activity.
 */
package com.solsario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solsario.DB.entity.TestQuestionEntity;
import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.base.TTBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserTestActivity extends TTBaseFragmentActivity {

	private Button userMBTITest;
	private Button userHollandTest;
	private Button userPDPTest;
	private Button userNineTest;
	private Button userColorTest;

	/**
	 * Replaced as a whole by each response rather than appended to; it stays null until the first
	 * response is handled.
	 */
	public static List<TestQuestionEntity> testEntityList;
	/**
	 * Written by getTestQuestionInfo and read when the event arrives; being static, it holds the
	 * type of the latest response.
	 */
	private static int testQuestionType;

	private IMSocketManager imSocketManager = IMSocketManager.instance();
	private IMService imService;
	private UserInfoEvent loginStatus = UserInfoEvent.NONE;
	/**
	 * imService stays null until onIMServiceConnected runs, which is why every click handler
	 * checks it before sending.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			imService = imServiceConnector.getIMService();
			if (imService == null) {
				return;
			}
		}

		public void onServiceDisconnected() {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	};

	/**
	 * Created once when the class loads; instance() hands out this one static object.
	 */
	private static UserTestActivity inst = new UserTestActivity();

	public static UserTestActivity instance() {
		return inst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_test);
		// Registration is what lets onEventMainThread receive the UserInfoEvent posted by
		// triggerEvent.
		imServiceConnector.connect(this);
		EventBus.getDefault().register(this);
		userMBTITest = (Button) findViewById(R.id.userMBTITest);
		userHollandTest = (Button) findViewById(R.id.userHollandTest);
		userPDPTest = (Button) findViewById(R.id.userPDPTest);
		userNineTest = (Button) findViewById(R.id.userNineTest);
		userColorTest = (Button) findViewById(R.id.userColorTest);

		userMBTITest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a bound service, no request is sent and a failure toast appears instead;
				// a kicked-out login also stops the send, with its own toast.
				if (imService != null) {
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(UserTestActivity.this, R.string.pc_kick_out_toast,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The service and command ids go to the socket manager as-is; all five buttons
					// use the same pair and differ only in the value given to setTestType.
					int serviceId = 2;
					int commandId = 552;

					// This button sends test type 1; the following buttons send 2, 3, 4 and 5 in
					// the order they are set up.
					IMBuddy.IMTestQuestionReq imTestQuestionReq = 
							IMBuddy.IMTestQuestionReq.newBuilder().setUserId(IMLoginManager.instance().getLoginId()).setTestType(1).build();
					// Nothing here waits for the reply, which reaches this screen only through
					// getTestQuestionInfo.
					imSocketManager.sendRequest(imTestQuestionReq, serviceId, commandId);
				} else {
					Toast.makeText(UserTestActivity.this, R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
				}
			}

		});
		userHollandTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imService != null) {
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(UserTestActivity.this, R.string.pc_kick_out_toast,
								Toast.LENGTH_SHORT).show();
						return;
					}
					int serviceId = 2;
					int commandId = 552;

					IMBuddy.IMTestQuestionReq imTestQuestionReq = 
							IMBuddy.IMTestQuestionReq.newBuilder().setUserId(IMLoginManager.instance().getLoginId()).setTestType(2).build();
					imSocketManager.sendRequest(imTestQuestionReq, serviceId, commandId);
				} else {
					Toast.makeText(UserTestActivity.this, R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
				}
			}
		});
		userPDPTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imService != null) {
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(UserTestActivity.this, R.string.pc_kick_out_toast,
								Toast.LENGTH_SHORT).show();
						return;
					}
					int serviceId = 2;
					int commandId = 552;

					IMBuddy.IMTestQuestionReq imTestQuestionReq = 
							IMBuddy.IMTestQuestionReq.newBuilder().setUserId(IMLoginManager.instance().getLoginId()).setTestType(3).build();
					imSocketManager.sendRequest(imTestQuestionReq, serviceId, commandId);
				} else {
					Toast.makeText(UserTestActivity.this, R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
				}
			}
		});
		userNineTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imService != null) {
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(UserTestActivity.this, R.string.pc_kick_out_toast,
								Toast.LENGTH_SHORT).show();
						return;
					}
					int serviceId = 2;
					int commandId = 552;

					IMBuddy.IMTestQuestionReq imTestQuestionReq = 
							IMBuddy.IMTestQuestionReq.newBuilder().setUserId(IMLoginManager.instance().getLoginId()).setTestType(4).build();
					imSocketManager.sendRequest(imTestQuestionReq, serviceId, commandId);
				} else {
					Toast.makeText(UserTestActivity.this, R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
				}
			}
		});
		userColorTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imService != null) {
					if (imService.getLoginManager().isKickout()) {
						Toast.makeText(UserTestActivity.this, R.string.pc_kick_out_toast,
								Toast.LENGTH_SHORT).show();
						return;
					}
					int serviceId = 2;
					int commandId = 552;

					IMBuddy.IMTestQuestionReq imTestQuestionReq = 
							IMBuddy.IMTestQuestionReq.newBuilder().setUserId(IMLoginManager.instance().getLoginId()).setTestType(5).build();
					imSocketManager.sendRequest(imTestQuestionReq, serviceId, commandId);
				} else {
					Toast.makeText(UserTestActivity.this, R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Copies each question's fields into a new entity, keeping the response's order, with the
	 * selected option reset to 0. An empty question list still produces an empty testEntityList
	 * and still fires the event, so UserTestQuestionActivity is started anyway.
	 */
	public void getTestQuestionInfo(IMBuddy.IMTestQuestionRsp  imTestQuestionRsp) {
		testQuestionType = imTestQuestionRsp.getTestType();
		List<IMBaseDefine.TestQuestionInfo> testList = imTestQuestionRsp.getQuestionListList();
		testEntityList = new ArrayList<TestQuestionEntity>();
		for (IMBaseDefine.TestQuestionInfo testInfo : testList) {
			int optionType = testInfo.getOptionType();
			int questionId = testInfo.getQuestionId();
			String testMain = testInfo.getQuestionMain();
			int testOptionCount = testInfo.getOptionCount();
			String testOption1 = testInfo.getOption1();
			String testOption2 = testInfo.getOption2();
			String testOption3 = testInfo.getOption3();
			String testOption4 = testInfo.getOption4();
			String testOption5 = testInfo.getOption5();
			TestQuestionEntity entity = new TestQuestionEntity();
			entity.setTestType(optionType);
			entity.setQuestionId(questionId);
			entity.setQuestionMain(testMain);
			entity.setOptionCount(testOptionCount);
			entity.setOption1(testOption1);
			entity.setOption2(testOption2);
			entity.setOption3(testOption3);
			entity.setOption4(testOption4);
			entity.setOption5(testOption5);
			entity.setOptionSelect(0);
			testEntityList.add(entity);
		}
		// Posting an event instead of calling testQuestionInfoOk directly means the activity start
		// runs in onEventMainThread on the main thread, whatever thread this method runs on.
		triggerEvent(UserInfoEvent.TEST_QUESTION_INFO_RSP_OK);
	}

	/**
	 * The recorded test type travels as the testType extra, while the questions themselves stay in
	 * the static list rather than in the intent.
	 */
	private void testQuestionInfoOk(){
		System.out.println("请求测试返回有结果了");
		Intent intent = new Intent(UserTestActivity.this,UserTestQuestionActivity.class);
		intent.putExtra("testType", testQuestionType);
		startActivity(intent);
	}

	/**
	 * postSticky also keeps this event in EventBus as the latest sticky UserInfoEvent after
	 * delivery; loginStatus keeps a local copy of it.
	 */
	public void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		EventBus.getDefault().postSticky(event); // 发送一个 sticky Event
	}

	/**
	 * EventBus finds this method by its name and calls it on the main thread for each posted
	 * UserInfoEvent. Only TEST_QUESTION_INFO_RSP_OK triggers an action; every other value is
	 * ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event) {
		case TEST_QUESTION_INFO_RSP_OK:
			testQuestionInfoOk();
			break;
		default:
			break;
		}

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		finish();
		// Disconnecting the service and unregistering from EventBus stop further events from
		// reaching this destroyed activity.
		imServiceConnector.disconnect(this);
		EventBus.getDefault().unregister(this);//注销
		super.onDestroy();
	}

}
