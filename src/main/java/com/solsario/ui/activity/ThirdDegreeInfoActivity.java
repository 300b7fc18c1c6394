/*
 * Shows the first entry of ContactFragment.listThirdDegree as counts and money amounts, and lets
 * the user pick a withdrawal method from a dialog. onCreate binds the views and reads the shared
 * static list once. It formats four of the amounts and attaches the button listener. The chosen
 * dialog item either starts GetMoneyContactActivity with a payType extra and the formatted surplus
 * amount, or just closes the screen. When the list is null or empty, no text is filled in and the
 * button gets no listener.
 */
package com.solsario.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.ui.fragment.ContactFragment;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class ThirdDegreeInfoActivity extends Activity {
	private TextView tv_one_count;
	private TextView tv_one_money;
	private TextView tv_two_count;
	private TextView tv_two_money;
	private TextView tv_third_count;
	private TextView tv_third_money;
	private TextView tv_total_money;
	private TextView tv_old_pay_money;
	private TextView tv_surplus_money;
	private Button bt_get_money;

	/**
	 * Points at the same list object as ContactFragment.listThirdDegree; only its first map is
	 * read, and every value is a string looked up by key.
	 */
	private static List<Map<String, String>> list;

	@SuppressLint("UseValueOf")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_third_degree_info);
		tv_one_count = (TextView) findViewById(R.id.tv_one_count);
		tv_one_money = (TextView) findViewById(R.id.tv_one_money);
		tv_two_count = (TextView) findViewById(R.id.tv_two_count);
		tv_two_money = (TextView) findViewById(R.id.tv_two_money);
		tv_third_count = (TextView) findViewById(R.id.tv_third_count);
		tv_third_money = (TextView) findViewById(R.id.tv_third_money);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_old_pay_money = (TextView) findViewById(R.id.tv_old_pay_money);
		tv_surplus_money = (TextView) findViewById(R.id.tv_surplus_money);
		bt_get_money = (Button) findViewById(R.id.bt_get_money);

		list = ContactFragment.listThirdDegree;
		// A null list only logs a message, leaving the layout's default texts and a button with no
		// click handler.
		if (list == null) {
			System.out.println("不好意思，list为null。。。");
		} else {
			// An empty list falls through the same way; when there is more than one entry, the
			// extra maps are ignored.
			if (list.size() >= 1) {
				// Each of these four parses throws if its key is absent or its value is not
				// numeric, so all four amount keys must be present for onCreate to finish.
				Double third = new Double(list.get(0).get("thirdMoney"));
				Double total = new Double(list.get(0).get("totalMoney"));
				Double old = new Double(list.get(0).get("oldPayMoney"));
				Double surplus = new Double(list.get(0).get("surplusMoney"));
				// The default-locale formatter with grouping off turns 1234567.5 into "1234567.5"
				// rather than "1,234,567.5" (in a locale using a dot). By default it keeps at most
				// three fraction digits, so 0.12345 shows as "0.123".
				NumberFormat nf = NumberFormat.getInstance();
				nf.setGroupingUsed(false);
				// Declared final so the dialog callback can still read surplusMoney after onCreate
				// returns.
				final String thirdMoney = nf.format(third);
				final String totalMoney = nf.format(total);
				final String oldPayMoney = nf.format(old);
				final String surplusMoney = nf.format(surplus);

				// Counts get a unit suffix; oneMoney and twoMoney are shown as received, without
				// the number formatting applied to the other amounts.
				tv_one_count.setText(list.get(0).get("oneCount") + "人");
				tv_one_money.setText(list.get(0).get("oneMoney"));
				tv_two_count.setText(list.get(0).get("twoCount") + "人");
				tv_two_money.setText(list.get(0).get("twoMoney"));
				tv_third_count.setText(list.get(0).get("thirdCount") + "人");
				tv_third_money.setText(thirdMoney);
				tv_total_money.setText("总积分:" + totalMoney);
				tv_old_pay_money.setText(oldPayMoney);
				tv_surplus_money.setText(surplusMoney);

				bt_get_money.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(ThirdDegreeInfoActivity.this,
										android.R.style.Theme_Holo_Light_Dialog));
						builder.setTitle("请选择提现方式");

						// The switch below maps the clicked index, not the text, so reordering
						// these entries changes which payType is sent.
						final String[] payNames = { "微信支付", "支付宝支付", "现场支付" };

						builder.setItems(payNames,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Index 0 sends payType 3 and index 1 sends payType 2,
										// each with the formatted surplus as payMoney, then
										// finishes so Back skips this screen. Index 2 only closes
										// this screen.
										switch (which) {
										case 0:
											Intent intent = new Intent(
													ThirdDegreeInfoActivity.this,
													GetMoneyContactActivity.class);
											intent.putExtra("payType", 3);
											intent.putExtra("payMoney",
													surplusMoney);
											startActivity(intent);
											ThirdDegreeInfoActivity.this
													.finish();
											break;
										case 1:
											Intent apayintent = new Intent(
													ThirdDegreeInfoActivity.this,
													GetMoneyContactActivity.class);
											apayintent.putExtra("payType", 2);
											apayintent.putExtra("payMoney",
													surplusMoney);
											startActivity(apayintent);
											ThirdDegreeInfoActivity.this
													.finish();
											break;
										case 2:
											ThirdDegreeInfoActivity.this.finish();
											break;
										default:
											break;
										}
									}
								});

						AlertDialog alertDialog = builder.create();
						// Touching outside dismisses the dialog without picking a method, and this
						// screen stays open.
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.show();
					}
				});
			}
		}

	}

	/**
	 * Public with a View parameter so it can serve as a click handler; it only closes the screen.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

}
