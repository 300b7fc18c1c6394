/*
 * Shows one master's details from the map that MasterInfoListActivity stores in its static map
 * field, filling read-only text views in onCreate. The chat entry opens a chat keyed on the
 * master's id. It is hidden when the master shown is the logged-in user or when no map is present.
 */
package com.solsario.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.utils.IMUIHelper;

import java.util.Map;

public class MasterInfoDetailActivity extends TTBaseFragmentActivity {
    private int userId;
    /**
     * Read from the map in onCreate and used by onClickChatMaster to build the chat session key.
     */
    private String masterId;

    private TextView tv_master_info_name;
    private TextView tv_master_service_class;
    private TextView tv_master_service_object;
    private TextView tv_master_info_special;
    private TextView tv_master_info_price;
    private TextView tv_master_info_grade;
    private TextView tv_master_tel;
    private TextView tv_master_service_area;
    private TextView tv_master_service_scope;
    private TextView tv_master_info_certify;
    private TextView tv_master_info_promise;

    private LinearLayout ly_chat_master;

    /**
     * Holds the map copied from the list screen's static field when onCreate runs.
     */
    private static Map<String, String> map;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_master_info_detail);

        tv_master_info_name = (TextView) findViewById(R.id.tv_master_info_name);
        tv_master_service_class = (TextView) findViewById(R.id.tv_master_service_class);
        tv_master_service_object = (TextView) findViewById(R.id.tv_master_service_object);
        tv_master_info_special = (TextView) findViewById(R.id.tv_master_info_special);
        tv_master_info_price = (TextView) findViewById(R.id.tv_master_info_price);
        tv_master_info_grade = (TextView) findViewById(R.id.tv_master_info_grade);
        tv_master_tel = (TextView) findViewById(R.id.tv_master_tel);
        tv_master_service_area = (TextView) findViewById(R.id.tv_master_service_area);
        tv_master_service_scope = (TextView) findViewById(R.id.tv_master_service_scope);
        tv_master_info_certify = (TextView) findViewById(R.id.tv_master_info_certify);
        tv_master_info_promise = (TextView) findViewById(R.id.tv_master_info_promise);

        ly_chat_master = (LinearLayout) findViewById(R.id.ly_chat_master);

        // The list screen sets this map on item click before starting this screen. If the map is
        // null, every field stays blank and the chat entry is hidden.
        map = MasterInfoListActivity.map;
        if (map != null) {
            tv_master_info_name.setText(map.get("masterName"));
            tv_master_service_class.setText(map.get("serviceClass"));
            tv_master_service_object.setText(map.get("serviceObject"));
            tv_master_info_special.setText(map.get("special"));
            // Price and unit are joined into one line; for example, price "100" with unit "小时"
            // shows "100元/每小时". A missing key shows as "null" in the text.
            tv_master_info_price.setText(map.get("price") + "元/每" + map.get("unit"));
            tv_master_info_grade.setText(map.get("grade"));
            tv_master_tel.setText(map.get("masterTel"));
            tv_master_service_area.setText(map.get("serviceArea"));
            tv_master_service_scope.setText(map.get("serviceScope"));
            tv_master_info_certify.setText(map.get("certify"));
            tv_master_info_promise.setText(map.get("promise"));

            userId = IMLoginManager.instance().getLoginId();
            masterId = map.get("masterId");
            // The login id is turned into a string to compare with the map's masterId. For
            // example, login 42 and masterId "42" hide the chat entry, so users cannot chat with
            // themselves.
            if (masterId.equals(String.valueOf(userId))) {
                ly_chat_master.setVisibility(LinearLayout.GONE);
            }
        } else {
            ly_chat_master.setVisibility(LinearLayout.GONE);
        }

    }

    // 点击聊天按钮
    public void onClickChatMaster(View v) {

        // The key is "1_" plus the master's id, for example "1_42", and it is passed to
        // openChatActivity to open that session.
        String sessionKey = "1_" + masterId;

        IMUIHelper.openChatActivity(MasterInfoDetailActivity.this, sessionKey);

    }

    public void onBack(View v) {

        finish();

    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

}
