/*
 * Collects a master application (name, specialty, service object, area, scope, price with unit,
 * grade, service class, certificate, promise, phone), checks it, and sends it as an
 * IMMasterApplyReq over the IM socket. Three spinners write their picks into fields through small
 * listener classes. The area field is filled through the static receiveHometownData, and
 * onMasterApplySubmit reads the text views at submit time. The reply enters through
 * getMasterApplyRsp, which stores the result code in a static field and posts a sticky
 * UserInfoEvent. onEventMainThread then either shows success and closes the screen or shows
 * failure.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MasterApplyActivity extends Activity {

    /**
     * A static holder made with new, not by the system. Because resultCode and the event bus are
     * shared, calling getMasterApplyRsp on this object changes what the registered on-screen
     * activity shows.
     */
    private static MasterApplyActivity inst = new MasterApplyActivity();

    public static MasterApplyActivity instance() {
        return inst;
    }

    /**
     * Written by getMasterApplyRsp and read by getMasterApplyResultOk. It is static so a value
     * stored through instance() is seen by the activity that handles the event. A value of 1 means
     * success and any other value means failure.
     */
    private static int resultCode;

    /**
     * Static so the static receiveHometownData can write the chosen region into it. It holds the
     * view of the most recently created form, so onCreate must have run before that method is
     * called.
     */
    private static EditText et_master_service_area;
    private static String masterServiceArea;

    private Spinner sp_master_grade;
    private Spinner sp_master_unit;
    private Spinner sp_master_service_class;

    /**
     * Index 0 of each of the three arrays is the placeholder that onMasterApplySubmit rejects.
     * Each listener uses the spinner position directly as an index into its array, so the adapter
     * must be built from this same array in this order.
     */
    private static final String[] ServiceClass = {
            "请选择",
            "培训师",
            "咨询师",
            "创业导师",
            "职业规划师",
            "人力资源师",
            "IT工程师",
            "家教老师",
            "驾校教练",
            "健身教练",
            "美发师",
            "美甲师",
            "美容师",
            "美睫师",
            "医师",
            "律师",
            "会计师",
            "其他"
    };

    private static final String[] Grade = {
            "请选择",
            "入门",
            "初级",
            "中级",
            "高级",
            "特级"
    };

    private static final String[] Unit = {
            "请选择",
            "次",
            "小时",
            "天",
            "周",
            "月",
            "学期"
    };

    /**
     * These are copied from the views on submit, except masterServiceClass, masterGrade and
     * masterUnit, which only the spinner listeners set.
     */
    private String masterName;
    private String masterServiceClass;
    private String masterTel;
    private String masterGrade;
    private String masterSpecial;
    private String masterServiceObject;
    private String masterServiceScope;
    private String masterCertify;
    private String masterPromise;
    private String masterUnit;
    private String masterServicePrice;

    private EditText et_master_name;
    private EditText et_master_special;
    private EditText et_master_service_object;
    private EditText et_master_service_price;
    private EditText et_master_service_scope;
    private EditText et_master_certify;
    private EditText et_master_promise;
    private EditText et_master_tel;

    private ArrayAdapter<String> serviceClassAdapter;
    private ArrayAdapter<String> gradeAdapter;
    private ArrayAdapter<String> unitAdapter;

    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Holds the last event passed to triggerEvent.
     */
    private static UserInfoEvent loginStatus = UserInfoEvent.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_master_apply);
        // 启动时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registering here lets onEventMainThread receive the MASTER_APPLY_RSP_OK posted by
        // getMasterApplyRsp while the form is open.
        EventBus.getDefault().register(this);
        // The binding finishes later. Until onIMServiceConnected stores the service, imService
        // stays null and submitting only shows the request-failed toast.
        imServiceConnector.connect(this);

        et_master_name = (EditText) findViewById(R.id.et_master_name);
        sp_master_service_class = (Spinner) findViewById(R.id.sp_master_service_class);
        sp_master_grade = (Spinner) findViewById(R.id.sp_master_grade);
        et_master_special = (EditText) findViewById(R.id.et_master_special);
        et_master_service_object = (EditText) findViewById(R.id.et_master_service_object);
        et_master_service_area = (EditText) findViewById(R.id.et_master_service_area);
        et_master_service_scope = (EditText) findViewById(R.id.et_master_service_scope);
        et_master_service_price = (EditText) findViewById(R.id.et_master_service_price);
        sp_master_unit = (Spinner) findViewById(R.id.sp_master_unit);
        et_master_certify = (EditText) findViewById(R.id.et_master_certify);
        et_master_promise = (EditText) findViewById(R.id.et_master_promise);
        et_master_tel = (EditText) findViewById(R.id.et_master_tel);

        sp_master_service_class.setPrompt("请选择对应的服务分类");
        sp_master_grade.setPrompt("请选择您对应的级别");
        sp_master_unit.setPrompt("请选择计价单位");

        // 绑定数据源
        // Adapter一些界面表现形式也由adapter控制如下拉列表样式
        serviceClassAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ServiceClass);
        gradeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Grade);
        unitAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Unit);

        // 设置下拉列表样式
        serviceClassAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 绑定数据源到下拉列表
        sp_master_service_class.setAdapter(serviceClassAdapter);
        sp_master_grade.setAdapter(gradeAdapter);
        sp_master_unit.setAdapter(unitAdapter);

        // 触发选中监听器
        sp_master_service_class.setOnItemSelectedListener(new ServiceClassSelectedListener());
        sp_master_grade.setOnItemSelectedListener(new GradeSelectedListener());
        sp_master_unit.setOnItemSelectedListener(new UnitSelectedListener());

        sp_master_service_class.setVisibility(View.VISIBLE);
        sp_master_grade.setVisibility(View.VISIBLE);
        sp_master_unit.setVisibility(View.VISIBLE);

        // 选择区域
        et_master_service_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MasterApplyActivity.this,
                        RegionSelectorActivity.class);
                intent.putExtra("hometown", "masterApply");
                startActivity(intent);
            }
        });

    }

    // 点击了提交按钮
    public void onMasterApplySubmit(View v) {
        // This method is wired from the layout to the submit button. Nothing is sent unless the
        // service is bound and the login manager reports no kick-out.
        if (imService != null) {
            // 判断是否踢线了
            if (imService.getLoginManager().isKickout()) {
                Toast.makeText(MasterApplyActivity.this, R.string.pc_kick_out_toast,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 获取输入框的值
                masterName = et_master_name.getText().toString();
                masterSpecial = et_master_special.getText().toString();
                masterServiceObject = et_master_service_object.getText().toString();
                masterServiceArea = et_master_service_area.getText().toString();
                masterServiceScope = et_master_service_scope.getText().toString();
                masterServicePrice = et_master_service_price.getText().toString();
                masterCertify = et_master_certify.getText().toString();
                masterPromise = et_master_promise.getText().toString();
                masterTel = et_master_tel.getText().toString();

                // 判断各输入框和spinner是否为空
                if (masterName.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "姓名不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (masterSpecial.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "专业不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (masterServiceObject.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "服务对象不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (masterServiceArea.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "服务区域不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (masterServicePrice.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "服务价格不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (masterTel.equals("")) {
                    Toast.makeText(MasterApplyActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (isPhone(masterTel) == false) {
                    Toast.makeText(MasterApplyActivity.this, "你输入的手机号不正确", Toast.LENGTH_SHORT)
                            .show();
                } else if (masterServiceClass.equals("请选择")) {
                    Toast.makeText(MasterApplyActivity.this, "未选择服务分类", Toast.LENGTH_SHORT)
                            .show();
                } else if (masterGrade.equals("请选择")) {
                    Toast.makeText(MasterApplyActivity.this, "未选择级别", Toast.LENGTH_SHORT).show();
                } else if (masterUnit.equals("请选择")) {
                    Toast.makeText(MasterApplyActivity.this, "未选择计价单位", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The logged-in id is used both as the master's user id inside MasterInfo and
                    // as the request's own userId.
                    int userId = IMLoginManager.instance().getLoginId();
                    IMBaseDefine.MasterInfo masterApplyInfo = IMBaseDefine.MasterInfo
                            .newBuilder().setMasterUserid(userId).setMasterName(masterName)
                            .setServiceClass(masterServiceClass)
                            .setServiceObject(masterServiceObject).setSpecial(masterSpecial)
                            .setGrade(masterGrade).setPrice(masterServicePrice)
                            .setUnit(masterUnit).setMasterTel(masterTel)
                            .setServiceArea(masterServiceArea)
                            .setServiceScope(masterServiceScope).setCertify(masterCertify)
                            .setPromise(masterPromise).build();

                    IMBuddy.IMMasterApplyReq imMasterApplyReq = IMBuddy.IMMasterApplyReq
                            .newBuilder().addMasterList(masterApplyInfo).setUserId(userId)
                            .build();

                    // sid 2 and cid 564 are passed to sendRequest with the request. Nothing here
                    // waits for the reply, and the outcome arrives separately through
                    // getMasterApplyRsp.
                    int sid = 2;
                    int cid = 564;
                    imSocketManager.sendRequest(imMasterApplyReq, sid, cid);
                }
            }
        } else {
            // This branch runs when the IM service has not yet connected.
            Toast.makeText(MasterApplyActivity.this, R.string.req_msg_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 接收从地区选择界面传递回来的数据
    public static void receiveHometownData(String userArea) {

        et_master_service_area.setText(userArea);
    }

    /**
     * Stores the reply's code and posts MASTER_APPLY_RSP_OK whatever the code is. Success or
     * failure is decided only later, in getMasterApplyResultOk.
     */
    public void getMasterApplyRsp(final IMBuddy.IMMasterApplyRsp imMasterApplyRsp) {
        resultCode = imMasterApplyRsp.getResultCode();
        triggerEvent(UserInfoEvent.MASTER_APPLY_RSP_OK);
    }

    /**
     * EventBus calls this on the main thread for each UserInfoEvent while the activity is
     * registered. Only MASTER_APPLY_RSP_OK is acted on, and other values fall through.
     */
    public void onEventMainThread(UserInfoEvent event) {
        switch (event) {
            case MASTER_APPLY_RSP_OK:
                getMasterApplyResultOk();
                break;
        }
    }

    /**
     * A resultCode of 1 shows success and closes the form. Any other value shows failure and
     * leaves the entered data in place so it can be resubmitted.
     */
    private void getMasterApplyResultOk() {
        System.out.println("申请返回的resultCode=" + resultCode);
        if (resultCode == 1) {
            Toast.makeText(MasterApplyActivity.this, "申请师傅成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(MasterApplyActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
        }
    }

    private IMService imService;
    /**
     * onIMServiceConnected stores the bound service that onMasterApplySubmit checks before
     * sending.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() { // 在onCreate中建立连接。

        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            if (imService == null) {
                return;
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    };

    /**
     * Records the event in loginStatus and posts it sticky, so EventBus also keeps it as the
     * latest UserInfoEvent.
     */
    public static void triggerEvent(UserInfoEvent event) {
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Accepts exactly 11 digits: a 1, then 3 to 9, then nine more. For example, "13000000000" and
     * "17000000000" pass, while "12000000000" and "+8613000000000" fail.
     */
    private boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    // 选择绑定服务分类的下拉菜单
    class ServiceClassSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            // 取得选中的数据
            masterServiceClass = ServiceClass[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Maps the spinner position into Grade; position 0 gives the placeholder.
     */
    class GradeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            // 取得选中的数据
            masterGrade = Grade[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Maps the spinner position into Unit; position 0 gives the placeholder.
     */
    class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            // 取得选中的数据
            masterUnit = Unit[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unbinding and unregistering here stop the destroyed screen from getting service
        // callbacks or UserInfoEvents.
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        finish();
        super.onDestroy();
    }
}
