/*
 * Lets a user set a new password for the phone number passed in the launching Intent. It validates
 * two entry fields, fetches a message server address over HTTP, opens a socket to that server and
 * sends a forget-password request. Control passes from the submit click to reqMsgServerAddrs and
 * then to connectMsgServer. From there it runs through EventBus: onMsgServerConnected and
 * onRepForgetPass post sticky LoginEvents, and onEventMainThread turns these into the request send
 * and the result dialog. The socket thread, listener queue and reply status are static, so
 * sendRequest and disconnectMsgServer act on whichever connection was opened last.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.protobuf.GeneratedMessageLite;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.R;
import com.solsario.imservice.callback.ListenerQueue;
import com.solsario.imservice.callback.Packetlistener;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.network.ResetPassMsgServerHandler;
import com.solsario.imservice.network.SocketThread;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.utils.MD5Utils;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ResetPasswordActivity extends Activity{

            private static ResetPasswordActivity inst=new ResetPasswordActivity();

            /**
             * Copied from the latest forget-password reply by onRepForgetPass; resetPassSuccess
             * treats 1 as success and any other value as a phone number with no linked user.
             */
            private static  int status=0;
            /**
             * Static so that the static sendRequest can reach it; connectMsgServer replaces it and
             * disconnectMsgServer closes and clears it.
             */
            private static SocketThread msgServerThread;
            /**
             * Shared queue keyed by request sequence number; started in onMsgServerConnected and
             * stopped in disconnectMsgServer.
             */
            private static ListenerQueue listenerQueue = ListenerQueue.instance();

            private EditText et_new_pass;
            private EditText et_repeat_new_pass;
            private Button submit_pass;
            /**
             * Written by the submit click and by both focus listeners; connectInterSuccess hashes
             * whatever it holds when the connection succeeds.
             */
            private String  newPass;
            private String repeatPass;
            /**
             * Records the last event passed to triggerEvent.
             */
            private LoginEvent loginStatus = LoginEvent.NONE;
            private AsyncHttpClient client = new AsyncHttpClient();
            private MsgServerAddrsEntity currentMsgAddress = null;
            private String userPhone;

    public static ResetPasswordActivity instance(){return inst;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_reset_password);
        EventBus.getDefault().register(this);
        et_new_pass=(EditText) findViewById(R.id.et_reset_new_pass);
        et_repeat_new_pass=(EditText) findViewById(R.id.et_reset_repeat_new_pass);
        submit_pass=(Button) findViewById(R.id.reset_pass_submit);
        // Phone number chosen on the previous screen and sent as the request's phone field; the
        // launching Intent must carry extras holding it.
        userPhone=getIntent().getExtras().getString("userPhone");
        confirmPass();
        confirmUserPass();

        submit_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPass=et_new_pass.getText().toString();
                repeatPass=et_repeat_new_pass.getText().toString();
                // Checks run in order: mismatch, then empty (reached only when both fields match),
                // then length. For example, "abc" typed in both fields passes the first two checks
                // and fails on length 3 < 6; only entries of 6 to 14 characters reach the network.
                if(!repeatPass.equals(newPass)) {
                    Toast.makeText(ResetPasswordActivity.this,"您输入的密码不一致",Toast.LENGTH_SHORT).show();
                    et_repeat_new_pass.setText("");
                }else if(repeatPass.equals("")){
                    Toast.makeText(ResetPasswordActivity.this,"输入格式不正确",Toast.LENGTH_SHORT).show();
                }else if(newPass.length()<6 || newPass.length()>14){
                    Toast.makeText(ResetPasswordActivity.this,newPass.length()<6 ? "密码不能低于6个字符" : "密码不能高于14个字符",Toast.LENGTH_SHORT).show();
                }else{
                    // Starts the chain that ends in a forget-password request.
                    reqMsgServerAddrs();
                }
            }
        });
    }


    /***
     * 请求信息服务器地址
     */
    public void reqMsgServerAddrs(){
        client.setUserAgent("Android-TT");
        // The URL is read from stored config under LOGINSERVER; parseResponse turns the body into
        // the entity that onSuccess receives as its last argument.
        client.get(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER),
                new BaseJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s, Object o) {
                        MsgServerAddrsEntity entity =(MsgServerAddrsEntity)o;
                        // A null entity means the server answered with a code other than 0.
                        if (entity!=null){

                            //连接msg server
                            connectMsgServer(entity);
                        }else{
                            Toast.makeText(ResetPasswordActivity.this,R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, String s, Object o) {
                        System.out.println("失败");
                        Toast.makeText(ResetPasswordActivity.this,R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    protected Object parseResponse(String s, boolean b) throws Throwable {
                        System.out.println("解析响应");
                        return onRepLoginServerAddrs(new JSONObject(s));
                    }
                });
    }

    /**
     * Dispatches events from triggerEvent: a made connection leads to the request send, a reply
     * leads to the result dialog, and any other event is ignored.
     */
    public void onEventMainThread(LoginEvent event){
        System.out.println("进入忘记密码的Event="+event);
        switch (event){
            case CONNECT_INTER_SUCCESS:
                connectInterSuccess();
            break;
            case RESET_PASS_SUCCESS:
                resetPassSuccess();
                break;
            default:
                break;
        }
    }

    private void connectInterSuccess(){
        // Only the MD5 hash from MD5Utils is sent. Verify status is fixed at 1, and 274 and 1 go
        // to sendRequest as cid and sid, with no reply listener.
        String md5NewPwd= MD5Utils.md5Password(newPass);
        int cid = 274;
        int sid = 1;
        IMLogin.IMForgetPassReq forgetPass=IMLogin.IMForgetPassReq.newBuilder().setNewPass(md5NewPwd).setVerifyStatus(1).setPhone(userPhone).build();
        System.out.println("发送数据");
        sendRequest(forgetPass,sid,cid,null);
    }


    private void resetPassSuccess(){
            // A status of 1 sends the user on to LoginActivity; any other value sends them back to
            // ForgetPassCheckPhoneActivity to enter another number.
            if(status==1){
                AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
                builder.setIcon(R.drawable.warning);
                builder.setTitle("温馨提示");
                builder.setMessage("密码重置成功,前往登录!");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the listener queue and closes the socket before leaving this
                        // screen.
                        disconnectMsgServer();
                        startActivity(new Intent(ResetPasswordActivity.this,LoginActivity.class));
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }else{
                AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
                builder.setIcon(R.drawable.warning);
                builder.setTitle("温馨提示");
                builder.setMessage("手机号没有关联用户!");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disconnectMsgServer();
                        startActivity(new Intent(ResetPasswordActivity.this,ForgetPassCheckPhoneActivity.class));
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
    }

    /**
     * Stores the status before posting RESET_PASS_SUCCESS so that resetPassSuccess reads the new
     * value; the event is posted whatever the status is.
     */
    public void onRepForgetPass(IMLogin.IMForgetPassRes imForgetPassRsp){
        status=imForgetPassRsp.getStatus();
        triggerEvent(LoginEvent.RESET_PASS_SUCCESS);
    }
    /**
     * @Description 消息服务器连接成功
     */
    public void onMsgServerConnected(){
        // The queue is started before CONNECT_INTER_SUCCESS is posted, so it is running when
        // connectInterSuccess pushes the request's entry.
        listenerQueue.onStart();
        triggerEvent(LoginEvent.CONNECT_INTER_SUCCESS);
    }


    /**
     * description: 解析 服务端首先返回的地址
     *
     * @param response
     */
    private MsgServerAddrsEntity onRepLoginServerAddrs(JSONObject response) throws JSONException {
        MsgServerAddrsEntity entity = null ;

        if(response == null){
            return null ;
        }
        // Only code 0 builds an entity; any other code returns null. If priorIP, backupIP or port
        // is missing, getString or getInt throws JSONException out through parseResponse.
        int code = response.getInt("code");
        switch (code){
            case 0:
                String prior_IP = response.getString("priorIP");
                String backip = response.getString("backupIP");
                int port = response.getInt("port");
                // The file server address prefers msfsPrior and falls back to msfsBackup when
                // msfsPrior is empty; nothing is stored when the msfsPrior key is absent.
                if(response.has("msfsPrior")) {
                    String msfsprior = response.getString("msfsPrior");
                    String msfsbackip = response.getString("msfsBackup");

                    if (!TextUtils.isEmpty(msfsprior)) {
                        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER, msfsprior);
                    } else {
                        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER, msfsbackip);
                    }
                }
                if(response.has("discovery")) {
                    String discoveryUrl = response.getString("discovery");
                    if (!TextUtils.isEmpty(discoveryUrl)) {
                        // Initialises the config store with the application context before the
                        // discovery URI is written.
                        SystemConfigSp.instance().init(getApplicationContext());
                        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DISCOVERYURI, discoveryUrl);
                    }
                }
                entity = new MsgServerAddrsEntity();
                entity.priorIP = prior_IP;
                entity.backupIP = backip;
                entity.port = port;
                break;
            default:
                break;
        }
        return entity ;
    }


    /**
     * @Description 连接消息服务器
     */
    private void connectMsgServer(MsgServerAddrsEntity msgServerAddrsEntity){
        currentMsgAddress = msgServerAddrsEntity;

        // Only priorIP is dialled; backupIP stays in the entity without being tried here.
        String ip = currentMsgAddress.priorIP;
        int port = currentMsgAddress.port;
        // An earlier thread is closed first, so a second submit leaves one connection open rather
        // than two.
        if(msgServerThread!=null){
            msgServerThread.close();
            msgServerThread = null ;
        }
        msgServerThread =  new SocketThread(ip, port, new ResetPassMsgServerHandler());
        msgServerThread.start();
    }



    private void confirmPass(){
        et_new_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // This check trims the input but the submit click does not, so surrounding
                    // spaces count toward the length there and not here.
                    newPass = et_new_pass.getText().toString().trim();
                    if (newPass.length() < 6) {
                        Toast.makeText(ResetPasswordActivity.this, "密码不能低于6个字符", Toast.LENGTH_SHORT).show();
                    } else if (newPass.length() > 14) {
                        Toast.makeText(ResetPasswordActivity.this, "密码不能高于14个字符", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void confirmUserPass(){
        et_repeat_new_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    newPass=et_new_pass.getText().toString();
                    repeatPass=et_repeat_new_pass.getText().toString();
                    // When focus leaves the repeat field and the two entries differ, the repeat
                    // field is cleared so the user must type it again.
                    if(!repeatPass.equals(newPass)) {
                        Toast.makeText(ResetPasswordActivity.this,"您输入的密码不一致",Toast.LENGTH_SHORT).show();
                        et_repeat_new_pass.setText("");
                    }
                }
            }
        });
    }


    /**
     * @Description 与服务器断开连接
     */
    public void disconnectMsgServer(){
        // With no thread open, only the listener queue is stopped.
        listenerQueue.onDestory();
        if(msgServerThread != null){
            msgServerThread.close();
            msgServerThread = null;
        }
    }

    /**
     * 消息发送，发送失败时统一回调并移除监听
     * @param requset
     */
    public static void  sendRequest(GeneratedMessageLite requset,int sid,int cid,Packetlistener packetlistener){
        // Starts at 0 so the catch block still has a key to pop if the failure comes before the
        // header yields a sequence number.
        int seqNo = 0 ;
        try {
            com.solsario.protobuf.base.Header header = new DefaultHeader(sid, cid);
            int bodySize = requset.getSerializedSize();
            // 包长 = 包体长度 + 16字节包头
            header.setLength(bodySize + com.solsario.protobuf.base.Header.HEADER_LENGTH);

            seqNo = header.getSeqnum();
            // The listener is queued under the header's sequence number before sending, so a reply
            // can be matched to it; it may be null, as it is from connectInterSuccess.
            listenerQueue.push(seqNo, packetlistener);

            // If msgServerThread is null or the send throws, the catch calls onFaild on the
            // listener when there is one and removes the queued entry.
            msgServerThread.sendRequest(requset, header);
        } catch (Exception e) {
            if(packetlistener!=null){
                packetlistener.onFaild();
            }

            listenerQueue.pop(seqNo);
        }
    }

    /**-------------------------提供EventBus 处理事件------------------------------------**/
    /**触发服务端事件*/
    public void triggerEvent(LoginEvent event) {
        loginStatus = event;
        // postSticky delivers the event to registered subscribers and also keeps the latest event
        // of its type in the bus.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first so that no further LoginEvents reach this activity, then closes any
        // connection still open.
        EventBus.getDefault().unregister(this);
        if(msgServerThread != null){
            disconnectMsgServer();
        }
        finish();
    }


    /**-------------------------服务器IP地址------------------------------------*/
    private class MsgServerAddrsEntity {
        int code;
        String msg;
        String priorIP;
        String backupIP;
        int port;

        @Override
        public String toString() {
            return "LoginServerAddrsEntity{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", priorIP='" + priorIP + '\'' +
                    ", backupIP='" + backupIP + '\'' +
                    ", port=" + port +
                    '}';
        }
    }



}
