/*
 * Shows a user list chosen by the "key" intent extra, reading one of three static lists that other
 * screens filled: user search, people nearby, or contact search. Tapping a row opens that user's
 * profile from the row's "userId". Only the user-search page keeps the next-page button, which
 * sends a paged resource request keyed by the last row's user id and closes the page.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.adapter.NearOrFindUserAdapter;
import com.solsario.ui.fragment.InternalFragment;
import com.solsario.utils.IMUIHelper;

import java.util.List;
import java.util.Map;

/**
 * 查找人员和附近的人公用页面
 */
public class FindOrNearPersonActivity extends Activity {

    /**
     * Each page keeps its own rows: list is set only for a recognised key, and another key shows
     * no data.
     */
    private ListView list_near_person;
    private Button bt_next_page;
    private TextView tv_title;
    private TextView tv_no_data;
    /**
     * Refers to the source's static list directly, with no copy made.
     */
    private List<Map<String,String>> list;
    /**
     * Set only for "find" and used only by onNextPage.
     */
    private IMBaseDefine.ResourceInfo resourceInfo;
    private NearOrFindUserAdapter Adapter;
    private IMSocketManager imSocketManager = IMSocketManager.instance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_near_person);

        list_near_person = (ListView) findViewById(R.id.list_near_person);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_next_page = (Button) findViewById(R.id.bt_next_page);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        //得到intent接收页面传递过来的消息
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras and the "key" extra must both be present, since key.equals is called on the
        // value.
        String key = bundle.getString("key");
        //判断从那个页面跳过来的
        if (key.equals("find")){
            tv_title.setText("用户查找");
            list = FindUserInfoActivity.list;
            resourceInfo = FindUserInfoActivity.resourceInfo;
        }else if (key.equals("near")){
            tv_title.setText("附近的人");
            list = InternalFragment.listNearPerson;
            bt_next_page.setVisibility(View.GONE);
        }else if (key.equals("findDegree")){
            tv_title.setText("找人脉");
            list = FindUserDegreeActivity.list;
            bt_next_page.setVisibility(View.GONE);
        }



        // A null or empty list hides the next-page button and shows the no-data text instead of
        // the list.
        if (null!=list && list.size()>=1){
            System.out.println("得到的list的个数="+list.size());
            Adapter = new NearOrFindUserAdapter(this, list);
            list_near_person.setAdapter(Adapter);
            //添加listview的点击事件
            list_near_person.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter was given, so rows and maps
                    // stay aligned.
                    Map<String,String> map = list.get(position);
                    String userId;
                    System.out.println("点击的位置="+position +
                            "\n得到点击的userId="+map.get("userId") +
                            "\n得到点击的name="+map.get("name")
                    );
                    userId =map.get("userId");
                    // The "userId" value must be a numeric string, or Integer.parseInt throws.
                    IMUIHelper.openUserProfileActivity(FindOrNearPersonActivity.this,Integer.parseInt(userId));
                }
            });
        }else {
            System.out.println("不好意思，list为null。。。");
            bt_next_page.setVisibility(View.INVISIBLE);
            tv_no_data.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取下一页的数据
     * @param v
     */
    public void onNextPage(View v){
        // The last row's userId is the paging cursor; the list is non-empty here because the
        // button is hidden otherwise.
        Map<String,String> map = list.get(list.size()-1);
        System.out.println("点击得到的name="+map.get("name"));
        //加载数据
        int userId = IMLoginManager.instance().getLoginId();
        // cmdtype 4 and lastUserId ask for the rows after that user, under service id 2 and
        // command 536.
        IMBuddy.IMResourceInfoReq imResourceReq = IMBuddy.IMResourceInfoReq.newBuilder()
                .addResourceList(resourceInfo)
                .setUserId(userId)
                .setCmdtype(4)
                .setLastUserId(Integer.parseInt(map.get("userId")))
                .build();
        //sid 服务id   cid 命令
        int sid = 2;
        int cid = 536;
        imSocketManager.sendRequest(imResourceReq,sid,cid);
        // Closes straight after sending, without waiting for a reply.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onBack(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
