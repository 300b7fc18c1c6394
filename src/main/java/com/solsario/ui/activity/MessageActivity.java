package com.solsario.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solsario.R;

/**
 * 聊天页面（由 IMUIHelper.openChatActivity 打开，extra "chat_session_key" = "1_" + 对方 id）。
 * Minimal screen; the chat area fills it in.
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_message);
    }
}
