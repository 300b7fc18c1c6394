/*
 * Lets the user report another user: the reported user's id comes from the launching intent, a
 * category is picked from a spinner and a description is typed, and onReportUser builds an IMBuddy
 * report request and sends it through the socket manager. The reply enters through
 * getReportBadUserRsp, which stores its result code in a static field and posts a sticky
 * UserInfoEvent. onEventMainThread then shows a dialog chosen by that code. The IM service
 * reference is set only after the connector reports a connection, and until then onReportUser
 * shows a failure toast.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

public class ReportUserActivity extends Activity {
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	private Spinner sp_report_type;
	private EditText et_report_description;
	private String reportType;
	private String reportDescription;
	/**
	 * Spinner entries by position. Index 0 is the placeholder that onReportUser turns into an
	 * empty report type.
	 */
	private static final String[] SReport = {"请选择", "垃圾信息", "骚扰辱骂", "色情淫秽", "反动政治",
			"暴力暴恐","欺诈骗钱","其它"};
	/**
	 * Static, so the value is shared by every instance of the class and is overwritten each time
	 * onCreate runs.
	 */
	private static int badUserId;
	private ArrayAdapter<String> reportAdapter;
	private IMService imService;
	/**
	 * Result code of the most recent reply. Only 0 and 1 produce a dialog; any other value shows
	 * nothing.
	 */
	private static int resultCode = 0;
	/**
	 * Holds the last event passed to triggerEvent.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
	private static ReportUserActivity inst = new ReportUserActivity();
	public static ReportUserActivity instance() {
		return inst;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_report_user);
		imServiceConnector.connect(this);
		EventBus.getDefault().register(this); // 注册消息服务
		sp_report_type = (Spinner) findViewById(R.id.sp_report_type);
		et_report_description = (EditText) findViewById(R.id.et_report_description);
		// The launching intent must carry extras; if the key is absent, getInt returns 0.
		badUserId = getIntent().getExtras().getInt("currentUserId");
		sp_report_type.setPrompt("请选择行业");
		reportAdapter = new ArrayAdapter<String>(ReportUserActivity.this, android.R.layout.simple_spinner_item, SReport);
		reportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_report_type.setAdapter(reportAdapter);
		sp_report_type.setOnItemSelectedListener(new ReportTypeSelectedListener());
		sp_report_type.setVisibility(View.VISIBLE);

	}
	
	class ReportTypeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// The adapter is built from SReport itself, so the spinner position indexes the array
			// directly.
			reportType = SReport[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	public void onReportUser(View v) {
		if (imService != null) {
			// When the login manager reports a kickout, only a toast is shown and no request is
			// sent.
			if (imService.getLoginManager().isKickout()) {
				Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "举报", Toast.LENGTH_SHORT).show();
				reportDescription = et_report_description.getText().toString();
				// Choosing the placeholder (index 0) sends an empty type instead of its label.
				if (reportType.equals("请选择")) {
					reportType = "";
				}
				int loginId = imService.getLoginManager().getLoginId();
				IMBuddy.IMReportBadUserReq imReportBadUserReq = IMBuddy.IMReportBadUserReq.newBuilder()
						.setMyUserId(loginId)
						.setBadUserId(badUserId)
						.setBadType(reportType)
						.setBadDescription(reportDescription)
						.build();
				int sid = 2;
				int cid = 580;
				// sid and cid are passed unchanged with the request. The result arrives later
				// through getReportBadUserRsp, not here.
				imSocketManager.sendRequest(imReportBadUserReq, sid, cid);
			}  
		} else {
			Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Every event other than REPORT_USER_RSP_OK is ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event) {
		case REPORT_USER_RSP_OK:
			getReportUserOk();
			break;
		default:
			break;
		}
	}
	private void getReportUserOk() {
		// Code 0 shows a dialog that only dismisses itself. Code 1 shows one whose button also
		// finishes the activity.
		if (resultCode == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示");
			builder.setMessage("举报该用户失败");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} else if (resultCode == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示");
			builder.setMessage("举报该用户成功");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReportUserActivity.this.finish();
					dialog.cancel();
				}
			});
			builder.show();
		}
	}
	/**
	 * Stores resultCode before posting the event, so getReportUserOk reads this reply's value
	 * when the event is handled on the main thread.
	 */
	public void getReportBadUserRsp(IMBuddy.IMReportBadUserRsp imReportBadUserRsp) {
		resultCode = imReportBadUserRsp.getResultCode();
		triggerEvent(UserInfoEvent.REPORT_USER_RSP_OK);
	}
	public static void triggerEvent(UserInfoEvent event) {
		// Posting as sticky makes EventBus keep this event as the latest of its type for later
		// sticky subscribers.
		loginStatus = event;
		EventBus.getDefault().postSticky(event);
	}
	public void onBack(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Unregistering here stops EventBus from calling onEventMainThread on an activity being
		// destroyed.
		EventBus.getDefault().unregister(this);
		imServiceConnector.disconnect(this);
		this.finish();
		super.onDestroy();
	}
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			// If the connector yields no service, imService stays null and reports keep failing
			// with the toast.
			imService = imServiceConnector.getIMService();
			if (imService == null)
				return;
		}
		@Override
		public void onServiceDisconnected() {
			// Inside the anonymous connector, this refers to the connector object, not the
			// activity.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	};
}
