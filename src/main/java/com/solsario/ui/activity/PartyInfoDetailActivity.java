/*
 * Shows the details of one training event taken from the static field NearPartyInfoActivity.map,
 * and offers enrolment and payment for it. onCreate turns the numeric actstatus into a status
 * label, fills the text views, and sets the labels of the enrol and pay buttons from actIsEnroll
 * and actIsPay. Later clicks decide what to do from the button text set here. onClickJionPart
 * opens JoinTrainPartyActivity only while both enrol buttons show their not-enrolled labels. The
 * pay button opens PayMoneyStyleActivity unless actPay is "0" or it already shows the paid label,
 * and both screens receive actId, actName and actPay as extras.
 */
package com.solsario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.ui.widget.IMBaseImageView;

import java.util.Map;

public class PartyInfoDetailActivity extends TTBaseFragmentActivity{
	/**
	 * Static, and read again by the click handlers long after onCreate has copied it.
	 */
	private static Map<String, String> map;
	private TextView tv_part_name;
	private TextView tv_part_org_intro;
	private TextView tv_part_object;
	private TextView tv_part_status;
	private TextView tv_part_type;
	private TextView tv_part_jion_time;
	private TextView tv_part_cource;
	private TextView tv_part_start_time;
	private TextView tv_part_end_time;
	private TextView tv_part_phone;
	private TextView tv_part_join_count;
	private TextView tv_part_pay;
	private TextView tv_part_address;
	private TextView tv_part_web;
	private TextView tv_part_teacher_intro;
	private TextView tv_part_intro;
	private TextView tv_part_join_name;
	private Button bt_user_is_join,bt_user_is_joins,bt_user_is_pay;
	private IMBaseImageView img_part_head;
    /**
     * Stays null when actstatus is outside 0 to 3, and the status view is then set to null text.
     */
    private String partStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_part_info_detail);
		
		tv_part_name=(TextView) findViewById(R.id.tv_part_name);
		tv_part_object=(TextView) findViewById(R.id.tv_part_object);
		tv_part_status=(TextView) findViewById(R.id.tv_part_status);
		tv_part_type=(TextView) findViewById(R.id.tv_part_type);
		tv_part_jion_time=(TextView) findViewById(R.id.tv_part_jion_time);
		tv_part_cource=(TextView) findViewById(R.id.tv_part_cource);
		tv_part_start_time=(TextView) findViewById(R.id.tv_part_start_time);
		tv_part_end_time=(TextView) findViewById(R.id.tv_part_end_time);
		tv_part_phone=(TextView) findViewById(R.id.tv_part_phone);
		tv_part_join_count=(TextView) findViewById(R.id.tv_part_join_count);
		tv_part_pay=(TextView) findViewById(R.id.tv_part_pay);
		tv_part_address=(TextView) findViewById(R.id.tv_part_address);
		tv_part_web=(TextView) findViewById(R.id.tv_part_web);
		tv_part_teacher_intro=(TextView) findViewById(R.id.tv_part_teacher_intro);
		tv_part_intro=(TextView) findViewById(R.id.tv_part_intro);
		tv_part_org_intro=(TextView) findViewById(R.id.tv_part_org_intro);
		tv_part_join_name=(TextView) findViewById(R.id.tv_part_join_name);
		bt_user_is_join=(Button) findViewById(R.id.bt_user_is_join);
		bt_user_is_joins=(Button) findViewById(R.id.bt_user_is_joins);
		bt_user_is_pay=(Button) findViewById(R.id.bt_user_is_pay);
		img_part_head=(IMBaseImageView) findViewById(R.id.img_part_head);
		map=NearPartyInfoActivity.map;
		
		if (map!=null) {
			// The Integer is unboxed before ==, so the comparison is numeric; for example "2"
			// becomes 2 and selects the third label. A missing or non-numeric actstatus throws
			// NumberFormatException.
			if(Integer.valueOf(map.get("actstatus"))==0)
			{partStatus="正在报名";}
			else if(Integer.valueOf(map.get("actstatus"))==1){partStatus="报名结束";}
			else if(Integer.valueOf(map.get("actstatus"))==2){partStatus="活动正在进行";}
			else if(Integer.valueOf(map.get("actstatus"))==3){partStatus="活动已经结束";}
			tv_part_name.setText(map.get("actName"));
			tv_part_object.setText(map.get("actEduObject"));
			tv_part_status.setText(partStatus);
			tv_part_type.setText(map.get("actType"));
			tv_part_jion_time.setText(map.get("actJionEndTime"));
			tv_part_cource.setText(map.get("actEduCourse"));
			tv_part_start_time.setText(map.get("actStartTime"));
			tv_part_end_time.setText(map.get("actEndTime"));
			tv_part_phone.setText(map.get("actTel"));
			// Appends the people-count suffix to the raw number.
			tv_part_join_count.setText(map.get("actJoinUserCount")+"人");
			tv_part_pay.setText(map.get("actPay"));
			tv_part_address.setText(map.get("actAddress"));
			tv_part_web.setText(map.get("actWebUrl"));
			// The two leading tabs indent the first line of each long text block.
			tv_part_teacher_intro.setText("\t\t"+map.get("actTeacherIntro"));
			tv_part_intro.setText("\t\t"+map.get("actCourseIntro"));
			tv_part_org_intro.setText("\t\t"+map.get("actOrgIntro"));
			tv_part_join_name.setText("\t\t"+map.get("actJoinUserName"));
			if (map.get("actHead")==null) {
				img_part_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
				
			}
			// The corner radius and default portrait are set before setImageUrl is given actHead,
			// which may be null.
			img_part_head.setCorner(8);
			img_part_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
			img_part_head.setImageUrl(map.get("actHead"));
			// Zero gives the not-enrolled labels and any other value gives the enrolled ones;
			// onClickJionPart compares against exactly these strings.
			if (Integer.parseInt(map.get("actIsEnroll"))==0) {
				bt_user_is_joins.setText("报名");
				bt_user_is_join.setText("前往报名");
				
			}else{
				bt_user_is_joins.setText("已报名");
				bt_user_is_join.setText("已报名");
			}
			// The pay label appears only when the event is unpaid and enrolled, and the paid label
			// when actIsPay is 1. Otherwise the button is hidden; for example, actIsPay 0 with
			// actIsEnroll 0 hides it.
			if (Integer.parseInt(map.get("actIsPay"))==0&&Integer.parseInt(map.get("actIsEnroll"))!=0) {
				bt_user_is_pay.setText("支付");
			}else if (Integer.parseInt(map.get("actIsPay"))==1) {
			   bt_user_is_pay.setText("已支付");	
			}else{
				bt_user_is_pay.setVisibility(View.GONE);
			}
			bt_user_is_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the exact string "0" counts as free; any other actPay value goes on to
					// the paid check.
					if(map.get("actPay").equals("0")){
					
						Toast.makeText(PartyInfoDetailActivity.this, "该活动免费", Toast.LENGTH_SHORT).show();
					}else{
						// Whether the user has paid is judged from the label set in onCreate, not
						// from the map.
						if (bt_user_is_pay.getText().toString().equals("已支付")) {
							Toast.makeText(PartyInfoDetailActivity.this, "已经支付成功", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(PartyInfoDetailActivity.this, PayMoneyStyleActivity.class);
							intent.putExtra("actId",map.get("actId"));
							intent.putExtra("actName",map.get("actName"));
							intent.putExtra("actPay",map.get("actPay"));
							startActivity(intent);
						}
					}
					
				}
			});
		}
		
		
	}
	
	public void onClicPartBack(View v){
		finish();
		
	}
	public void onClickJionPart(View v){
		// Both labels must still read as not enrolled, which happens only when actIsEnroll was 0;
		// otherwise the user is told they have already enrolled.
		if (bt_user_is_joins.getText().toString().equals("报名")&&bt_user_is_join.getText().toString().equals("前往报名")) {
			Intent intent = new Intent(PartyInfoDetailActivity.this, JoinTrainPartyActivity.class);
			intent.putExtra("actId",map.get("actId"));
			intent.putExtra("actName",map.get("actName"));
			intent.putExtra("actPay",map.get("actPay"));
			startActivity(intent);
		}else{
			Toast.makeText(PartyInfoDetailActivity.this, "你已报名", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
