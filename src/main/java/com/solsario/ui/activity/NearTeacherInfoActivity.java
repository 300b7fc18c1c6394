/*
 * Lists nearby teachers from InternalFragment.listNearTeacher when the activity is started with an
 * extra "key" equal to "near". Tapping a row stores that row in the public static field map and
 * starts TeacherInfoDetailActivity with no extras. onAddNewTeacher opens SubmitNewTeacherActivity
 * and closes this list.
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
import com.solsario.ui.adapter.NearTeacherInfoAdapter;
import com.solsario.ui.fragment.InternalFragment;

import java.util.List;
import java.util.Map;

public class NearTeacherInfoActivity extends Activity{
	private ListView list_near_teacher;	
	/**
	 * Static, so when key is not "near" the list still holds whatever an earlier instance
	 * assigned.
	 */
	private static List<Map<String, String>> list;
	 public static Map<String, String> map;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_near_teacher_info);
		list_near_teacher=(ListView) findViewById(R.id.list_near_teacher);
		Bundle bundle=getIntent().getExtras();
	
		// Starting the activity without extras, or without "key", throws here.
		if(bundle.getString("key").equals("near")){
			list=InternalFragment.listNearTeacher;
		}
		
		if (list==null) {
			System.out.println("不好意思，list为null。。。");
		}else{
			list_near_teacher.setAdapter(new NearTeacherInfoAdapter(this, list));
			list_near_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 // Set before startActivity so the row is already in place when the next
					 // screen starts.
					 map=list.get(position);
				 
					startActivity(new Intent(NearTeacherInfoActivity.this, TeacherInfoDetailActivity.class));
					
				}
			});
				
		}
	}
	public void onAddNewTeacher(View v){
		Toast.makeText(this, "点击新增", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, SubmitNewTeacherActivity.class));
		finish();
	}

	public void onBack(View v) {
        finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
}
