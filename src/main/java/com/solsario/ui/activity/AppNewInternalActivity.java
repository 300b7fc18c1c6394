package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solsario.R;

/**
 * 新建内网资源：列出可以加进内网的几类资源（教育机构、老师、活动、师傅），点一项打开对应的提交页面。
 */
public class AppNewInternalActivity extends Activity {
    private static final String[] ITEMS = {"新增教育机构", "新增老师", "新增活动", "申请成为师傅"};
    private static final Class<?>[] TARGETS = {SubmitNewEduActivity.class, SubmitNewTeacherActivity.class,
            SubmitNewPartyActivity.class, MasterApplyActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_app_new_internal);
        Button bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView internalListView = (ListView) findViewById(R.id.internalListView);
        internalListView.setAdapter(new ArrayAdapter<String>(this, R.layout.tt_item_internalitem,
                R.id.tt_internal_item_title, ITEMS));
        internalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(AppNewInternalActivity.this, TARGETS[position]));
            }
        });
    }
}
