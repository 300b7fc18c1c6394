/*
 * Lets the logged-in user edit five profile texts: dream, specialty, partners sought, resources
 * offered and resources needed. onCreate binds to the IM service and fills each field from the
 * current login info, keeping those starting values in the fields whose names end in s. onSubmit
 * needs the service connection and refuses when the user was kicked out or nothing changed.
 * Otherwise it sends a modify-user-info request through IMSocketManager, opens LoginActivity and
 * closes this screen.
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
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

/**
 * 完善我的资源
 */
public class MyResourcePerfectActivity extends Activity{

    private  IMSocketManager imSocketManager = IMSocketManager.instance();
    private  IMService imService;

    /**
     * Values read from the form at submit time.
     */
    private String userDream; //梦想
    private String userSpecialAbility;//专长
    private String userPartners;//想要结识的伙伴
    private String userProvideResource;//可提供的资源
    private String userNeedResource;//需要的资源

    /**
     * Values loaded in onCreate, kept to detect whether anything was edited.
     */
    private String userDreams; //梦想
    private String userSpecialAbilitys;//专长
    private String userPartnerss;//想要结识的伙伴
    private String userProvideResources;//可提供的资源
    private String userNeedResources;//需要的资源


    private EditText et_user_dream;
    private EditText et_user_special_ability;
    private EditText et_user_partners;
    private EditText et_user_provide_resource;
    private EditText et_user_need_resource;

    /**
     * imService stays null until this callback runs, and onSubmit shows a failure toast while it
     * is null.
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
            // Inside the anonymous connector, this refers to the connector itself, so the check
            // and unregister apply to it, not to the activity.
            if (EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_resource_perfect);
        imServiceConnector.connect(this);
        // Keeps the keyboard hidden when the screen opens, even though the fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        et_user_dream = (EditText) findViewById(R.id.et_user_dream);
        et_user_special_ability = (EditText) findViewById(R.id.et_user_special_ability);
        et_user_partners = (EditText) findViewById(R.id.et_user_partners);
        et_user_provide_resource = (EditText) findViewById(R.id.et_user_provide_resource);
        et_user_need_resource = (EditText) findViewById(R.id.et_user_need_resource);

        // The five stored values become both the form's starting text and the baseline for the
        // change check in onSubmit.
        userDreams = IMLoginManager.instance().getLoginInfo().getDream();
        userSpecialAbilitys = IMLoginManager.instance().getLoginInfo().getSpecial();
        userPartnerss = IMLoginManager.instance().getLoginInfo().getwantMen();
        userProvideResources = IMLoginManager.instance().getLoginInfo().getprovideResource();
        userNeedResources = IMLoginManager.instance().getLoginInfo().getneedResource();

        et_user_dream.setText(userDreams);
        et_user_special_ability.setText(userSpecialAbilitys);
        et_user_partners.setText(userPartnerss);
        et_user_provide_resource.setText(userProvideResources);
        et_user_need_resource.setText(userNeedResources);
    }

    public  void onSubmit(View v){
        if(imService!=null){
            if (imService.getLoginManager().isKickout()){
                Toast.makeText(this,R.string.pc_kick_out_toast,Toast.LENGTH_SHORT).show();
            }else{
                userDream = et_user_dream.getText().toString();
                userSpecialAbility = et_user_special_ability.getText().toString();
                userPartners = et_user_partners.getText().toString();
                userProvideResource = et_user_provide_resource.getText().toString();
                userNeedResource = et_user_need_resource.getText().toString();

                // Submit goes ahead if any field differs from its loaded value. If a loaded value
                // was null, equals returns false and the form counts as changed even when the
                // field is left empty.
                if(userDream.equals(userDreams)&&userSpecialAbility.equals(userSpecialAbilitys)&&userPartners.equals(userPartnerss)
                        &&userProvideResource.equals(userProvideResources)&&userNeedResource.equals(userNeedResources)){
                    Toast.makeText(this, "您未修改任何信息", Toast.LENGTH_SHORT).show();
                }else{
                    //用户要修改的资料
                    int userId =  IMLoginManager.instance().getLoginId();
                    // Whole seconds since the epoch, cast to int; for example, 1,700,000,123,456
                    // ms gives 1,700,000,123.
                    int nowTime =(int)(System.currentTimeMillis() / 1000);  //当前时间/1000;
                    // All five fields are sent, edited or not, so the request always carries the
                    // full set.
                    IMBaseDefine.ModifyUserInfo perfectInfo = IMBaseDefine.ModifyUserInfo.newBuilder()
                            .setDream(userDream)
                            .setProvideResource(userProvideResource)
                            .setSpecial(userSpecialAbility)
                            .setWantResource(userNeedResource)
                            .setWantMen(userPartners)
                            .setUserId(userId)
                            .build();
                    IMBuddy.IMModifyUserInfoReq imModifyReq = IMBuddy.IMModifyUserInfoReq.newBuilder()
                            .addUserList(perfectInfo)
                            .setLatestUpdateTime(nowTime)
                            .setUserId(userId)
                            .build();
                    // These ids are passed to sendRequest along with the request.
                    int sid = 2;
                    int cid = 534;
                    imSocketManager.sendRequest(imModifyReq, sid, cid);
                    // The success toast and the move to LoginActivity happen right after sending,
                    // without waiting for any reply.
                    Toast.makeText(this, "资料添加成功", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }else{
            Toast.makeText(this,R.string.req_msg_failed,Toast.LENGTH_SHORT).show();
        }

    }

    public void onBack(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the service binding made in onCreate.
        imServiceConnector.disconnect(this);
        finish();
        super.onDestroy();
    }
}
