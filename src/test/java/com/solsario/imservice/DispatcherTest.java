/*
 * Drives the packet dispatcher directly with encoded protobuf bodies and then checks the singleton
 * managers that each module is expected to update. One test feeds a truncated body and checks that
 * nothing is stored and nothing is thrown. The last test runs a full round trip: the test server
 * records the framed header of an outgoing request, replies, and the reply must reach the
 * unread-count manager through the socket and the dispatcher. The managers are process-wide
 * singletons, so state written here can outlive each test.
 */
package com.solsario.imservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLite;
import com.solsario.TestSupport;
import com.solsario.imservice.manager.IMContactManager;
import com.solsario.imservice.manager.IMGroupManager;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMMessageManager;
import com.solsario.imservice.manager.IMPacketDispatcher;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.manager.IMUnreadMsgManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMFollow;
import com.solsario.protobuf.IMGroup;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.IMMessage;
import com.solsario.protobuf.base.Header;
import com.solsario.ui.fragment.PublishFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /**
     * Encodes msg and wraps the bytes as the stream that the dispatcher methods parse from.
     */
    private static CodedInputStream body(MessageLite msg) {
        return CodedInputStream.newInstance(msg.toByteArray());
    }

    @Test
    public void eachModuleHandsItsReplyToItsReceiver() {
        IMPacketDispatcher.loginPacketDispatcher(263, body(IMLogin.IMKickUser.newBuilder().setUserId(1).setKickReason(1).build()));
        assertTrue(IMLoginManager.instance().isKickout());
        // Resets the flag on the shared login manager so that later tests don't start out marked
        // as kicked.
        IMLoginManager.instance().setKickout(false);

        IMPacketDispatcher.buddyPacketDispatcher(517, body(IMBuddy.IMUsersInfoRsp.newBuilder()
                .addUserInfoList(IMBaseDefine.ModifyUserInfo.newBuilder().setUserId(4711).setUserNickName("小王")).build()));
        assertEquals("小王", IMContactManager.instance().getUser(4711).getMainName());

        IMPacketDispatcher.msgPacketDispatcher(769, body(IMMessage.IMMsgData.newBuilder()
                .setFromUserId(4712).setToSessionId(99).setMsgId(1).setSessionType(1).setMsgData("你好").build()));
        // The session key is built from session type 1 and sender 4712, not from the to-session
        // 99.
        assertEquals("你好", IMMessageManager.instance().getMessages("1_4712").get(0).getMsgData());

        IMPacketDispatcher.groupPacketDispatcher(1028, body(IMGroup.IMGroupInfoListRsp.newBuilder()
                .addGroupInfoList(IMGroup.GroupInfo.newBuilder().setGroupId(8).setGroupName("学习组")).build()));
        assertEquals("学习组", IMGroupManager.instance().getGroup(8).getGroupName());

        IMPacketDispatcher.followPacketDispatcher(2310, body(IMFollow.IMBrowseArticleRsp.newBuilder()
                .addArticleinfoList(IMBaseDefine.ArticleInfo.newBuilder().setArticleId(3).setContentData("第一篇")).build()));
        // The list is static, so index 0 holds this article only if nothing was added to it
        // earlier.
        assertEquals("第一篇", PublishFragment.list.get(0).get("content"));
    }

    @Test
    public void anUndecodableBodyIsDropped() {
        byte[] whole = IMBuddy.IMUsersInfoRsp.newBuilder()
                .addUserInfoList(IMBaseDefine.ModifyUserInfo.newBuilder().setUserId(4800).setUserNickName("半截")).build().toByteArray();
        // Drops the last byte so the parse runs out of input; the dispatcher must swallow the
        // failure rather than throw.
        IMPacketDispatcher.buddyPacketDispatcher(517, CodedInputStream.newInstance(whole, 0, whole.length - 1));
        // No user is stored from the partial body, so no half-parsed record reaches the contact
        // manager.
        assertNull(IMContactManager.instance().getUser(4800));
    }

    @Test
    public void aRequestGoesOutFramedAndItsReplyComesBackThroughTheDispatcher() {
        final AtomicReference<Header> seen = new AtomicReference<Header>();
        // Handles service 3, command 775 on the test server: it records the incoming header and
        // answers with command 776, echoing the asker's id with a count of 7.
        TestSupport.server().on(3, 775, (from, header, request) -> {
            seen.set(header);
            int asker = IMMessage.IMUnreadMsgCntReq.parseFrom(request).getUserId();
            from.reply(header, 776, IMMessage.IMUnreadMsgCntRsp.newBuilder().setUserId(asker).setTotalCnt(7)
                    .addUnreadinfoList(IMMessage.UnreadInfo.newBuilder().setSessionId(asker).setSessionType(1).setUnreadCnt(7)).build());
        });
        TestSupport.register("13900000001", "secret1", "");
        TestSupport.login("13900000001", "secret1");
        IMMessage.IMUnreadMsgCntReq req = IMMessage.IMUnreadMsgCntReq.newBuilder().setUserId(42).build();
        IMSocketManager.instance().sendRequest(req, 3, 775);
        // The reply is handled asynchronously, so the test polls until the dispatcher has routed
        // it into the unread manager.
        TestSupport.waitFor(() -> IMUnreadMsgManager.instance().getTotalUnreadCount() == 7);
        // The framed length counts a 16-byte header plus the body, so a 2-byte body would give 18.
        assertEquals(req.getSerializedSize() + 16, seen.get().getLength());
        assertEquals(3, seen.get().getServiceId());
        assertEquals(775, seen.get().getCommandId());
    }
}
