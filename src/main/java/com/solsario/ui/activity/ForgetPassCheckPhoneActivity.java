/*
 * Lets a user who forgot the password prove ownership of a phone number with an SMS code through
 * SMSSDK before moving on to ResetPasswordActivity. The get-code button validates the number,
 * starts a 60-second countdown that disables the button, and requests a code for country code 86;
 * the submit button sends the typed code. SMSSDK results arrive in an EventHandler callback that
 * repackages them as a Message for the handler field. There, a successful submit opens the reset
 * screen with the phone number, and any failure shows error toasts. onDestroy unregisters the
 * handlers and cancels the timer.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassCheckPhoneActivity extends  Activity{
	private EditText et_phone_number;
	private EditText et_check_code;
	private Button    bt_get_code;
	private TimeCount time;
	private String userPhone;
	private Button send_check_code;
	/**
	 * A Handler created without a Looper is bound to the thread constructing the activity, the
	 * main thread, so its toasts and startActivity run there whichever thread afterEvent is called
	 * on.
	 */
	Handler handler  = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the SMSSDK event type, arg2 the result code and obj the payload,
            // exactly as packed in afterEvent.
            int event = msg.arg1;  
            int result = msg.arg2;      
            Object data = msg.obj; 
            Log.e("event", "event=" + event);  
            if (result == SMSSDK.RESULT_COMPLETE) {    
                //回调完成    
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {    
                    //提交验证码成功,验证通过  
                	Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT).show();
                	Intent intent = new Intent(ForgetPassCheckPhoneActivity.this,ResetPasswordActivity.class);
                	// userPhone was reread from the field when the code was submitted, so the
                	// reset screen gets the number the code was checked against.
                	intent.putExtra("userPhone", userPhone);
                	startActivity(intent);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){    
                    //获取验证码成功
                	Toast.makeText(getApplicationContext(), "开始得到验证码", Toast.LENGTH_SHORT).show();
                }     
            } else {    
            	((Throwable)data).printStackTrace();  
                // Looks up the SDK's network-error string by name; a value of 0 or less means no
                // such resource, so only the generic toasts appear.
                int resId = R.getStringRes(ForgetPassCheckPhoneActivity.this, "smssdk_network_error");    
                Toast.makeText(ForgetPassCheckPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();    
                if (resId > 0) {    
                    Toast.makeText(ForgetPassCheckPhoneActivity.this, resId, Toast.LENGTH_SHORT).show();    
                }    
                Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show(); 
            }    
        }

    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.solsario.R.layout.tt_activity_phone_check);
		// 60000 ms in total with a tick every 1000 ms; each tick shows the whole seconds left,
		// e.g. 45300 ms remaining shows 45秒.
		time  = new TimeCount(60000,1000);
		// 初始化短信
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		et_phone_number = (EditText)findViewById(com.solsario.R.id.et_phone_number);
		et_check_code   = (EditText)findViewById(com.solsario.R.id.et_check_code);
		bt_get_code     = (Button)findViewById(com.solsario.R.id.bt_get_code);
		send_check_code =  (Button) findViewById(com.solsario.R.id.send_check_code);
		// Read before the user can type, so it holds whatever is in the field at creation until
		// the submit click overwrites it.
		userPhone      = et_phone_number.getText().toString();
		 // 注册事件回调
        EventHandler eh=new EventHandler()
        {
            @Override
            public void afterEvent(int event, int result, Object data) {

                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // Only forwards the values, leaving all view work to the handler.
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh);
        bt_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(et_phone_number.getText().toString())){
					// Non-empty input must also pass isPhone; only then does the countdown start
					// and a code get requested, and each path returns so only one toast shows.
					if (!isPhone(et_phone_number.getText().toString())) {
						// 不是电话
						Toast.makeText(ForgetPassCheckPhoneActivity.this, "你输入的电话不正确", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 起始1分钟
						time.start();
						// 获取验证码
						SMSSDK.getVerificationCode("86", et_phone_number.getText().toString());
						return;
					}	
				}
				//提示电话号码不能为空
				Toast.makeText(ForgetPassCheckPhoneActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		});
        //发送验证码
        send_check_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPhone = et_phone_number.getText().toString();
				if(!TextUtils.isEmpty(et_check_code.getText().toString())){
					//提交验证码，其中的code表示验证码，如“1357”
					SMSSDK.submitVerificationCode("86", userPhone, et_check_code.getText().toString());
				}else{
					//提示验证码不能为空
					Toast.makeText(ForgetPassCheckPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//获取验证码倒计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture,long countDownInterval){//millisinFuture倒计时总数，以毫秒计算,countDownInterval表示间隔（以毫秒）
			super(millisInFuture,countDownInterval);
		}
		// 结束的时候调用
		@Override
		public void onFinish(){
			bt_get_code.setText("重新获取");
			bt_get_code.setClickable(true);
		}
		//每隔countDownInterval毫秒调用一次
		@Override
		public void onTick(long millisUntilFinished){
			// Keeps the button disabled on every tick; onFinish re-enables it and changes the
			// label to 重新获取.
			bt_get_code.setClickable(false);
			bt_get_code.setText(millisUntilFinished/1000+"秒");
		}
	}
	//判断电话号码
	private boolean isPhone(String inputText) {
		// The whole input must be 11 digits starting with 1 and a second digit from 3 to 9, so
		// 13812345678 matches while 12812345678 or a 10-digit number does not.
		Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); //1开头 第二位3到9 其后0-9任意数字 共9位
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
	//销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // 销毁回调监听接口
        SMSSDK.unregisterAllEventHandler();
		// Stops pending ticks that would otherwise keep updating bt_get_code after destruction;
		// the preceding call removes every registered SMSSDK handler, not just the one from
		// onCreate.
		time.cancel();
		this.finish();
	}
}
