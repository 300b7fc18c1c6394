/*
 * Shows a personality-test question list and sends the answers to the server once every question
 * has an option chosen. onCreate takes the test type from the intent and the questions from
 * UserTestActivity's static list, and wires the submit button. Submitting either warns about
 * unanswered questions or sends an IMTestAnswerReq through IMSocketManager. getTestAnswerRsp
 * stores the result in static fields and posts TEST_ANSWER_INFO_RSP_OK on EventBus, and
 * onEventMainThread then shows the result dialog.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.DB.entity.TestQuestionEntity;
import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.adapter.TestQuestionAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserTestQuestionActivity extends Activity {
	/**
	 * Values from getTestAnswerRsp are kept in static fields, so what is set through this
	 * instance is also read by the activity that is on screen.
	 */
	private static UserTestQuestionActivity inst = new UserTestQuestionActivity();
	private ListView lv_test_question;
	private Button bt_submit_result;
	private static List<TestQuestionEntity> testQuestionList;
	/**
	 * Holds the last event passed to triggerEvent and starts as NONE; the shown code only writes
	 * it.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
	/**
	 * Set from the intent and sent in the request; testType below comes from the response and only
	 * labels the result dialog.
	 */
	private static int testQuestionType;
	private TextView tv_test_question_type;
	private static int testType;
	private static String testResultType;
	private static String testResultDes;

	public static UserTestQuestionActivity instance() {
		return inst;
	}

	private IMSocketManager imSocketManager = IMSocketManager.instance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_user_mbti_test);
		// Registers for onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		tv_test_question_type = (TextView) findViewById(R.id.tv_test_question_type);
		lv_test_question = (ListView) findViewById(R.id.lv_test_question);
		bt_submit_result = (Button) findViewById(R.id.bt_submit_result);
		// The extras must be present, or this throws. Values 1 to 5 pick a heading, and any other
		// value leaves the label as the layout set it.
		testQuestionType = getIntent().getExtras().getInt("testType");
		if (testQuestionType == 1) {
			tv_test_question_type.setText("MBTI测试");
		} else if (testQuestionType == 2) {
			tv_test_question_type.setText("霍兰德测试");
		} else if (testQuestionType == 3) {
			tv_test_question_type.setText("PDP性格测试");
		} else if (testQuestionType == 4) {
			tv_test_question_type.setText("九型人格测试");
		} else if (testQuestionType == 5) {
			tv_test_question_type.setText("色彩性格测试");
		}
		// When this static list is null, no adapter or click listener is set, so the submit button
		// does nothing.
		testQuestionList = UserTestActivity.testEntityList;
		if (testQuestionList != null) {
			lv_test_question.setAdapter(new TestQuestionAdapter(this,
					testQuestionList));
			bt_submit_result.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Choices are read from the adapter's static list, where the selections are
					// kept on each entity, not from testQuestionList.
					List<TestQuestionEntity> list = TestQuestionAdapter.list;
					List<IMBaseDefine.TestAnswerInfo> infoList = new ArrayList<IMBaseDefine.TestAnswerInfo>();
					List<String> strList = new ArrayList<String>();
					for (TestQuestionEntity test : list) {
						int questionId = test.getQuestionId();
						int selectId = test.getOptionSelect();
						IMBaseDefine.TestAnswerInfo info = IMBaseDefine.TestAnswerInfo
								.newBuilder().setOptionAnswer(selectId)
								.setQuestionId(questionId).build();
						// An option of 0 counts as unanswered. The answer is still built and
						// added, but nothing is sent while any question is unanswered.
						if (selectId == 0) {
							strList.add(String.valueOf(test.getQuestionId()));
						}
						infoList.add(info);
					}
					// With questions 3 and 7 unanswered, the message lists "3,7".
					if (strList.size() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(
										UserTestQuestionActivity.this,
										android.R.style.Theme_Holo_Light_Dialog));
						builder.setIcon(R.drawable.warning);
						builder.setTitle("温馨提示！");
						builder.setMessage("请继续答题！你还有\n"+ listToString(strList)+ "未选择，请检查！！！");
						builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int which) {
												
												// Scrolls to position id minus 1, so question 3
												// lands on row 2; this lines up only when ids run
												// from 1 in list order.
												lv_test_question.setSelection(Integer.parseInt(strList.get(0))-1);
												dialog.dismiss();
											}
										});
						builder.show();
					} else {
						
						System.out.println("答卷题数=" + infoList.size());
						int userId = IMLoginManager.instance().getLoginId();
						IMBuddy.IMTestAnswerReq answerReq = IMBuddy.IMTestAnswerReq
								.newBuilder().setUserId(userId)
								.setTestType(testQuestionType)
								.setAnswerCount(testQuestionList.size())
								.addAllAnswerList(infoList).build();
						int sid = 2;
						int cid = 560;
						// Nothing here waits for a reply; the result dialog appears only after
						// getTestAnswerRsp posts TEST_ANSWER_INFO_RSP_OK.
						imSocketManager.sendRequest(answerReq, sid, cid);
					}
				}
			});
		}
	}

	/**
	 * Runs on the main thread, so it can build the dialog; every other event is ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		System.out.println("查看动态中的near进入了userinfoEvent方法=" + event);
		switch (event) {
		case TEST_ANSWER_INFO_RSP_OK:
			showTestResult();
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * [Summary] 测试结果
	 * 
	 */
	private void showTestResult() {
		String testQuestionTypes = "";
		// Any type outside 1 to 5 leaves the name empty in the dialog.
		switch (testType) {
		case 1:
			testQuestionTypes = "MBTI测试";
			break;
		case 2:
			testQuestionTypes = "霍兰德测试";
			break;
		case 3:
			testQuestionTypes = "pdp性格测试";
			break;
		case 4:
			testQuestionTypes = "九型人格测试";
			break;
		case 5:
			testQuestionTypes = "色彩性格测试";
			break;

		default:
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(
						UserTestQuestionActivity.this,
						android.R.style.Theme_Holo_Light_Dialog));
		builder.setIcon(R.drawable.warning);
		builder.setTitle("测试结果提示！");
		// Reads the static fields that getTestAnswerRsp filled.
		builder.setMessage("测试类型："+testQuestionTypes+"\n测试结果类型："+testResultType+"\n测试结果："+testResultDes);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	/**
	 * The fields are set before the event is posted, so the handler reads the new result rather
	 * than the previous one.
	 */
	public void getTestAnswerRsp(IMBuddy.IMTestAnswerRsp imTestAnswerRsp) {
		testType = imTestAnswerRsp.getTestType();
		testResultType = imTestAnswerRsp.getResultType();
		testResultDes = imTestAnswerRsp.getResultDescription();		
		triggerEvent(UserInfoEvent.TEST_ANSWER_INFO_RSP_OK);
	}
	public static void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		// postSticky delivers to current subscribers and also keeps the event as the bus's latest
		// of its type.
		EventBus.getDefault().postSticky(event);
	}
	public void onBack(View v){
		finish();
	}
	/**
	 * Returns null for null, an empty string for an empty list, and "3,7" for ["3","7"].
	 */
	public static String listToString(List<String> stringList) {
		if (stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// Stays false only for the first element, so no comma comes before it.
		boolean flag = false;
		for (String string : stringList) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(string);
		}
		return result.toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering to this finished
		// activity.
		EventBus.getDefault().unregister(this);
		finish();
	}
}
