/*
 * Shows a read-only teacher profile taken from the static map that NearTeacherInfoActivity
 * exposes, read once in onCreate. Each text view gets the value stored under a fixed key, and the
 * portrait view gets a default drawable plus the teaHead URL. If the map is null, the views keep
 * whatever the layout defines.
 */
package com.solsario.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.ui.widget.IMBaseImageView;

import java.util.Map;

public class TeacherInfoDetailActivity extends TTBaseFragmentActivity {

    private TextView tv_teacher_name;
    private TextView tv_teacher_phone;
    private TextView tv_teacher_address;
    private IMBaseImageView img_teacher_head;
    private TextView tv_teacher_object;
    private TextView tv_teacher_cource;
    private TextView tv_teacher_cource_intro;
    private TextView tv_teacher_company_intro;
    private TextView tv_teacher_web;
    /**
     * Static reference to NearTeacherInfoActivity.map; values are looked up by key, and a missing
     * key gives null, which a TextView shows as empty text.
     */
    private static Map<String, String> map;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_teacher_info_detail);

        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_teacher_phone = (TextView) findViewById(R.id.tv_teacher_phone);
        tv_teacher_address = (TextView) findViewById(R.id.tv_teacher_address);
        img_teacher_head = (IMBaseImageView) findViewById(R.id.img_teacher_head);
        tv_teacher_object = (TextView) findViewById(R.id.tv_teacher_object);
        tv_teacher_cource = (TextView) findViewById(R.id.tv_teacher_cource);
        tv_teacher_cource_intro = (TextView) findViewById(R.id.tv_teacher_cource_intro);
        tv_teacher_company_intro = (TextView) findViewById(R.id.tv_teacher_company_intro);
        tv_teacher_web = (TextView) findViewById(R.id.tv_teacher_web);

        // The map is read only here, so changes made to it after onCreate are not shown.
        map = NearTeacherInfoActivity.map;
        if (map != null) {
            tv_teacher_name.setText(map.get("teaName"));
            tv_teacher_phone.setText(map.get("teaTel"));
            tv_teacher_address.setText(map.get("teaAddress"));
            tv_teacher_object.setText(map.get("teaEduObject"));
            tv_teacher_cource.setText(map.get("teaCourse"));
            // Two tab characters indent the intro paragraphs. A missing value would appear as the
            // word null after them, because string concatenation turns null into "null".
            tv_teacher_cource_intro.setText("\t\t" + map.get("teaCourseIntro"));
            tv_teacher_company_intro.setText("\t\t" + map.get("teaIntro"));
            tv_teacher_web.setText(map.get("teaWebUrl"));

            String head = map.get("teaHead");
            if (head == null) {
                img_teacher_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
            }
            // The corner radius of 8 and the default portrait are set on every path, then
            // setImageUrl receives the teaHead value, which may be null.
            img_teacher_head.setCorner(8);
            img_teacher_head.setImageResource(R.drawable.tt_default_user_portrait_corner);
            img_teacher_head.setImageUrl(map.get("teaHead"));
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
