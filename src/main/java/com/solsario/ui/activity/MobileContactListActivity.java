package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.adapter.ContactListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录：读出本机联系人，交给服务器（2/532）查哪些已注册；回包 533 的每个联系人一行
 * （fdName, fdPhone, fdStatus, fdId），由 ContactListAdapter 显示。勾选的联系人可一起发短信邀请。
 */
public class MobileContactListActivity extends Activity {
    /** 通讯录回包后发出的事件 */
    public enum ContactEvent {
        PHONE_CONTACT_RSP_OK
    }

    private static MobileContactListActivity inst = new MobileContactListActivity();

    public static MobileContactListActivity instance() {
        return inst;
    }

    /** 最近一次回包的联系人行 */
    public static List<Map<String, String>> contactList = new ArrayList<Map<String, String>>();

    private IMSocketManager imSocketManager = IMSocketManager.instance();
    private ListView list_select_contact;
    private LinearLayout ll_contact_loading;
    private Button bt_all_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_contact_list);
        EventBus.getDefault().register(this);
        list_select_contact = (ListView) findViewById(R.id.list_select_contact);
        ll_contact_loading = (LinearLayout) findViewById(R.id.ll_contact_loading);
        bt_all_send = (Button) findViewById(R.id.bt_all_send);
        bt_all_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteSelected();
            }
        });

        List<IMBuddy.PhoneContact> phones = readPhoneContacts();
        if (phones.isEmpty()) {
            ll_contact_loading.setVisibility(View.GONE);
            Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        ll_contact_loading.setVisibility(View.VISIBLE);
        int loginId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMPhoneContactReq req = IMBuddy.IMPhoneContactReq.newBuilder()
                .setUserId(loginId).addAllPhoneList(phones).build();
        int sid = 2;
        int cid = 532;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /** 读出本机通讯录里的姓名和号码（同一号码只取一次） */
    private List<IMBuddy.PhoneContact> readPhoneContacts() {
        Map<String, String> phoneToName = new LinkedHashMap<String, String>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String phone = normalizePhone(cursor.getString(1));
                    if (TextUtils.isEmpty(phone) || phoneToName.containsKey(phone)) {
                        continue;
                    }
                    phoneToName.put(phone, name == null ? phone : name);
                }
            }
        } catch (RuntimeException e) {
            // 没有通讯录（或没有读取权限）
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<IMBuddy.PhoneContact> result = new ArrayList<IMBuddy.PhoneContact>();
        for (Map.Entry<String, String> e : phoneToName.entrySet()) {
            result.add(IMBuddy.PhoneContact.newBuilder().setName(e.getValue()).setPhone(e.getKey()).build());
        }
        return result;
    }

    /** 去掉空格、横线和 +86 前缀 */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : phone.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        String s = digits.toString();
        if (s.length() == 13 && s.startsWith("86")) {
            s = s.substring(2);
        }
        return s;
    }

    /**
     * 通讯录回包（在收包线程上调用）：存好联系人行，再发事件。
     */
    public void getContactRsp(IMBuddy.IMPhoneContactRsp phoneContactRsp) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (IMBuddy.PhoneContact contact : phoneContactRsp.getContactListList()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("fdName", contact.getName());
            map.put("fdPhone", contact.getPhone());
            map.put("fdStatus", String.valueOf(contact.getStatus()));
            map.put("fdId", String.valueOf(contact.getUserId()));
            rows.add(map);
        }
        contactList = rows;
        EventBus.getDefault().postSticky(ContactEvent.PHONE_CONTACT_RSP_OK);
    }

    public void onEventMainThread(ContactEvent event) {
        switch (event) {
            case PHONE_CONTACT_RSP_OK:
                EventBus.getDefault().removeStickyEvent(event);
                ll_contact_loading.setVisibility(View.GONE);
                list_select_contact.setAdapter(new ContactListAdapter(this, contactList, null));
                break;
            default:
                break;
        }
    }

    /** 给勾选的联系人一起发邀请短信 */
    private void inviteSelected() {
        List<String> phones = ContactListAdapter.listPhone;
        if (phones == null || phones.isEmpty()) {
            Toast.makeText(this, "请先勾选联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = "";
        if (IMLoginManager.instance().getLoginInfo() != null) {
            code = IMLoginManager.instance().getLoginInfo().getInviteCode();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + TextUtils.join(";", phones)));
        intent.putExtra("sms_body", "邀请你一起来用，注册时请填我的邀请码:" + code);
        startActivity(intent);
    }

    // 返回键
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
