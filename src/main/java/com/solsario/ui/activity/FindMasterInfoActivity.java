/*
 * Builds a master search from four spinner choices, a region typed or picked into a text field,
 * and coordinates passed in the launching intent, then sends it through the shared socket manager.
 * Each selection listener copies the chosen array entry into a master* field, and onFindMaster
 * turns those strings into request values. A response reaches getMasterInfoRsp, which converts
 * every master into a string map in the static masterlist and posts a sticky UserInfoEvent. The
 * main-thread event handler then opens MasterInfoListActivity, which gets the results from
 * masterlist, not from the intent.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找导师页面
 */
public class FindMasterInfoActivity extends Activity {

    /**
     * Each spinner is bound to the array of the same meaning below, and its listener stores the
     * chosen entry in the matching master* field.
     */
    private Spinner sp_find_master_service_class,sp_find_master_grade,sp_find_master_service_price,sp_find_master_unit;

    /**
     * Static so the static receiveHometownData can write into it; it holds the field of the most
     * recently created instance.
     */
    private static EditText et_find_master_service_area;

    private ArrayAdapter<String> serviceClassAdapter,gradeAdapter,servicePriceAdapter,unitAdapter;
    /**
     * Listeners index these arrays by spinner position, so each array must stay the one its
     * adapter was built from; the leading-space " 不限" entry is the no-filter value that
     * onFindMaster compares literally.
     */
    private static final String[] ServiceClass = {" 不限","培训师","咨询师","创业导师","职业规划师","人力资源师","IT工程师","家教老师","驾校教练","健身教练","美发师","美甲师","美容师","美睫师","医师","律师","会计师","其他"};
    private static final String[] Grade = {" 不限","入门","初级","中级","高级","特级"};
    /**
     * Labels are matched as exact strings in onFindMaster's switch; a label with no case leaves
     * priceLow and priceHigh at 0, the same as no filter.
     */
    private static final String[] ServicePrice = {" 不限","100以下","100-300","301-500","501-800","801-1000","1001-2000","2001-4000","4001-6000","6001-10000","10000以上"};
    private static final String[] Unit = {" 不限","次","小时","天","周","月","学期"};

    /**
     * Set only by the selection listeners, and dereferenced in onFindMaster without a null check.
     */
    private String masterServiceClass,masterGrade,masterServicePrice,masterUnit;

    /**
     * Read from the intent extras; Bundle.getDouble yields 0.0 for a missing key.
     */
    private Double lat,lon;

    /**
     * Made with new rather than started by the system, so instance() returns an object with no
     * window or views of its own.
     */
    private static FindMasterInfoActivity inst = new FindMasterInfoActivity();
    public static FindMasterInfoActivity instance(){
        return inst;
    }

    //查找结果列表
    public static List<Map<String,String>> masterlist;
    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Written by triggerEvent with the last posted event and not read within this class.
     */
    private UserInfoEvent loginStatus = null;
    /**
     * Stays null until the service connection calls back; onFindMaster checks it first.
     */
    private IMService imService; //通信


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_find_master);
        //键盘隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EventBus.getDefault().register(this);
        // Binding finishes asynchronously, so a search tapped before onIMServiceConnected shows
        // the req_msg_failed toast.
        imServiceConnector.connect(this);

        sp_find_master_service_class = (Spinner) findViewById(R.id.sp_find_master_service_class);
        sp_find_master_grade = (Spinner) findViewById(R.id.sp_find_master_grade);
        sp_find_master_service_price = (Spinner) findViewById(R.id.sp_find_master_service_price);
        sp_find_master_unit = (Spinner) findViewById(R.id.sp_find_master_unit);
        et_find_master_service_area = (EditText) findViewById(R.id.et_find_master_service_area);

        // getExtras returns null when the activity is started with no extras at all.
        Bundle bundle = getIntent().getExtras();// 调用Intent的getExtras()方法获得Bundle对象
        lon = bundle.getDouble("lon");// 获得名为“lon”的值。
        lat = bundle.getDouble("lat");// 获得名为“lat”的值。

        // Prompts are the titles shown when a spinner opens in dialog mode.
        sp_find_master_service_class.setPrompt("请选择对应的服务分类");
        sp_find_master_grade.setPrompt("请选择您对应的级别");
        sp_find_master_service_price.setPrompt("请选择价格");
        sp_find_master_unit.setPrompt("请选择计价单位");


        // 第一步：将可选内容与ArrayAdapter连接起来
        serviceClassAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ServiceClass);
        gradeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Grade);
        servicePriceAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ServicePrice);
        unitAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Unit);



        // 第二步：设置下拉列表下拉时的菜单样式
        serviceClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servicePriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 第三步：将适配器添加到下拉列表上
        sp_find_master_service_class.setAdapter(serviceClassAdapter);
        sp_find_master_grade.setAdapter(gradeAdapter);
        sp_find_master_service_price.setAdapter(servicePriceAdapter);
        sp_find_master_unit.setAdapter(unitAdapter);

        // 第四步：添加监听器，为下拉列表设置事件的响应
        sp_find_master_service_class.setOnItemSelectedListener(new ServiceClassSelectedListener());
        sp_find_master_grade.setOnItemSelectedListener(new GradeSelectedListener());
        sp_find_master_service_price.setOnItemSelectedListener(new ServicePriceSelectedListener());
        sp_find_master_unit.setOnItemSelectedListener(new UnitSelectedListener());

        // 第五步：设置下拉列表可见
        sp_find_master_service_class.setVisibility(View.VISIBLE);
        sp_find_master_grade.setVisibility(View.VISIBLE);
        sp_find_master_service_price.setVisibility(View.VISIBLE);
        sp_find_master_unit.setVisibility(View.VISIBLE);

        //点击服务范围跳转到地区选择
        et_find_master_service_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindMasterInfoActivity.this,RegionSelectorActivity.class);
                intent.putExtra("hometown", "findMaster");
                startActivity(intent);
            }
        });
    }

    /**
     * 点击查找
     * @param v
     */
    public void onFindMaster(View v){
        // A kicked-out session only shows a toast and sends nothing.
        if (null!=imService){
            //判断是否被踢出
            if(imService.getLoginManager().isKickout()){
                Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            }else{


                //准备获得服务范围、价格区间、经纬度
                String serviceArea;

                Double lng;
                Double distance;
                int priceLow = 0;
                int priceHigh = 0;

                //获取服务地区的名称
                serviceArea = et_find_master_service_area.getText().toString();
                //根据选中的价格段取得价格上下限
                switch (masterServicePrice){
                    case " 不限":priceLow = 0;priceHigh = 0;
                        break;
                    case "100以下":priceLow = 1;priceHigh = 99;
                        break;
                    case "100-300":priceLow = 100;priceHigh =300;
                        break;
                    case "301-500":priceLow = 301;priceHigh = 500;
                        break;
                    case "501-800":priceLow = 501;priceHigh = 800;
                        break;
                    case "801-1000":priceLow = 801;priceHigh = 1000;
                        break;
                    case "1001-2000":priceLow = 1001;priceHigh = 2000;
                        break;
                    case "2001-4000":priceLow = 2001;priceHigh = 4000;
                        break;
                    case "4001-6000":priceLow = 4001;priceHigh = 6000;
                        break;
                    case "6001-10000":priceLow = 6001;priceHigh = 10000;
                        break;
                    // The open-ended top band is sent as 10001 to 99999.
                    case "10000以上":priceLow = 10001;priceHigh = 99999;
                        break;

                }

                // These assignments overwrite the fields themselves, so after one search they hold
                // "" until that spinner reports a selection again, and a repeat search still sends
                // "".
                if(masterServiceClass.equals(" 不限")){
                    masterServiceClass = "";
                }
                if(masterGrade.equals(" 不限")){
                    masterGrade = "";
                }
                if(masterUnit.equals(" 不限")){
                    masterUnit = "";
                }

                // Longitude is copied into the request's lng; the search radius is the fixed
                // 10000.0 for every request.
                lng = lon;
                distance = 10000.0;

                //获取用户标记
                int userId = IMLoginManager.instance().getLoginId();

                //请求 数据
                IMBuddy.IMSearchMasterReq  imSearchMasterReq =
                        IMBuddy.IMSearchMasterReq.newBuilder()
                                .setServiceArea(serviceArea)
                                .setServiceClass(masterServiceClass)
                                .setGrade(masterGrade)
                                .setPriceLow(priceLow)
                                .setPriceHigh(priceHigh)
                                .setUnit(masterUnit)
                                .setLng(lng)
                                .setLat(lat)
                                .setDistance(distance)
                                .setUserId(userId)
                                .build();

                //sid 服务id   cid 命令
                int sid = 2;
                // Nothing waits for a reply here; results come back through getMasterInfoRsp.
                int cid = 566;
                imSocketManager.sendRequest(imSearchMasterReq,sid,cid);
            }
        }else {
            Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取查找结果
     * @param imSearchMasterRsp
     */
    public void getMasterInfoRsp(IMBuddy.IMSearchMasterRsp imSearchMasterRsp) {
        // Replaces masterlist with a new list, so each response discards the previous results, then
        // posts the result event. An empty response gives an empty list, not null.
        masterlist = new ArrayList<Map<String,String>>();
        System.out.println("输出师傅个数="+ imSearchMasterRsp.getMasterListList().size());
        // A new HashMap is made per master, so reusing the variable leaves each row a distinct
        // map.
        Map<String, String> map ;
        for(IMBaseDefine.MasterInfo master: imSearchMasterRsp.getMasterListList()){
            // The numeric id becomes a string because every map value is a String; the keys are
            // the names rows are looked up by.
            String masterId = String.valueOf(master.getMasterUserid());
            String masterName = master.getMasterName();
            String serviceClass = master.getServiceClass();
            String serviceObject = master.getServiceObject();
            String special = master.getSpecial();
            String grade = master.getGrade();
            String price = master.getPrice();
            String unit = master.getUnit();
            String masterTel  = master.getMasterTel();
            String serviceArea = master.getServiceArea();
            String serviceScope = master.getServiceScope();
            String certify = master.getCertify();
            String promise = master.getPromise();

            map = new HashMap<String, String>();
            map.put("masterId",masterId);
            map.put("masterName",masterName);
            map.put("serviceClass",serviceClass);
            map.put("serviceObject",serviceObject);
            map.put("special",special);
            map.put("grade",grade);
            map.put("price",price);
            map.put("unit",unit);
            map.put("masterTel",masterTel);
            map.put("serviceArea",serviceArea);
            map.put("serviceScope",serviceScope);
            map.put("certify",certify);
            map.put("promise",promise);

            masterlist.add(map);
        }
        // The event is posted only after masterlist is complete, so a handler starting the list
        // screen sees the full results.
        triggerEvent(UserInfoEvent.FIND_MASTER_INFO_RSP_OK);
    }

    /**
     * EventBus delivers this on the UI thread; only FIND_MASTER_INFO_RSP_OK has a case, and other
     * values are ignored.
     */
    public void onEventMainThread(UserInfoEvent event){
        System.out.println("find进入了userinfoEvent方法="+event);
        switch (event){
            case FIND_MASTER_INFO_RSP_OK:
                getMasterInfoOk();
                break;
        }
    }

    /**
     * 查找导师结果成功，回调
     */
    private void getMasterInfoOk() {
        // No extras are passed; the list screen depends on the static masterlist filled just
        // before.
        startActivity(new Intent(this,MasterInfoListActivity.class));
    }


    public void triggerEvent(UserInfoEvent event) {
        loginStatus = event;
        // A sticky event stays held by EventBus after delivery, so a later sticky subscriber still
        // receives the latest one.
        EventBus.getDefault().postSticky(event);//以粘性事件发出
    }

    //连接service
    private IMServiceConnector imServiceConnector = new IMServiceConnector(){
        // If the connector returns null, imService stays null and searches keep failing with the
        // toast.
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            if(imService==null){

                return;
            }

        }

        // Inside this anonymous class this is the connector, not the activity, so the check is on
        // the connector's own registration.
        public void onServiceDisconnected() {

            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        }
    };



    //选择框
    class ServiceClassSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * The position indexes ServiceClass directly, which matches because the adapter was built
         * from the same array.
         */
        public void onItemSelected(AdapterView<?> adapter, View v, int position,
                                   long id) {

            masterServiceClass = ServiceClass[position];
        }

        /**
         * Nothing is changed, so the previous choice stays in the field.
         */
        public void onNothingSelected(AdapterView<?> adapter) {
        }
    }
    //选择框
    class GradeSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapter, View v, int position,
                                   long id) {
            masterGrade = Grade[position];
        }

        public void onNothingSelected(AdapterView<?> adapter) {
        }
    }
    //选择框
    class ServicePriceSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapter, View v, int position,
                                   long id) {
            masterServicePrice = ServicePrice[position];
        }

        public void onNothingSelected(AdapterView<?> adapter) {
        }
    }
    //选择框
    class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapter, View v, int position,
                                   long id) {
            masterUnit = Unit[position];
        }

        public void onNothingSelected(AdapterView<?> adapter) {
        }
    }



    /**
     * 页面数据回写函数(接受城市选择界面回传的数据)
     * @param region 回传的数据
     */
    public static void receiveHometownData(String region){
        // Touches a view, so callers must be on the UI thread, and et_find_master_service_area
        // must already be set by onCreate.
        et_find_master_service_area.setText(region);
    }


    /**
     * Reached from the layout's click handler.
     */
    public void onBack(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service connection is released and the EventBus registration removed together,
        // pairing the connect and register in onCreate.
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        finish();
    }
}
