/*
 * Offers two linked spinners. Picking a province swaps the city spinner's adapter for that
 * province's city array, and confirming joins the two current choices and hands them to a static
 * receiver chosen by the "hometown" extra. The provinces and cities fields must always match the
 * arrays behind the two spinners, because getRegion() indexes them with the spinners' selected
 * positions.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solsario.R;

/**
 * 选择地区：先选省，再选该省的城市。确定后把 "省 市" 交给 "hometown" 附加值所指的页面的静态接收方法，然后关闭。
 */
public class RegionSelectorActivity extends Activity {
    /** 与 R.array.province_item 的顺序一一对应的各省城市列表 */
    private static final int[] PROVINCE_CITIES = {
            R.array.beijin_province_item, R.array.tianjin_province_item, R.array.heibei_province_item,
            R.array.shanxi1_province_item, R.array.neimenggu_province_item, R.array.liaoning_province_item,
            R.array.jilin_province_item, R.array.heilongjiang_province_item, R.array.shanghai_province_item,
            R.array.jiangsu_province_item, R.array.zhejiang_province_item, R.array.anhui_province_item,
            R.array.fujian_province_item, R.array.jiangxi_province_item, R.array.shandong_province_item,
            R.array.henan_province_item, R.array.hubei_province_item, R.array.hunan_province_item,
            R.array.guangdong_province_item, R.array.guangxi_province_item, R.array.hainan_province_item,
            R.array.chongqing_province_item, R.array.sichuan_province_item, R.array.guizhou_province_item,
            R.array.yunnan_province_item, R.array.xizang_province_item, R.array.shanxi2_province_item,
            R.array.gansu_province_item, R.array.qinghai_province_item, R.array.linxia_province_item,
            R.array.xinjiang_province_item, R.array.hongkong_province_item, R.array.aomen_province_item,
            R.array.taiwan_province_item};

    private Spinner sp_province;
    private Spinner sp_city;
    private String[] provinces;
    /**
     * Replaced together with the city adapter in showCities(), so it always holds the array the
     * city spinner is showing.
     */
    private String[] cities;
    /** 打开本页的页面，见 deliver() */
    private String caller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_fragment_region_selector);
        caller = getIntent().getStringExtra("hometown");
        sp_province = (Spinner) findViewById(R.id.et_user_province);
        sp_city = (Spinner) findViewById(R.id.et_user_city);

        provinces = getResources().getStringArray(R.array.province_item);
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, provinces);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_province.setPrompt("请选择省份");
        sp_province.setAdapter(provinceAdapter);
        // A Spinner also reports its first selection after layout, so showCities(0) may run a
        // second time; that only rebuilds the same list.
        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_city.setPrompt("请选择城市");
        // Fills the city spinner at once, so getRegion() has a cities array even before the
        // province listener fires.
        showCities(0);
    }

    /** 城市列表换成第 position 个省的 */
    private void showCities(int position) {
        // The position is used directly as the index into PROVINCE_CITIES, so its 34 entries must
        // follow the order and length of the province array.
        cities = getResources().getStringArray(PROVINCE_CITIES[position]);
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter resets the city choice to the first city of the new province.
        sp_city.setAdapter(cityAdapter);
    }

    /** 选中的地区："省 市"（每个省都有城市，换省时城市回到第一个） */
    public String getRegion() {
        // Example: province position 0 and city position 2 give provinces[0] + " " + cities[2].
        return provinces[sp_province.getSelectedItemPosition()] + " " + cities[sp_city.getSelectedItemPosition()];
    }

    // 确定按钮
    public void onConfirm(View view) {
        // The page closes after delivering, even when the caller value matches no receiver.
        deliver(caller, getRegion());
        finish();
    }

    // 返回键
    public void onBack(View view) {
        finish();
    }

    /** 按 "hometown" 的值把地区交给对应页面 */
    private static void deliver(String caller, String region) {
        // With no extra there is no page to notify, so the region is dropped.
        if (caller == null) {
            return;
        }
        if (caller.equals("find")) {
            FindUserInfoActivity.receiveHometownData(region);
        } else if (caller.equals("masterApply")) {
            MasterApplyActivity.receiveHometownData(region);
        } else if (caller.equals("findMaster")) {
            FindMasterInfoActivity.receiveHometownData(region);
        } else if (caller.equals("eduArea")) {
            SubmitNewEduActivity.receiveHometownData(region);
        } else if (caller.equals("partyArea")) {
            SubmitNewPartyActivity.receiveHometownData(region);
        } else if (caller.equals("findHometown")) {
            // "findHometown" and "findArea" both go to FindUserDegreeActivity, but to different
            // receivers: hometown and area.
            FindUserDegreeActivity.receiveHometownData(region);
        } else if (caller.equals("findArea")) {
            FindUserDegreeActivity.receiveAreaData(region);
        } else if (caller.equals("modify")) {
            ModifyStyleActivity.receiveHometownData(region);
        }
    }
}
