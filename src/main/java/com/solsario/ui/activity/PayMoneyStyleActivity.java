/*
 * Lets the user choose how to pay an activity's fee. The two online options build an order id and
 * call the payment service, waiting for its answer; the on-site option only shows a reminder and
 * closes. The three intent extras are read once in onCreate and kept in fields that the click
 * handlers and pay() use later.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.stub.pay.PayService;

/**
 * 活动报名费的支付方式：支付宝、微信（经支付服务付款），或到现场付款。
 * 附加值 "actId"、"actName"、"actPay"（金额文字）。
 */
public class PayMoneyStyleActivity extends Activity {
    private String actId;
    private String actName;
    private String actPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_pay_money_style);
        actId = getIntent().getStringExtra("actId");
        actName = getIntent().getStringExtra("actName");
        actPay = getIntent().getStringExtra("actPay");

        TextView product_subject = (TextView) findViewById(R.id.product_subject);
        TextView product_price = (TextView) findViewById(R.id.product_price);
        // Missing extras are shown as an empty name and 0元, but only on screen; the fields keep
        // the values as read.
        product_subject.setText(actName == null ? "" : actName);
        product_price.setText((actPay == null ? "0" : actPay) + "元");

        LinearLayout ly_pay_money_alipay = (LinearLayout) findViewById(R.id.ly_pay_money_alipay);
        LinearLayout ly_pay_money_weixin = (LinearLayout) findViewById(R.id.ly_pay_money_weixin);
        LinearLayout ly_pay_money_xc = (LinearLayout) findViewById(R.id.ly_pay_money_xc);
        ly_pay_money_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("alipay");
            }
        });
        ly_pay_money_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("weixin");
            }
        });
        ly_pay_money_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent to the payment service here; the page only reminds the user of
                // the amount and closes.
                Toast.makeText(PayMoneyStyleActivity.this, "请在活动现场支付" + actPay + "元", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /** 经支付服务付款；订单号由活动、用户和付款方式组成 */
    private void pay(String way) {
        // Example: actId "12", login id 34 and way "alipay" give "act12_user34_alipay", so the
        // same user and activity get a different order id for each payment way.
        String orderId = "act" + actId + "_user" + IMLoginManager.instance().getLoginId() + "_" + way;
        // The call returns only a success flag; on failure the page stays open so the user can
        // choose another way.
        if (PayService.pay(orderId, actPay)) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
        }
    }

    // 返回键
    public void onBack(View view) {
        finish();
    }
}
