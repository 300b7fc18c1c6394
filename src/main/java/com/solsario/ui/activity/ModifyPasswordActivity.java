/*
 * Lets the logged-in user change their password. The three fields are checked when they lose focus
 * and again on submit. Both passwords are then MD5-hashed with MD5Utils and sent with the login id
 * as a modify-password request through IMSocketManager. The reply enters through onRepModifyPass,
 * which maps the numeric status to a LoginEvent and posts it sticky on the default EventBus.
 * onEventMainThread, registered in onCreate, turns that event into a toast, a re-login dialog or
 * closing the screen, then unregisters.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMLogin;
import com.solsario.utils.MD5Utils;

import de.greenrobot.event.EventBus;

public class ModifyPasswordActivity extends Activity{

    /**
     * Created with new rather than by the framework, so the object instance() returns is separate
     * from any activity the system starts and has no window or views of its own.
     */
    private static   ModifyPasswordActivity  inst=new ModifyPasswordActivity();  //实例

    public static    ModifyPasswordActivity   instance(){
        return  inst;
    }

    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Holds the last event passed to triggerEvent and starts as NONE.
     */
    private  LoginEvent loginStatus = LoginEvent.NONE;

    private EditText et_old_pass;
    private EditText et_new_pass;
    private EditText et_repeat_new_pass;
    private Button submit_pass;

    private String oldPass;
    private String newPass;
    private String repeatPass;
    /**
     * Last status code read in onRepModifyPass.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_modify_password);


        // Must run before any reply is posted, or onEventMainThread misses it; the registration is
        // dropped after the first event and again in onDestroy.
        EventBus.getDefault().register(this);
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        et_repeat_new_pass = (EditText) findViewById(R.id.et_repeat_new_pass);
        submit_pass = (Button) findViewById(R.id.submit_pass);





        // Attaches the focus-loss checks; they only warn and never block the submit button.
        confirmPass();
        confirmUserPass();
        submit_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields are read afresh on each click, overwriting whatever the focus
                // listeners stored in the same fields.
                oldPass = et_old_pass.getText().toString();
                newPass = et_new_pass.getText().toString();
                repeatPass = et_repeat_new_pass.getText().toString();

                // Checks run in order: mismatch, then empty, then length. If new and repeat are
                // both empty they pass the mismatch check and hit the empty-input toast, while
                // both equal to abc pass the first two and fail on length 3 < 6. On a mismatch
                // only the repeat field is cleared.
                if (!repeatPass.equals(newPass)) {
                    Toast.makeText(ModifyPasswordActivity.this, "您输入的密码不一致", Toast.LENGTH_SHORT).show();
                    et_repeat_new_pass.setText("");
                }else if(repeatPass.equals("")){
                    Toast.makeText(ModifyPasswordActivity.this, "输入格式不正确", Toast.LENGTH_SHORT).show();
                }else if(newPass.length()<6 || newPass.length()>14){
                    Toast.makeText(ModifyPasswordActivity.this, newPass.length()<6 ? "密码不能低于6个字符" : "密码不能高于14个字符", Toast.LENGTH_SHORT).show();
                }else{
                    // Only hashes are put in the request; the old password is hashed as typed,
                    // with no check of its own.
                    String md5OldPwd = MD5Utils.md5Password(oldPass);
                    String md5NewPwd  = MD5Utils.md5Password(newPass);
                    int userId =IMLoginManager.instance().getLoginId();

                    IMLogin.IMModifyPassReq imModifyReq = IMLogin.IMModifyPassReq.newBuilder().setOldPass(md5OldPwd).setNewPass(md5NewPwd).setUserId(userId).build();
                    // These two ids are handed to sendRequest with the request; no reply is
                    // awaited here, and the result arrives later through onRepModifyPass.
                    int sid = 1;
                    int cid = 270;
                    imSocketManager.sendRequest(imModifyReq, sid, cid);

                }
            }
        });
    }

    //校验新密码长度
    private void confirmPass(){
        et_new_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // Unlike the submit check, this one trims first. For example, " abcde " (7
                    // chars) warns here as length 5 but passes the length check on submit.
                    newPass = et_new_pass.getText().toString().trim();
                    if(newPass.length()<6){
                        Toast.makeText(ModifyPasswordActivity.this, "密码不能低于6个字符", Toast.LENGTH_SHORT).show();
                    }else if (newPass.length()>14){
                        Toast.makeText(ModifyPasswordActivity.this, "密码不能高于14个字符", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }


    //确认新密码输入框
    private void confirmUserPass(){
        et_repeat_new_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the field loses focus; a mismatch clears the repeat field so the
                // user must retype it.
                if(!hasFocus){
                    newPass = et_new_pass.getText().toString();
                    repeatPass = et_repeat_new_pass.getText().toString();
                    if(!repeatPass.equals(newPass)){
                        Toast.makeText(ModifyPasswordActivity.this, "您输入的密码不一致", Toast.LENGTH_SHORT).show();
                        et_repeat_new_pass.setText("");
                    }
                }
            }
        });
    }



    /**
     * Maps the server status to an event: -3 to OLD_PASS_ERROR, -4 to PASS_REPEAT, 0 to
     * MODIFY_PASS_SUCCESS, and any other value, e.g. -1 or 5, to MODIFY_PASS_ERROR. The raw status
     * is returned to the caller unchanged.
     */
    public int onRepModifyPass(IMLogin.IMModifyPassRes imModifyPassRsp){
        System.out.println("状态="+imModifyPassRsp.getStatus());
        status = imModifyPassRsp.getStatus();
        if(status == -3){  //原密码错误
            triggerEvent(LoginEvent.OLD_PASS_ERROR);

        }else if(status==-4){
            triggerEvent(LoginEvent.PASS_REPEAT);

        }else if(status==0){
            triggerEvent(LoginEvent.MODIFY_PASS_SUCCESS);

        }else{
            triggerEvent(LoginEvent.MODIFY_PASS_ERROR);
        }
        return status;
    }

    /**
     * Runs on the main thread for each LoginEvent posted while this activity is registered; events
     * other than the four handled cases do nothing in the switch but still cause the unregister
     * below.
     */
    public void onEventMainThread(LoginEvent event){
        System.out.println("修改密码中的near进入了userinfoEvent方法="+event);

        switch (event){
            case MODIFY_PASS_SUCCESS:
                modifyPassSuccess();

                break;
            case MODIFY_PASS_ERROR:
                modifyPassError();
                break;
            case PASS_REPEAT:
                newAndOldpassRepeat();
                break;
            case OLD_PASS_ERROR:
                oldPassError();
                break;
        }
        // After the first event this activity receives no further LoginEvents, so later posts
        // reach only other subscribers.
        EventBus.getDefault().unregister(this);


    }

    //修改密码成功
    private void modifyPassSuccess(){

        Toast.makeText(ModifyPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
        // The wrapper context gives the dialog the Holo light dialog style, whatever the
        // activity's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ModifyPasswordActivity.this,
                android.R.style.Theme_Holo_Light_Dialog));
        View dialog_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_custom_dialog, null);
        EditText editText = (EditText) dialog_view.findViewById(R.id.dialog_edit_content);
        // The shared custom dialog layout has an input field, which is hidden here so that only
        // the title text shows.
        editText.setVisibility(View.GONE);
        TextView textView = (TextView) dialog_view.findViewById(R.id.dialog_title);
        textView.setText(R.string.now_login_app);
        builder.setView(dialog_view);
        builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears the kick-out flag before logging out, then closes this screen;
                // cancelling only dismisses the dialog and leaves the user logged in on this
                // screen.
                IMLoginManager.instance().setKickout(false);
                IMLoginManager.instance().logOut();
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Each failure handler shows its toast and then closes the screen, so the user must reopen it
     * to try again.
     */
    private void oldPassError(){
        Toast.makeText(ModifyPasswordActivity.this, "原始密码错误,修改失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void newAndOldpassRepeat(){
        Toast.makeText(ModifyPasswordActivity.this, "新旧密码一致,修改失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void modifyPassError(){
        Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Records the event and posts it sticky, so EventBus delivers it to current subscribers and
     * also keeps it as the latest event of its type for later sticky registrations.
     */
    public void triggerEvent(LoginEvent event) {
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }



    public void onBack(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        finish();
    }
}
