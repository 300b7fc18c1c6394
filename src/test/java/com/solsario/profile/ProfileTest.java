/*
 * Runs the profile and chat screens under Robolectric against the stub server that TestSupport
 * exposes, with each test starting from a fresh pair of registered users. setUp gives the second
 * user a nickname, gender, age, company and resources in the server store and logs the first user
 * in. Helpers open a screen from the intent the app last started, and wait for server data to show
 * up in its views. For live chat, the nested Peer class stands in for the other user's client. It
 * logs in over its own socket and queues every packet it receives so a test can read them.
 */
package com.solsario.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.network.SocketHandler;
import com.solsario.imservice.network.SocketThread;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.IMMessage;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.protobuf.base.Header;
import com.solsario.stub.server.ProfileCommands;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.User;
import com.solsario.ui.activity.MessageActivity;
import com.solsario.ui.activity.ReportUserActivity;
import com.solsario.ui.activity.UserInfoActivity;
import com.solsario.utils.IMUIHelper;
import com.solsario.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Shared by all instances and only ever incremented, so each newPhone call in one run returns
     * a number no earlier call returned.
     */
    private static int next = 0;
    private int me;
    private int peer;
    private String myPhone;
    private String peerPhone;

    /**
     * Appends the counter padded to four digits, so with next at 11 the call returns
     * "13600000012".
     */
    private static String newPhone() {
        return "1360000" + String.format("%04d", ++next);
    }

    /** Two registered users; the first is logged in in the app. */
    @Before
    public void setUp() {
        // Sticky events left by an earlier test would otherwise be delivered to screens this test
        // opens.
        EventBus.getDefault().removeAllStickyEvents();
        myPhone = newPhone();
        peerPhone = newPhone();
        me = TestSupport.register(myPhone, "secret1", "");
        peer = TestSupport.register(peerPhone, "secret2", "");
        // The peer's profile fields are set directly in the store, so the profile screen's values
        // come from the server rather than from anything typed in the app.
        User u = TestSupport.server().store().byId(peer);
        // The writes are made while holding the store's monitor, so any code that synchronizes on
        // the store sees all six fields change together.
        synchronized (TestSupport.server().store()) {
            u.nickName = "小红";
            u.gender = 2;
            u.age = 28;
            u.company = "晨光公司";
            u.provideResource = "设计";
            u.needResource = "投资";
        }
        // Logging in comes last, once both accounts and the peer's profile are in place.
        TestSupport.login(myPhone, "secret1");
    }

    /** The screen a first-commit caller opens through IMUIHelper. */
    private static <T extends Activity> T open(Class<T> type) {
        // Takes the intent the application itself last started, so the caller must have just
        // started an activity through the application context; with none pending, intent is null
        // and the assertion line fails.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume with the same intent the
        // app sent, so its extras reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private UserInfoActivity openProfile() {
        IMUIHelper.openUserProfileActivity(RuntimeEnvironment.getApplication(), peer);
        final UserInfoActivity activity = open(UserInfoActivity.class);
        // The nickname appears only once the peer's data has come back from the server, so later
        // checks read loaded values rather than the layout defaults.
        TestSupport.waitFor(() -> "小红".equals(text(activity, R.id.userName)));
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUser() {
        UserInfoActivity activity = openProfile();
        // Gender 2, set in setUp, must render as "女", and age 28 as "28岁".
        assertEquals("女", text(activity, R.id.sex));
        assertEquals("28岁", text(activity, R.id.userAge));
        assertEquals("晨光公司", text(activity, R.id.userCompany));
        assertEquals("设计", text(activity, R.id.userProvide_Resource));
        assertEquals("投资", text(activity, R.id.userNeed_Resource));
    }

    @Test
    public void seePhoneShowsThePhone() {
        final UserInfoActivity activity = openProfile();
        activity.findViewById(R.id.look_phone_btn).performClick();
        // After the click, the button's own label is replaced by the peer's phone number.
        TestSupport.waitFor(() -> peerPhone.equals(text(activity, R.id.look_phone_btn)));
    }

    @Test
    public void followIsKeptByTheServer() {
        UserInfoActivity activity = openProfile();
        // Before the click the button reads "关注", so the peer is not yet followed.
        assertEquals("关注", text(activity, R.id.right_txt));
        activity.findViewById(R.id.right_txt).performClick();
        TestSupport.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the server store, not the label, so the follow must have reached the server.
        assertTrue(ProfileCommands.follows(TestSupport.server().store(), me, peer));
    }

    @Test
    public void reportUser() {
        TestSupport.holdPosterAfter(UserInfoEvent.REPORT_USER_RSP_OK);
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.tv_report_user).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(peer, intent.getIntExtra("currentUserId", 0));
        ReportUserActivity activity = Robolectric.buildActivity(ReportUserActivity.class, intent).setup().get();
        TestSupport.idle();
        ((android.widget.Spinner) activity.findViewById(R.id.sp_report_type)).setSelection(2);
        ((EditText) activity.findViewById(R.id.et_report_description)).setText("总发广告");
        // Idles again after changing the spinner and text, so their listeners run before submit is
        // clicked.
        TestSupport.idle();
        java.util.ArrayList<android.view.View> submit = new java.util.ArrayList<android.view.View>();
        // The submit button is looked up by its visible text; get(0) throws if no view carries
        // "提交举报".
        activity.getWindow().getDecorView().findViewsWithText(submit, "提交举报",
                android.view.View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("举报该用户成功", shadowOf(dialog).getMessage().toString());
        // Exactly one report stored for the peer shows that the single submit reached the server
        // once.
        assertEquals(1, ProfileCommands.reportCount(TestSupport.server().store(), peer));
    }

    private MessageActivity openChat(int with) {
        // The session key is "1_" followed by the user id, so for peer id 7 it is "1_7".
        IMUIHelper.openChatActivity(RuntimeEnvironment.getApplication(), "1_" + with);
        return open(MessageActivity.class);
    }

    private static void send(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_text)).setText(text);
        chat.findViewById(R.id.send_message_btn).performClick();
    }

    private static String row(MessageActivity chat, int i) {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // Each adapter item is an IMMessage.MsgInfo, and the row's text is its message data.
        return ((IMMessage.MsgInfo) list.getAdapter().getItem(i)).getMsgData();
    }

    private static int rows(MessageActivity chat) {
        return ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount();
    }

    /** The peer, online in its own client: a bare connection that logs in and collects what it gets. */
    private static class Peer extends SocketHandler {
        /**
         * Filled on the socket thread by onPacket with {commandId, body} pairs and drained on the
         * test thread by take.
         */
        final LinkedBlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();
        /**
         * Released once by onConnected; the constructor waits on it so the login request is not
         * sent before the socket is up.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        final SocketThread thread;

        Peer(String phone, String password) throws Exception {
            thread = new SocketThread(StubServer.HOST, TestSupport.server().msgPort(), this);
            thread.start();
            assertTrue(connected.await(10, TimeUnit.SECONDS));
            // The password goes out as its MD5 form, as the app's own login does.
            thread.sendRequest(IMLogin.IMLoginReq.newBuilder().setPhone(phone)
                    .setPassword(MD5Utils.md5Password(password)).build(), new DefaultHeader(1, 257));
            // Login counts as successful only when the reply read under command id 258 carries
            // result code 0.
            assertEquals(0, IMLogin.IMLoginRes.parseFrom(take(258)).getResultCode());
        }

        @Override
        public void onConnected(SocketThread t) {
            connected.countDown();
        }

        @Override
        public void onPacket(Header header, byte[] body) {
            got.add(new Object[]{header.getCommandId(), body});
        }

        /**
         * Discards queued packets with other command ids until a match is found. Each poll waits
         * up to 10 seconds, so the wait restarts after every discarded packet. Returns null when
         * nothing arrives within one wait.
         */
        byte[] take(int cid) throws Exception {
            while (true) {
                Object[] p = got.poll(10, TimeUnit.SECONDS);
                if (p == null || (Integer) p[0] == cid) {
                    return p == null ? null : (byte[]) p[1];
                }
            }
        }
    }

    @Test
    public void chatWithAnOnlinePeer() throws Exception {
        Peer other = new Peer(peerPhone, "secret2");
        final MessageActivity chat = openChat(peer);
        send(chat, "你好");
        TestSupport.waitFor(() -> rows(chat) == 1);
        assertEquals("你好", row(chat, 0));
        // The peer must receive the same text under command id 769, with the sender set to this
        // app's user.
        IMMessage.IMMsgData got = IMMessage.IMMsgData.parseFrom(other.take(769));
        assertEquals(me, got.getFromUserId());
        assertEquals("你好", got.getMsgData());

        // The reply names this app's user as the target session, so it should show up as the
        // second row of the open chat.
        other.thread.sendRequest(IMMessage.IMMsgData.newBuilder().setFromUserId(peer).setToSessionId(me)
                .setMsgType(1).setMsgData("你好呀").setSessionType(1).build(), new DefaultHeader(3, 769));
        TestSupport.waitFor(() -> rows(chat) == 2);
        assertEquals("你好呀", row(chat, 1));
        // Closes the peer's connection so its socket thread does not outlive the test.
        other.thread.close();
    }

    @Test
    public void offlinePeerReadsTheHistory() {
        MessageActivity chat = openChat(peer);
        send(chat, "   ");
        // The blank text is rejected at the click itself, so the toast can be checked without
        // waiting and no row is added.
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        send(chat, "在吗");
        TestSupport.waitFor(() -> rows(chat) == 1);
        // The chat is finished before switching accounts, so only the new screen opened for the
        // peer reads the message list.
        chat.finish();

        // The same app now logs in as the peer, who was never online when the message was sent, so
        // the row can only come from stored history.
        TestSupport.login(peerPhone, "secret2");
        assertEquals(peer, IMLoginManager.instance().getLoginId());
        final MessageActivity peerChat = openChat(me);
        TestSupport.waitFor(() -> rows(peerChat) == 1);
        assertEquals("在吗", row(peerChat, 0));
    }
}
