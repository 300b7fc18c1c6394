/*
 * Collects a withdrawal account, entered twice, and an amount, checks them against the balance
 * passed in the intent, and sends a cash-withdrawal request through the socket manager. The reply
 * goes to getGetMoneyRsp, which stores the result code in a static field and posts a sticky event
 * on the default EventBus. The registered screen receives that event on the main thread and shows
 * a success or failure dialog, and either dialog closes the screen. Because status is static, the
 * handler and the visible screen share it even when they are different objects.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

public class GetMoneyContactActivity extends Activity {
	private IMSocketManager imSocketManager = IMSocketManager.instance();
	
	/**
	 * Created when the class loads, apart from the instance Android creates and shows, so only
	 * static state written through it reaches the visible screen.
	 */
	private static GetMoneyContactActivity inst=new GetMoneyContactActivity();
	public static GetMoneyContactActivity instance(){
		return inst;
	}
	
	/**
	 * Static, so triggerEvent can write it without an instance.
	 */
	private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
	/**
	 * Result code of the latest withdrawal reply: 1 counts as success in showGetMoneyResult, and
	 * any other value, including this initial 0, is shown as failure.
	 */
	private static int status = 0;
	
	private EditText et_account_edit;
	private EditText et_repeat_account;
	private EditText et_money_number;
	private Button bt_submit_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_get_money_contact);
		// Registers before the form can be used so that onEventMainThread gets the reply event;
		// onDestroy undoes this.
		EventBus.getDefault().register(this);
		
		et_account_edit = (EditText)findViewById(R.id.et_account_edit);
		et_repeat_account = (EditText)findViewById(R.id.et_repeat_account);
		et_money_number = (EditText)findViewById(R.id.et_money_number);
		bt_submit_money = (Button)findViewById(R.id.bt_submit_money);

		// The extras must hold payType as an int and payMoney as a string Double.valueOf can
		// parse; payMoney is the balance that caps the amount, and a missing bundle or unparseable
		// payMoney throws here.
		Bundle bundle = this.getIntent().getExtras();
		final int payType = bundle.getInt("payType");
		final double payMoney = Double.valueOf(bundle.getString("payMoney"));
		
		bt_submit_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String account = et_account_edit.getText().toString();
				String repeatAccount = et_repeat_account.getText().toString();
				
				// Only exactly empty text counts as missing, so a single space passes this check.
				if(account.equals("") || repeatAccount.equals("") || et_money_number.getText().toString().equals("")){
					Toast.makeText(GetMoneyContactActivity.this,"账号或金额不能为空", Toast.LENGTH_SHORT).show();
				}else if(!account.equals(repeatAccount)){
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GetMoneyContactActivity.this, android.R.style.Theme_Holo_Light_Dialog));
					
					builder.setIcon(R.drawable.warning);
					builder.setTitle("温馨提示！");
					builder.setMessage("你输入的两次账号不一样，请认真核对");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
					
				}else{
					
					double moneyCount;
					// The amount is parsed only after both account checks pass, and a parse
					// failure leaves the button enabled.
					try {
						moneyCount = Double.valueOf(et_money_number.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(GetMoneyContactActivity.this,"金额格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// With payMoney 50.0, an amount of 50 is sent and 50.01 shows the
					// insufficient-balance dialog; an amount equal to the balance is allowed.
					if(moneyCount > payMoney){
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GetMoneyContactActivity.this, android.R.style.Theme_Holo_Light_Dialog));
						
						builder.setIcon(R.drawable.warning);
						builder.setTitle("温馨提示！");
						builder.setMessage("余额不足，请确认");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}else{
						int userId = IMLoginManager.instance().getLoginId();
						
						IMBuddy.IMGetCashWayReq getCashReq = IMBuddy.IMGetCashWayReq.newBuilder()
								.setUserId(userId)
								.setPayType(payType)
								.setPayAccount(account)
								.setPayMoney(moneyCount)
								.build();
						// service id 2, command id 594 (withdrawal request)
						imSocketManager.sendRequest(getCashReq, 2, 594);
						// One request per form: the answer's dialog closes it.
						bt_submit_money.setEnabled(false);
						
					}
				}
				
			}
		});
	}
	
	/**
	 * This runs on whatever object instance() returns. The event is posted after status is
	 * assigned, so the dialog shows the new code.
	 */
	public void getGetMoneyRsp(IMBuddy.IMGetCashWayRsp imGetCashRsp){
		status = imGetCashRsp.getResultCode();
		triggerEvent(UserInfoEvent.GET_MONEY_RSP_OK);
	}
	
	/**
	 * EventBus calls this on the main thread for each UserInfoEvent; only GET_MONEY_RSP_OK is
	 * acted on, and other values are ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event) {
		case GET_MONEY_RSP_OK:
			showGetMoneyResult();
			break;
		}
	}

	/**
	 * Either dialog's button finishes the activity before cancelling the dialog, so the screen
	 * closes whatever the result.
	 */
	private void showGetMoneyResult(){
		System.out.println("提现的处理已经返回结果。");
		if(status == 1){//成功
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GetMoneyContactActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示！");
			builder.setMessage("提现成功,请耐心等待");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetMoneyContactActivity.this.finish();
					dialog.cancel();
				}
			});
			builder.show();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GetMoneyContactActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			
			builder.setIcon(R.drawable.warning);
			builder.setTitle("温馨提示！");
			builder.setMessage("提现失败,请稍后再试");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetMoneyContactActivity.this.finish();
					dialog.cancel();
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Static so the response handler can post without a displayed instance; the event is posted
	 * sticky, so the default EventBus keeps holding it after delivery.
	 */
	public static void triggerEvent(UserInfoEvent event) {
		loginStatus = event;
		EventBus.getDefault().postSticky(event);
	}
	
	public void onBack(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further events from reaching a screen that is
		// being destroyed.
		EventBus.getDefault().unregister(this);
		this.finish();
		super.onDestroy();
	}

}
