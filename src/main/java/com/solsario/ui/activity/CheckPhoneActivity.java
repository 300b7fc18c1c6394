/*
 * Verifies a phone number by SMS code and then reports it to the message server. The get-code
 * button checks the number, starts a 60 s countdown and asks SMSSDK to send a code. The submit
 * button sends the typed code back to SMSSDK. SDK results reach handler, and a successful check
 * fetches the message server address over HTTP, parses the JSON and starts a SocketThread.
 * onMsgServerConnected posts REGISTER_SUCCESS, which makes onEventMainThread send
 * IMVerifyPhoneReq; onRepVerifyPhone stores the returned status and posts CHECK_PHONE_SUCCESS,
 * which shows a result dialog. The socket thread, listener queue and status are static, so they
 * are shared by every instance.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.google.protobuf.GeneratedMessageLite;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.imservice.callback.ListenerQueue;
import com.solsario.imservice.callback.Packetlistener;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.network.CheckUserPhoneMsgServerHandler;
import com.solsario.imservice.network.SocketThread;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.protobuf.base.Header;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *	验证码操作
 *	1：从注册页面跳转过来，phone的数据直接从注册界面传递过来
 *	  发送验证码之后，参数为：phone、userId、verifyStatus(验证码类型)
 *	2：从登陆界面跳过来，phone由用户输入
 *	  发送验证码之后，参数为：phone、userId、verifyStatus(验证码类型)
 */
public class CheckPhoneActivity extends Activity{

	private LinearLayout get_code_part;//获取验证码
	private LinearLayout check_code_part;//核对验证码
	private EditText et_phone_number;//手机号
	private EditText et_check_code;//验证码
	private Button bt_get_code;//获取验证码
	private Button send_check_code;//发送验证码
	/**
	 * In the login flow this comes from the intent; in the register flow it is read from
	 * RegisterActivity.status when the code is submitted.
	 */
	private int userId;//用户的id
	private String userPhone;//用户的手机号         来源于注册页面/登陆界面
	
	/**
	 * One client is reused for the address request in reqMsgServerAddrs.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set by connectMsgServer to the address it last connected to.
	 */
	private MsgServerAddrsEntity currentMsgAddress = null;  //服务地址 MsgServerAddrsEntity
	/**
	 * Static, so sendRequest (also static) writes through whichever connection connectMsgServer
	 * last opened; it is null until then and after disconnectMsgServer.
	 */
	private static SocketThread msgServerThread;//服务器连接线程
	private static ListenerQueue listenerQueue = ListenerQueue.instance();
	private static CheckPhoneActivity inst = new CheckPhoneActivity();
	/**
	 * The last event passed to triggerEvent.
	 */
	private LoginEvent loginStatus = LoginEvent.NONE;
	/**
	 * Static: written by onRepVerifyPhone and read by registerCheckPhone, so both see the same
	 * value whichever instance receives the reply.
	 */
	private static int checkStatus;
	public static CheckPhoneActivity instance() {
		return inst;
	}
	
	//获取验证码的计时器
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.solsario.R.layout.tt_activity_phone_check);
		//定义一分钟倒计时
		time = new TimeCount(60000, 1000);
		//初始化sdk
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET"); 
		// Registered here and unregistered in onDestroy, so onEventMainThread only receives
		// LoginEvents while the screen exists.
		EventBus.getDefault().register(this);
		// Must run before the fields are read below; otherwise et_phone_number is still null.
		find();
		// 得到注册界面的用户输入的手机号
		Bundle bundle = getIntent().getExtras();
		//从注册界面弹转过来
		if(bundle.getString("key").equals("register")){
			userPhone = bundle.getString("phone");
			et_phone_number.setText(userPhone);
		}
		//从登陆界面跳过来
		if(bundle.getString("key").equals("login")){
			et_phone_number.setText("");		
			// In this flow the number field starts empty and the user types it.
			userId = bundle.getInt("userId");
			System.out.println("判断中login过来的userId"+userId);
		}
		// For the login flow this is empty here; it is read again from the field at submit time.
		userPhone = et_phone_number.getText().toString();
		//初始化handler
		EventHandler eh=new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {			
				// Copies the SDK result into a Message so that handler, not the SDK callback,
				// shows the toasts and starts the follow-up request.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}			
		};
		//注册回调接口，结果交给handler处理
		SMSSDK.registerEventHandler(eh); 
		
		//获取验证码
		bt_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取输入框的telphone,判断输入框是否为空或者非法电话
				if(!TextUtils.isEmpty((et_phone_number.getText().toString()))){
					// Format is checked with isPhone only after the empty case has been ruled out.
					if(!isPhone(et_phone_number.getText().toString())){
						Toast.makeText(CheckPhoneActivity.this, "你输入的电话不正确", Toast.LENGTH_SHORT).show();
					}else{
						// The countdown starts before the request, so the button is disabled for
						// 60 s even if sending fails.
						time.start();
						// The zone "86" is always passed along with the typed number.
						SMSSDK.getVerificationCode("86", et_phone_number.getText().toString());
					}
				}else{
					Toast.makeText(CheckPhoneActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//发送验证码，提交
		send_check_code.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//得到用户id
				if(getIntent().getExtras().getString("key").equals("register")){
					// Read at submit time rather than in onCreate, so the value RegisterActivity
					// holds at this moment is used.
					userId = RegisterActivity.status;
					System.out.println("判断中注册信息返回的 userId="+userId);
				}
				// Re-read so that the number sent to SMSSDK, and later to the server in
				// registerUser, is what the field holds now.
				userPhone = et_phone_number.getText().toString();
				if(!TextUtils.isEmpty(et_check_code.getText().toString())){
					// The result comes back to handler as EVENT_SUBMIT_VERIFICATION_CODE.
					SMSSDK.submitVerificationCode("86", userPhone, et_check_code.getText().toString());		
				}else{
					Toast.makeText(CheckPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 消息服务器连接成功后，发送手机号校验请求
	 */
	public void registerUser() {
		System.out.println("phone="+userPhone);
		System.out.println("userId="+userId);
		// These fixed ids go into the packet header built by sendRequest.
		int cid = 272;
		int sid = 1;				
	    IMLogin.IMVerifyPhoneReq  verifyInfo = IMLogin.IMVerifyPhoneReq.newBuilder()
	    		.setUserId(userId)
	    		.setVerifyStatus(1)
	    		.setPhone(userPhone)
	    		.build();
	    System.out.println("发送数据");
	    // No listener is given, so a failed send only removes the queue entry and nothing is
	    // notified.
	    sendRequest(verifyInfo, sid, cid,null);
	}
	
	/**
	 * 通过消息服务器线程发送请求
	 */
	public  static void sendRequest(GeneratedMessageLite requset,int sid,int cid,Packetlistener packetlistener){
	
		// Starts at 0 so that the catch can still pop an entry if the header fails before a
		// sequence number is read.
		int seqNo = 0;
		try{
			//首先获取Header
			Header header = new DefaultHeader(sid, cid);
			//设置包长度：16字节包头加包体
			int bodySize = requset.getSerializedSize();
			// Length counts the 16-byte header plus the body, e.g. a 20-byte body gives 36.
			header.setLength(bodySize + 16);
			//获取数据包的序列号
			seqNo = header.getSeqnum();
			//监听器
			listenerQueue.push(seqNo, packetlistener);
			//将头和内容写入流
			msgServerThread.sendRequest(requset, header);
		}catch(Exception e){
			if(packetlistener!=null){
				packetlistener.onFaild();
			}
			listenerQueue.pop(seqNo);
		}
	}
	
   /**
	 * 从登录服务器获取消息服务器地址
	 */
	public void reqMsgServerAddrs(){
		
		client.setUserAgent("Android-TT");
		// The login server URL is read from SystemConfigSp under LOGINSERVER.
		client.get(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER),new BaseJsonHttpResponseHandler() {	
			@Override
			//最后一个参数 Object response, 是 parseResponse 解析方法返回的对象
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString, Object response) {
				//对对象进行转型
				MsgServerAddrsEntity msgServer = (MsgServerAddrsEntity)response;
				// Null when onRepLoginServerAddrs rejected the reply, in which case no connection
				// is made.
				if(null != msgServer){
					//从对象中得到ip地址，端口号，开启线程，连接服务端
					connectMsgServer(msgServer);
				}		
			}
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, String responseString, Object errorResponse) {
				System.out.println("失败");
				Toast.makeText(CheckPhoneActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			//对返回的json进行解析
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				System.out.println("解析响应");
				// The entity returned here is what onSuccess receives as response.
				JSONObject jsonObject = new JSONObject(rawJsonData);
				// 根据返回的信息，得到地址
				return onRepLoginServerAddrs(jsonObject);
			}
		});
	}
	  /**
		 * 连接消息服务器成功之后回调，触发注册成功事件
		 */
		public void onMsgServerConnected() {
			//启动
			listenerQueue.onStart();
			// Handled by onEventMainThread, which sends the verify request over the new
			// connection.
			triggerEvent(LoginEvent.REGISTER_SUCCESS);
		}
	/** 
	 * 断掉 msgServerThread，并将其置为null
	 */
	public void disconnectMsgServer(){
		// The listener queue is shut down even when there is no thread to close.
		listenerQueue.onDestory();
		if(msgServerThread!=null){
			msgServerThread.close();
			// Cleared so later null checks, as in onDestroy and connectMsgServer, see no
			// connection.
			msgServerThread = null;	
		}
	}
	
   /**
    * 收到手机号校验的返回信息，记录状态并触发事件
	 */
	public void onRepVerifyPhone(IMLogin.IMVerifyPhoneRes imVerifyPhoneRsp) {
		// Stored for registerCheckPhone, which runs after the posted event is delivered.
		checkStatus = imVerifyPhoneRsp.getUserStatus();	
		System.out.println("已获得网络请求下来的数据status="+checkStatus);
		triggerEvent(LoginEvent.CHECK_PHONE_SUCCESS);		
	}
	
	/**
	 * EventBus calls this method on the main thread for each posted LoginEvent; any event other
	 * than the two below is ignored.
	 */
	public void onEventMainThread(LoginEvent event) {
		System.out.println("进入了loginEvent方法");
		switch (event) {
		case REGISTER_SUCCESS:
			//进行 核对验证码操作
			registerUser(); 
			break;
		case CHECK_PHONE_SUCCESS:
			//开始进行跳转
			registerCheckPhone();
			break;
		default: 
			break;
		}
	}
	private void registerCheckPhone(){	
		System.out.println("对跳转登录进行处理"+"checkStatus="+checkStatus);
		// Only a status of exactly 100 gives the success dialog; any other value gives the failure
		// dialog, and both buttons do the same thing.
		if(checkStatus == 100){
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CheckPhoneActivity.this, android.R.style.Theme_Holo_Light_Dialog));
	  		builder.setIcon(com.solsario.R.drawable.warning);//设置弹框图标
	  		builder.setTitle("温馨提示");//设置弹框标题
	  		builder.setMessage("注册成功,前往登录？");//设置弹框内容
	  		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes the socket and listener queue before leaving, since they are static
					// and would otherwise outlive this screen.
					disconnectMsgServer();
					startActivity(new Intent(CheckPhoneActivity.this, LoginActivity.class));	
					CheckPhoneActivity.this.finish();
					dialog.dismiss();
				}
			} );
	  		builder.show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CheckPhoneActivity.this, android.R.style.Theme_Holo_Light_Dialog));
	  		builder.setIcon(com.solsario.R.drawable.warning);//设置弹框图标
	  		builder.setTitle("温馨提示");//设置弹框标题
	  		builder.setMessage("注册失败,请重新注册！");//设置弹框内容
	  		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					disconnectMsgServer();
					startActivity(new Intent(CheckPhoneActivity.this, LoginActivity.class));	
					CheckPhoneActivity.this.finish();
					dialog.dismiss();
				}
			} );
	  		builder.show();
		}
	}
	
	/**
	 * 触发登录step事件
	 * 利用 EventBus.getDefault().postSticky(event); 来完成事件的触发
	 */
	public void triggerEvent(LoginEvent event) {
		loginStatus = event;
		// Posted sticky, so the bus keeps this event as the latest of its type.
		EventBus.getDefault().postSticky(event);
	}
	/**
	 * 根据服务器地址开启线程，连接消息服务器
	 */
	private void connectMsgServer(MsgServerAddrsEntity currentMsgAddress) {
		this.currentMsgAddress = currentMsgAddress;
		//优先使用的ip   
		String priorIP = currentMsgAddress.priorIP;
		//端口号
		int port = currentMsgAddress.port;
		//如果线程已经创建，则要先关闭
		if (msgServerThread != null) {
			// Closes any earlier connection first, so only one socket thread is kept in the static
			// field.
			msgServerThread.close();
			msgServerThread = null;
		}
		// Connects to priorIP and port only.
		msgServerThread = new SocketThread(priorIP, port, new CheckUserPhoneMsgServerHandler());
		msgServerThread.start();
	}	 
	/**
	 * 对返回的地址进行解析处理
	 * 字段：code、priorIP、backupIP、port，可选 msfsPrior/msfsBackup、discovery
	 */
	private MsgServerAddrsEntity onRepLoginServerAddrs(JSONObject response) throws JSONException {
			if (response == null) {
				// Returning null makes onSuccess skip the connection.
				return null;
			}
			// 利用json 解析方式
			int code = response.getInt("code");
			// Any code other than 0 counts as a rejected reply.
			if (code != 0) {
				return null;	
			}
			// 1，对返回的消息进行解析
			String priorIP = response.getString("priorIP");
			// getString and getInt throw JSONException when a required key is missing.
			String backupIP = response.getString("backupIP");
			int port = response.getInt("port");
			// When msfsPrior exists, msfsBackup must exist too; the prior value is stored if
			// non-empty, otherwise the backup.
			if (response.has("msfsPrior")) {
				String msfsPrior = response.getString("msfsPrior");
				String mfsBackup = response.getString("msfsBackup");
				if (false == TextUtils.isEmpty(msfsPrior)) {
					SystemConfigSp.instance().setStrConfig( SystemConfigSp.SysCfgDimension.MSFSSERVER,msfsPrior);
				} else {
					SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER,mfsBackup);
				}
			}

			if (response.has("discovery")) {
				String discoveryUrl = response.getString("discovery");
				if (false == TextUtils.isEmpty(discoveryUrl)) {
					// SystemConfigSp is initialised with the application context before the
					// discovery URL is written.
					SystemConfigSp.instance().init(getApplicationContext());
					SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DISCOVERYURI,discoveryUrl);
				}
			}

			MsgServerAddrsEntity entity = new MsgServerAddrsEntity();
			entity.priorIP = priorIP;
			entity.backupIP = backupIP;
			entity.port = port;
			return entity;
		}
	/**
	 * 验证手机号码
	 * 第一位必定为1，第二位为3到9，其余9位可以为0-9
	 */
	private boolean isPhone(String inputText) {
		// Eleven digits in all: "13812345678" matches, "12812345678" fails on the second digit,
		// and a 12-digit string fails at the end anchor.
		Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); 
		Matcher m = p.matcher(inputText); 
		return m.matches();
	}
	
	private void find(){
		get_code_part = (LinearLayout) findViewById(com.solsario.R.id.get_code_part);
		check_code_part = (LinearLayout) findViewById(com.solsario.R.id.check_code_part);
	    et_phone_number = (EditText) findViewById(com.solsario.R.id.et_phone_number);
	    et_check_code = (EditText) findViewById(com.solsario.R.id.et_check_code);
	    bt_get_code = (Button) findViewById(com.solsario.R.id.bt_get_code);
	    send_check_code =  (Button) findViewById(com.solsario.R.id.send_check_code);
	}
	
	/**
	 * 处理短信SDK的回调结果
	 *  验证成功之后请求消息服务器地址
	 */
	  Handler handler=new Handler(){
	  	@Override
	  	public void handleMessage(Message msg) {
	  		// arg1 carries the SDK event, arg2 its result code and obj its data, as packed in
	  		// afterEvent.
	  		super.handleMessage(msg);
	  		int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event="+event); 
			// -1：操作完成
			if (result == SMSSDK.RESULT_COMPLETE) {	
				//3：验证成功
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// Only a successful code check moves on to fetching the server address.
					Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT).show();
					reqMsgServerAddrs();
				//2：验证码发送成功
				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					Toast.makeText(getApplicationContext(), "开始得到验证码", Toast.LENGTH_SHORT).show();
				}
			}else{
				((Throwable)data).printStackTrace();
				// The SDK's string is looked up by name; a value above 0 means it was found and is
				// shown as an extra toast.
				int resId = R.getStringRes(CheckPhoneActivity.this, "smssdk_network_error");
				Toast.makeText(CheckPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				if (resId > 0) {
					Toast.makeText(CheckPhoneActivity.this, resId, Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
			}
	  	}
	  };
	/**
	 *	自定义计时器
	 */
	class TimeCount extends CountDownTimer{
		/**
		 * Used in onCreate with a 60 000 ms total and a 1 000 ms tick.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		//当结束是调用此方法
		@Override
		public void onFinish() {
			// Lets the user ask for a new code once the countdown ends.
			bt_get_code.setText("重新获取");
			bt_get_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division of the remaining time, e.g. 59 500 ms shows "59秒".
			bt_get_code.setClickable(false);
			bt_get_code.setText(millisUntilFinished/1000+"秒");
		}	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK callback, so afterEvent no longer posts to this screen's handler.
		SMSSDK.unregisterAllEventHandler();//清除所有回调
		EventBus.getDefault().unregister(this);
		// Stops the countdown so it no longer updates bt_get_code after the screen is gone.
		time.cancel();
		if(msgServerThread!=null){
			disconnectMsgServer();
		}
	}
	/**
	 * Filled by onRepLoginServerAddrs; connectMsgServer reads priorIP and port from it.
	 */
	private class MsgServerAddrsEntity {
		int code;
		String msg;
		String priorIP;
		String backupIP;
		int port;

		@Override
		public String toString() {
			return "LoginServerAddrsEntity{" + "code=" + code + ", msg='" + msg
					+ '\'' + ", priorIP='" + priorIP + '\'' + ", backupIP='"
					+ backupIP + '\'' + ", port=" + port + '}';
		}
	}
}
