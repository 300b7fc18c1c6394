package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页：从登录服务器给出的发现地址（SysCfgDimension.DISCOVERYURI）取列表 [{title, url, summary}]，
 * 每项一行，点一行用系统的浏览意图打开它的链接；没有内容时显示 layout_no_chat。
 */
public class AppNewInternalActivity extends Activity {
    private AsyncHttpClient client = new AsyncHttpClient();
    private ListView internalListView;
    private View layout_no_chat;
    private List<String> titles = new ArrayList<String>();
    private List<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_app_new_internal);
        Button bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        internalListView = (ListView) findViewById(R.id.internalListView);
        layout_no_chat = findViewById(R.id.layout_no_chat);
        internalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });
        requestDiscovery();
    }

    /** 取发现列表 */
    private void requestDiscovery() {
        SystemConfigSp.instance().init(getApplicationContext());
        String url = SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.DISCOVERYURI);
        if (TextUtils.isEmpty(url)) {
            showList();
            return;
        }
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                titles.clear();
                urls.clear();
                try {
                    JSONArray array = new JSONArray(responseString);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String link = item.optString("url");
                        if (TextUtils.isEmpty(link)) {
                            continue;
                        }
                        titles.add(item.optString("title", link));
                        urls.add(link);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showList();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString,
                                  Throwable throwable) {
                System.out.println("发现列表获取失败");
                showList();
            }
        });
    }

    private void showList() {
        internalListView.setAdapter(new ArrayAdapter<String>(this, R.layout.tt_item_internalitem,
                R.id.tt_internal_item_title, titles));
        layout_no_chat.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        internalListView.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
