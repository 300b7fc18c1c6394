/*
 * Shows the details of one education organisation in a fixed set of views. The data is not read
 * from the intent but from the static map NearEduOrgActivity.map, copied into this class's own
 * static field when the screen is created. When that map is null, the views keep whatever the
 * layout gives them.
 */
package com.solsario.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.ui.widget.IMBaseImageView;

import java.util.Map;

//附近的教育机构详细信息

public class EduOrgDetailActivity extends TTBaseFragmentActivity{

	private TextView tv_edu_org_name;//机构名称
	private TextView tv_edu_org_phone;//机构电话
	private TextView tv_edu_org_address;//机构地址
	private IMBaseImageView img_edu_org_head;//机构头像
	private TextView tv_edu_org_object;//机构相关服务
	private TextView tv_edu_org_cource;//教育课程
	private TextView tv_edu_org_cource_intro;//课程简介
	private TextView tv_edu_org_company_intro;//公司简介
	private TextView tv_edu_org_web;
	/**
	 * Holds the same map object as NearEduOrgActivity.map, taken in onCreate.
	 */
	private static Map<String,String> map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_edu_org_detail);
		tv_edu_org_name = (TextView) findViewById(R.id.tv_edu_org_name);
		tv_edu_org_phone = (TextView) findViewById(R.id.tv_edu_org_phone);
		tv_edu_org_address = (TextView) findViewById(R.id.tv_edu_org_address);
		img_edu_org_head = (IMBaseImageView) findViewById(R.id.img_edu_org_head);
		tv_edu_org_object = (TextView) findViewById(R.id.tv_edu_org_object);
		tv_edu_org_cource = (TextView) findViewById(R.id.tv_edu_org_cource);
		tv_edu_org_cource_intro = (TextView) findViewById(R.id.tv_edu_org_cource_intro);
		tv_edu_org_company_intro = (TextView) findViewById(R.id.tv_edu_org_company_intro);	
		tv_edu_org_web = (TextView) findViewById(R.id.tv_edu_org_web);
		//得到传递过来的信息
		map = NearEduOrgActivity.map;
		if(map != null){
			tv_edu_org_name.setText(map.get("orgName"));
			tv_edu_org_phone.setText(map.get("orgTel"));
			tv_edu_org_address.setText(map.get("orgAddress"));
			tv_edu_org_object.setText(map.get("orgObject"));
			tv_edu_org_cource.setText(map.get("orgCourse"));
			// The two tabs indent the first line of both intro texts.
			tv_edu_org_cource_intro.setText("\t\t"+map.get("courseIntro"));//课程简介
			tv_edu_org_company_intro.setText("\t\t"+map.get("orgIntro"));//公司简介
			tv_edu_org_web.setText(map.get("orgWebUrl"));
			if(map.get("orgLogo") == null){
				img_edu_org_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
			}
			img_edu_org_head.setCorner(8);
			// The default portrait is set before setImageUrl, which receives orgLogo even when it
			// is null.
			img_edu_org_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
			img_edu_org_head.setImageUrl(map.get("orgLogo"));
		}
	}
	
	//返回键
	public void onBack(View v){
		// Closes the screen; the clicked View argument is not used.
		finish();
	}
	
	
	 @Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
