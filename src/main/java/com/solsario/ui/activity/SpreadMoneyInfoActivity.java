/*
 * Shows the logged-in user's referral (spread) records in a list and lets the user drill down one
 * level by tapping a row. onCreate registers for EventBus events and connects to the IM service.
 * Once connected, requestSpreadMoney sends a top-level request (cmd type 1) for the login id. Each
 * response handed to getSpreadMoneyRsp is turned into a static list of string maps, and a sticky
 * SPREAD_MONEY_RSP_OK event is posted. onEventMainThread then binds that list to the ListView and
 * installs a click handler that sends a cmd type 2 request for the tapped user. The static fields
 * rspCount and list carry the drill-down state between these steps.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.adapter.SpreadMoneyAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpreadMoneyInfoActivity extends Activity {

    /**
     * Returned by instance(); it is built with new once, when the class loads.
     */
    private static SpreadMoneyInfoActivity inst = new SpreadMoneyInfoActivity();
    /**
     * Holds the last event passed to triggerEvent; nothing in this class reads it back.
     */
    private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
    private ListView lv_spread_money_list;
    private IMService imService;
    /**
     * Counts the responses handled since the last top-level request: reset to 0 in
     * requestSpreadMoney, raised by getSpreadMoneyRsp, and pulled back from 4 to 3 in
     * getSpreadMoneyOk.
     */
    private static int rspCount = 0;
    private IMSocketManager imSocketManager = IMSocketManager.instance();

    public static SpreadMoneyInfoActivity instance() {
        return inst;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_spread_money_list);
        // Registering here lets onEventMainThread receive the UserInfoEvent posts made by
        // triggerEvent.
        EventBus.getDefault().register(this);
        imServiceConnector.connect(this);
    }

    /**
     * IM服务连接
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {

        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            // 请求推广的人员列表集
            if(imService != null){
                requestSpreadMoney();
            }
        }

        @Override
        public void onServiceDisconnected() {
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        }
    };

    /**
     * When the service is missing it only shows a failure toast, and when the login is kicked out
     * it only shows the kick-out toast; in both cases no request is sent.
     */
    private void requestSpreadMoney(){
        if(imService != null){
            if(imService.getLoginManager().isKickout()) {
                Toast.makeText(SpreadMoneyInfoActivity.this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            }else{
                // The ListView field is assigned only here, so getSpreadMoneyOk relies on this
                // branch having run before it sets the adapter.
                lv_spread_money_list = (ListView) findViewById(R.id.lv_spread_money_list);
                // 清空存储值
                rspCount = 0;
                int _userId = IMLoginManager.instance().getLoginId();
                IMBuddy.IMSpreadMoneyReq request = IMBuddy.IMSpreadMoneyReq.newBuilder()
                        .setUserId(_userId) // 设置默认用户编号
                        .setCmdType(1)// 设置推广请求接口 1.代表顶层 2.代表第二层
                        .build();
                // The click handler in getSpreadMoneyOk sends the same sid and cid pair; only the
                // cmd type and user id differ.
                int sid = 2;
                int cid = 562;
                imSocketManager.sendRequest(request, sid, cid);

            }

        }else{
            Toast.makeText(SpreadMoneyInfoActivity.this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
        }
    }


    // 集合
    private static List<Map<String, String>> list;

    /**
     * Handles one response. It rebuilds the static list from scratch, so only the latest level is
     * shown. An empty response gives an empty list.
     */
    public void getSpreadMoneyRsp(IMBuddy.IMSpreadMoneyRsp imSpreadMoneyRsp){
        // Example: the top-level reply makes the count 1, and three row taps later the count
        // reaches 4.
        rspCount += 1;
        System.out.println("请求推广的结果集");
        // Only three levels are shown: the fourth-level response keeps the third-level list.
        if (rspCount == 4) {
            // Returning here leaves the static list untouched, so it still holds the previous
            // level's rows when the event is handled.
            triggerEvent(UserInfoEvent.SPREAD_MONEY_RSP_OK);
            return;
        }
        List<IMBaseDefine.SpreadInfo> spreadInfo = imSpreadMoneyRsp.getSpreadListList();
        // A new list replaces the static reference; the adapter bound earlier keeps showing the
        // old list until getSpreadMoneyOk binds a new one.
        list = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        String Id = null;
        String userName = null;
        String spreadCount = null;
        String spreadMoneyCount = null;
        String spreadCountIn = null;
        String spreadMoneyCountIn = null;
        String totalCount = null;
        String totalMoney = null;
        String canPayMoney = null;
        String updatedTime = null;
        String createdTime = null;

        // 解析集合信息
        for (IMBaseDefine.SpreadInfo p : spreadInfo) {
            Id = String.valueOf(p.getUserId());
            userName = p.getUserName();
            spreadCount = String.valueOf(p.getSpreadCountDirect());
            spreadMoneyCount = String.valueOf(p.getSpreadMoneyDirect());
            spreadCountIn = String.valueOf(p.getSpreadCountIndirect());
            spreadMoneyCountIn = String.valueOf(p.getSpreadMoneyIndirect());
            // The total count is cast to int before being converted to a string, so it shows with
            // no decimal part.
            totalCount = String.valueOf((int) p.getTotalCount());
            totalMoney = String.valueOf(p.getTotalMoney());
            canPayMoney = String.valueOf(p.getCanPayMoney());
            updatedTime = String.valueOf(p.getUpdated());
            createdTime = String.valueOf(p.getCreated());
            // 创建Map集合
            map = new HashMap<String, String>();
            // 把map值写入句柄
            map.put("Id", Id);
            // The "Id" key is read back by the row click handler and parsed with Integer.parseInt;
            // the other keys are what is handed to SpreadMoneyAdapter.
            map.put("userName", userName);
            map.put("spreadCount", spreadCount);
            map.put("spreadMoneyCount", spreadMoneyCount);
            map.put("spreadCountIn", spreadCountIn);
            map.put("spreadMoneyCountIn", spreadMoneyCountIn);
            map.put("totalCount", totalCount);
            map.put("totalMoney", totalMoney);
            map.put("canPayMoney", canPayMoney);
            map.put("updatedTime", updatedTime);
            map.put("createdTime", createdTime);

            list.add(map);
        }
        // The event is posted only after the whole list has been built, so the handler never binds
        // a partly filled list.
        triggerEvent(UserInfoEvent.SPREAD_MONEY_RSP_OK);
    }


    /**
     * EventBus runs this on the main thread for every posted UserInfoEvent; only
     * SPREAD_MONEY_RSP_OK leads to work, and every other value is ignored.
     */
    public void onEventMainThread(UserInfoEvent event){
        switch (event) {
            case SPREAD_MONEY_RSP_OK:
                getSpreadMoneyOk();
                break;

            default:
                break;
        }
    }

    private void getSpreadMoneyOk(){
        System.out.println("输出a="+rspCount);
        // The list is null only until a response has been parsed, so nothing is bound before the
        // first reply.
        if(list != null){
            // 第四次响应时提示只能查看到第三级，并退回到第三级计数
            if(rspCount == 4){
                // 使用Holo Light对话框主题创建AlertDialog.Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                // 设置图标
                builder.setIcon(R.drawable.warning);
                // 设置标题
                builder.setTitle("温馨提示！");
                // 设置消息
                builder.setMessage("只能查看到第三级推广!");
                // 设置确定按钮
                builder.setPositiveButton("确定",
                        // 添加按钮事件
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                // The dialog only informs the user, and its button just dismisses it; the
                // rebinding below still runs.
                builder.show();
                // Sets the count back to 3, so every further click reaches 4 again and shows the
                // dialog again. The third-level list is set on the view again below.
                rspCount -= 1;
            }
            // A fresh adapter is set on each event. After the fourth response the list is still
            // the third-level one, so the same rows reappear.
            lv_spread_money_list.setAdapter(new SpreadMoneyAdapter(this, list));
            // ListView的单项点击
            lv_spread_money_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The position indexes the static list as it stands at click time. The request
                // sent here comes back through getSpreadMoneyRsp and raises the count by one.
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    System.out.println("点击单条向下");
                    // 获取当前的 查看的对象
                    int _userId = Integer.parseInt(list.get(position).get("Id"));
                    // 下拉请求，接口值设置为2,然后取取得当前对象的用户编号
                    IMBuddy.IMSpreadMoneyReq request = IMBuddy.IMSpreadMoneyReq.newBuilder()
                            .setUserId(_userId) // 设置默认用户编号
                            .setCmdType(2)// 设置推广请求接口 1.代表顶层 2.代表第二层
                            .build();
                    int sid = 2;
                    int cid = 562;
                    imSocketManager.sendRequest(request, sid, cid);
                }
            });
        }
    }



    /**
     * EventBus触发
     * @param _loginStatus  事件状态
     */
    public static void triggerEvent(UserInfoEvent _loginStatus) {
        // The field is set before posting, so it already matches the event by the time handlers
        // run.
        loginStatus = _loginStatus;
        // A sticky post also makes EventBus keep this value as the latest UserInfoEvent.
        EventBus.getDefault().postSticky(_loginStatus);
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void onBack(View v){
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The service connection is released before EventBus registration is dropped.
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        finish();
        super.onDestroy();
    }
}
