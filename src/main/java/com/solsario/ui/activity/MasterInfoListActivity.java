/*
 * Lists the masters found by FindMasterInfoActivity, reading its static masterlist in onCreate and
 * showing it through MasterInfoListAdapter. Tapping a row stores that row's map in the public
 * static map field and then opens MasterInfoDetailActivity, which reads the field in its own
 * onCreate. If the list is null, only a console message is printed and the list stays empty.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsario.R;
import com.solsario.ui.adapter.MasterInfoListAdapter;

import java.util.List;
import java.util.Map;

public class MasterInfoListActivity extends Activity {
    private ListView list_master_info;

    private static List<Map<String, String>> list;

    /**
     * Public so the detail screen can read the row that was tapped. It keeps the last tapped row
     * until another tap replaces it.
     */
    public static Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_master_info_list);

        list_master_info = (ListView) findViewById(R.id.list_master_info);
        list = FindMasterInfoActivity.masterlist;

        if (list == null) {
            System.out.println("不好意思，list为null。。。");
        } else {
            list_master_info.setAdapter(new MasterInfoListAdapter(MasterInfoListActivity.this,
                    list));

            // 单击事件
            list_master_info
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // The map must be set before startActivity so the detail screen's
                            // onCreate sees the row just tapped.
                            map = list.get(position);
                            startActivity(new Intent(MasterInfoListActivity.this,
                                    MasterInfoDetailActivity.class));
                        }
                    });
        }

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
