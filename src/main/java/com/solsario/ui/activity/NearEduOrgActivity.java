/*
 * Shows a list of nearby education organizations taken from InternalFragment.listNearEduOrg when
 * the launching intent's key extra is near. Tapping a row stores that row's map in the static map
 * field and opens EduOrgDetailActivity. The add button opens SubmitNewEduActivity and closes this
 * screen.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.ui.adapter.NearEduOrgAdapter;
import com.solsario.ui.fragment.InternalFragment;

import java.util.List;
import java.util.Map;

public class NearEduOrgActivity extends Activity{
    private ListView list_near_edu_org;
    /**
     * Static, so the row picked here outlives this activity and can be read from other classes.
     */
    public static Map<String, String> map;
    /**
     * Static, so a list set by an earlier instance is kept when the key is not near.
     */
    private static List<Map<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_near_edu_org);
        list_near_edu_org = (ListView) findViewById(R.id.list_near_edu_org);

        // Needs extras holding a non-null key string, or this line throws a NullPointerException;
        // any other key value leaves list as it was.
        if(getIntent().getExtras().getString("key").equals("near")){
            list = InternalFragment.listNearEduOrg;
        }
        // With no list, the ListView gets no adapter and no click handler, so it stays empty.
        if (list==null){
            System.out.println("不好意思，list为null。。。");
        }else{
            list_near_edu_org.setAdapter(new NearEduOrgAdapter(NearEduOrgActivity.this,list));
            list_near_edu_org.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    map = list.get(position);
                    startActivity(new Intent(NearEduOrgActivity.this,EduOrgDetailActivity.class));
                }
            });
        }
    }

    public void onAddEdu(View v){
        Toast.makeText(this,"新增机构",Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, SubmitNewEduActivity.class));
        finish();
    }

    public void onBack(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
