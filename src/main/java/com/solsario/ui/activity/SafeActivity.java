/*
 * Shows the security screen. Its modify-password button opens ModifyPasswordActivity and finishes
 * this screen, so going back from there does not return here. onBack takes a View, the shape of a
 * layout click handler, and only finishes the screen.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solsario.R;

/**
 * 安全部分
 */

public class SafeActivity extends Activity {

    private Button bt_modify_pass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_safe);
        bt_modify_pass=(Button) findViewById(R.id.bt_modify_pass);
        bt_modify_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SafeActivity.this, ModifyPasswordActivity.class));
                finish();
            }
        });
    }

    public void onBack(View view){
        finish();
    }
    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
