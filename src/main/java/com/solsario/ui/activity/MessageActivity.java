package com.solsario.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.MessageEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMMessageManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMMessage;
import com.solsario.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面（由 IMUIHelper.openChatActivity 打开，extra "chat_session_key" = "1_" + 对方 id）。
 * 打开时取历史消息（3/777），发送的文字是消息 3/769；服务器存好后发回（带消息id），
 * 对方的消息也以 769 到达，都由 IMMessageManager 保存，这里按 MessageEvent 刷新。
 */
public class MessageActivity extends Activity {

    private static final int SID_MSG = 3;
    private static final int CID_MSG_DATA = 769;
    private static final int CID_GET_MSG_LIST_REQ = 777;
    /** 单聊 */
    private static final int SESSION_TYPE_SINGLE = 1;
    private static final int MSG_TYPE_TEXT = 1;
    private static final int HISTORY_COUNT = 20;

    private String sessionKey;
    private int peerId;
    private ListView message_list;
    private EditText message_text;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_message);
        sessionKey = getIntent().getStringExtra(IMUIHelper.KEY_SESSION_KEY);
        peerId = Integer.parseInt(sessionKey.substring(sessionKey.indexOf('_') + 1));
        message_list = (ListView) findViewById(R.id.message_list);
        message_text = (EditText) findViewById(R.id.message_text);
        adapter = new MessageAdapter();
        message_list.setAdapter(adapter);
        findViewById(R.id.send_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        EventBus.getDefault().register(this);
        adapter.refresh();
        reqHistoryMsg();
    }

    /** 取这个会话最新的历史消息 */
    private void reqHistoryMsg() {
        IMMessage.IMGetMsgListReq req = IMMessage.IMGetMsgListReq.newBuilder()
                .setUserId(IMLoginManager.instance().getLoginId())
                .setSessionType(SESSION_TYPE_SINGLE)
                .setSessionId(peerId)
                .setMsgIdBegin(0)
                .setMsgCnt(HISTORY_COUNT)
                .build();
        IMSocketManager.instance().sendRequest(req, SID_MSG, CID_GET_MSG_LIST_REQ);
    }

    /** 发送输入框里的文字；空的不发 */
    private void sendText() {
        String text = message_text.getText().toString();
        if (text.trim().length() == 0) {
            Toast.makeText(this, R.string.message_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (IMLoginManager.instance().isKickout()) {
            Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        IMMessage.IMMsgData msg = IMMessage.IMMsgData.newBuilder()
                .setFromUserId(IMLoginManager.instance().getLoginId())
                .setToSessionId(peerId)
                .setCreateTime((int) (System.currentTimeMillis() / 1000))
                .setMsgType(MSG_TYPE_TEXT)
                .setMsgData(text)
                .setSessionType(SESSION_TYPE_SINGLE)
                .build();
        IMSocketManager.instance().sendRequest(msg, SID_MSG, CID_MSG_DATA);
        message_text.setText("");
    }

    public void onEventMainThread(MessageEvent event) {
        if (sessionKey.equals(event.getSessionKey())) {
            adapter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 消息列表：自己发的靠右，对方发的靠左 */
    private class MessageAdapter extends BaseAdapter {
        private List<IMMessage.MsgInfo> list = new ArrayList<IMMessage.MsgInfo>();

        void refresh() {
            list = IMMessageManager.instance().getMessages(sessionKey);
            notifyDataSetChanged();
            message_list.setSelection(list.size() - 1);
        }

        private boolean isMine(int position) {
            return list.get(position).getFromSessionId() == IMLoginManager.instance().getLoginId();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isMine(position) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(isMine(position)
                        ? R.layout.tt_mine_text_message_item : R.layout.tt_other_text_message_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.message_content)).setText(list.get(position).getMsgData());
            return convertView;
        }
    }
}
