package com.solsario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solsario.ui.activity.MessageActivity;
import com.solsario.ui.activity.UserInfoActivity;

/**
 * Opens the chat and user profile screens.
 */
public class IMUIHelper {

    /** Session key of a chat, "1_" + peer user id for a one-to-one chat. */
    public static final String KEY_SESSION_KEY = "chat_session_key";
    public static final String KEY_PEERID = "key_peerid";

    private IMUIHelper() {
    }

    /**
     * 打开与某人的聊天页面
     */
    public static void openChatActivity(Context ctx, String sessionKey) {
        Intent intent = new Intent(ctx, MessageActivity.class);
        intent.putExtra(KEY_SESSION_KEY, sessionKey);
        start(ctx, intent);
    }

    /**
     * 打开用户详细资料页面
     */
    public static void openUserProfileActivity(Context ctx, int userId) {
        Intent intent = new Intent(ctx, UserInfoActivity.class);
        intent.putExtra(KEY_PEERID, userId);
        start(ctx, intent);
    }

    private static void start(Context ctx, Intent intent) {
        // Adapters may hold a non-Activity context; such a start needs a new task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
