/*
 * Enrollment form for the activity named by the actId, actName and actPay extras. It prefills name
 * and phone from the login info, checks the phone and name with regexes, and sends an enroll
 * request. The reply reaches getJoinPartyInfoRsp, which stores the count and result code in static
 * fields and posts a sticky event. On the main thread, onEventMainThread then shows a toast or,
 * for a paid activity, opens PayMoneyStyleActivity with the same three extras.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoinTrainPartyActivity extends Activity {
	/**
	 * Created apart from the displayed instance; the response handler writes static fields through
	 * it, which is how results reach the visible screen.
	 */
	private static JoinTrainPartyActivity inst = new JoinTrainPartyActivity();

	public static JoinTrainPartyActivity instance() {
		return inst;
	}

	private IMSocketManager imSocketManager = IMSocketManager.instance();

	/**
	 * A per-instance field, unlike the static result fields below.
	 */
	private UserInfoEvent loginStatus = null;

	private EditText et_user_real_name;
	private EditText et_user_real_phone;
	private EditText et_user_real_job;// 职务
	private EditText et_user_real_work_unit;// 所在单位

	/**
	 * Static so the object that handles the response and the displayed activity read the same
	 * values.
	 */
	private static int joinCount;// 记录报名返回回来的信息
	private static int resultCode;// 结果

	/**
	 * Static and overwritten by each onCreate; read later, when enrollment succeeds.
	 */
	private static String actName;
	private static String actPay;
	/**
	 * Set only on the instance whose onCreate ran, which is the displayed one.
	 */
	private int actId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_join_train_party);
		EventBus.getDefault().register(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		et_user_real_name = (EditText) findViewById(R.id.et_user_real_name);
		et_user_real_phone = (EditText) findViewById(R.id.et_user_real_phone);
		et_user_real_job = (EditText) findViewById(R.id.et_user_real_job);
		et_user_real_work_unit = (EditText) findViewById(R.id.et_user_real_work_unit);

		// actId must be a numeric string, or parseInt throws and onCreate stops here.
		Bundle bundle = this.getIntent().getExtras();

		actId = Integer.parseInt(bundle.getString("actId"));
		actName = bundle.getString("actName");
		actPay = bundle.getString("actPay");

		// Only prefilled; the values sent are read from the fields when the button is clicked.
		final String userName = IMLoginManager.instance().getLoginInfo()
				.getMainName();
		final String userphone = IMLoginManager.instance().getLoginInfo()
				.getPhone();

		et_user_real_name.setText(userName);
		et_user_real_phone.setText(userphone);
	}

	/**
	 * Checks run in order: empty name or phone, then phone format, then name format, and only the
	 * first failure shows a toast.
	 */
	public void onClickJionParty(View v) {
		// Whole seconds since the epoch, truncated to int; 1700000000500 ms becomes 1700000000.
		final int nowTime = (int) (System.currentTimeMillis() / 1000);
		final int userId = IMLoginManager.instance().getLoginId();

		final String userName = et_user_real_name.getText().toString();
		final String userPhone = et_user_real_phone.getText().toString();
		final String userJob = et_user_real_job.getText().toString();
		final String userWork = et_user_real_work_unit.getText().toString();

		if (userName.equals("") || userPhone.equals("")) {
			Toast.makeText(JoinTrainPartyActivity.this, "姓名或者电话不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!isPhone(userPhone)) {
				Toast.makeText(JoinTrainPartyActivity.this, "手机号输入不正确",
						Toast.LENGTH_SHORT).show();
			} else if (!isUserName(userName)) {
				Toast.makeText(JoinTrainPartyActivity.this, "姓名输入不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				// Job and work unit are optional and are sent as they are, even when empty.
				IMBaseDefine.ActivityEnrollInfo activityEnrollInfo = IMBaseDefine.ActivityEnrollInfo
						.newBuilder().setActId(actId).setUserId(userId)
						.setUserName(userName).setPhone(userPhone)
						.setWorkUnit(userWork).setJob(userJob)
						.setEnrollDateTime(nowTime).build();
				IMBuddy.IMActivityEnrollReq imActivityEnrollReq = IMBuddy.IMActivityEnrollReq
						.newBuilder().setActId(actId).setUserId(userId)
						.setCmdtype(0).addEnrollList(activityEnrollInfo)
						.build();

				// service id 2, command id 550 (activity enroll request)
				imSocketManager
						.sendRequest(
								imActivityEnrollReq,
								2,
								550);

			}
		}

	}

	public void onEventMainThread(UserInfoEvent event) {
		System.out.println("find进入了userinfoEvent方法=" + event);
		switch (event) {
		case JOIN_PARTY_INFO_OK:
			JoinPartyInfoSuccess();
			break;

		}
	}

	private void JoinPartyInfoSuccess() {
		// A resultCode of 0 means failure and 1 means success; any other value shows nothing.
		if (resultCode == 0) {// 报名失败
			Toast.makeText(JoinTrainPartyActivity.this,
					"报名失败,已有" + joinCount + "报名", Toast.LENGTH_SHORT).show();
		} else if (resultCode == 1) {// 报名成功

			// Only the exact string "0" is free; any other text, "0.00" included, opens the
			// payment screen.
			if (actPay.equals("0")) {// 判断是否有偿
				Toast.makeText(JoinTrainPartyActivity.this,
						"报名成功,已有" + joinCount + "报名", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(JoinTrainPartyActivity.this,
						PayMoneyStyleActivity.class);
				intent.putExtra("actId", String.valueOf(actId));
				intent.putExtra("actName", actName);
				intent.putExtra("actPay", actPay);
				startActivity(intent);
				
			}

		}
	}

	public void getJoinPartyInfoRsp(IMBuddy.IMActivityEnrollRsp imActivityEnrollRsp) {
		System.out.println("报名返回数据");
		joinCount = imActivityEnrollRsp.getEnrollCount();
		resultCode = imActivityEnrollRsp.getResultCode();
		System.out.println("报名返回的结果集=" + imActivityEnrollRsp.getResultCode()
				+ "\n报名的人数=" + imActivityEnrollRsp.getEnrollCount());
		// The event is posted after joinCount and resultCode are set, so the toast sees the new
		// values.
		triggerEvent(UserInfoEvent.JOIN_PARTY_INFO_OK);
	}

	private boolean isPhone(String inputText) {
		// 11 digits starting with 1, second digit 3 to 9. 13812345678 and 14712345678 pass;
		// 12812345678 and 10-digit numbers fail.
		Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	/**
	 * The name must be 2 to 5 ideographs in U+4E00 to U+9FA5, optionally followed by groups of a
	 * middle dot and 2 to 5 more; a single ideograph or any Latin letter fails.
	 */
	private boolean isUserName(String inputText) {
		Pattern p = Pattern
				.compile("[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * An instance method, unlike the static one in the withdrawal screen, so loginStatus is
	 * recorded on whichever object calls it.
	 */
	public void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		EventBus.getDefault().postSticky(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		this.finish();
	}

}
