/*
 * Drives the login session. login hashes the password and asks IMSocketManager to connect. Once
 * the socket reports a connection, the login request goes out with a Packetlistener, and a reply,
 * a send failure or a timeout ends the attempt with a sticky LoginEvent. A reply for a different
 * account than last time first clears the other managers' caches. Logout sends a request and
 * clears state when the reply arrives, or clears it at once when no connection is up. The fields
 * are volatile because both the UI thread and the socket read thread touch them.
 */
package com.solsario.imservice.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solsario.DB.entity.UserEntity;
import com.solsario.imservice.callback.Packetlistener;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.event.PcStatusEvent;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.helper.ProtoBuf2JavaBean;
import com.solsario.utils.Logger;
import com.solsario.utils.MD5Utils;

import de.greenrobot.event.EventBus;

/**
 * 登录状态：登录（连接消息服务器后发送 1/257，等待 258），被踢，退出
 */
public class IMLoginManager {

    private static IMLoginManager inst = new IMLoginManager();

    public static IMLoginManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMLoginManager.class);

    private static final int SID_LOGIN = 1;
    private static final int CID_LOGIN_REQ = 257;
    private static final int CID_LOGOUT_REQ = 261;
    /** 登录结果码 */
    private static final int LOGIN_RESULT_OK = 0;

    private volatile String loginPhone;
    /** 已做过MD5的密码 */
    private volatile String loginPwd;
    /**
     * 0 while nobody is logged in. Each login reply's peer id is compared with it to decide
     * whether the caches must be reset.
     */
    private volatile int loginId = 0;
    private volatile UserEntity loginInfo = new UserEntity();
    /** 正在登录（已发起、还没有结果） */
    private volatile boolean logining = false;
    private volatile boolean isKickout = false;
    private volatile LoginEvent loginStatus = LoginEvent.NONE;

    private IMLoginManager() {
    }

    /**
     * 登录：password 为明文，发送前做MD5。
     * 结果以 LoginEvent.LOGIN_OK / LOGIN_AUTH_FAILED / LOGIN_INNER_FAILED 发出。
     */
    public void login(String phone, String password) {
        logger.d("login#phone:%s", phone);
        loginPhone = phone;
        // Only the hash is kept and sent; the plain password is not stored.
        loginPwd = MD5Utils.md5Password(password);
        logining = true;
        isKickout = false;
        triggerEvent(LoginEvent.LOGINING);
        // The request itself waits for onMsgServerConnected, which runs once the socket is up.
        IMSocketManager.instance().connect();
    }

    /** IMSocketManager：消息服务器已连上（读线程） */
    public void onMsgServerConnected() {
        // A connection made without a pending login, for example after the login has already
        // finished, sends nothing.
        if (!logining || loginPhone == null) {
            return;
        }
        reqLoginMsgServer();
    }

    /** IMSocketManager：取地址或连接失败 */
    public void onMsgServerConnectFailed() {
        // Guarded so that a connect failure after the attempt has already ended posts nothing.
        if (logining) {
            logining = false;
            triggerEvent(LoginEvent.LOGIN_INNER_FAILED);
        }
    }

    private void reqLoginMsgServer() {
        IMLogin.IMLoginReq loginReq = IMLogin.IMLoginReq.newBuilder()
                .setPhone(loginPhone)
                .setPassword(loginPwd)
                .setOnlineStatus(1)
                .setClientType(1)
                .setClientVersion("1.0")
                .build();
        IMSocketManager.instance().sendRequest(loginReq, SID_LOGIN, CID_LOGIN_REQ, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The listener receives the raw reply body. A body that does not parse counts
                    // as an inner failure, not an auth failure.
                    IMLogin.IMLoginRes loginRes = IMLogin.IMLoginRes.parseFrom((byte[]) response);
                    onRepMsgServerLogin(loginRes);
                } catch (InvalidProtocolBufferException e) {
                    logger.e("login#bad login reply:%s", e);
                    onLoginFailed(LoginEvent.LOGIN_INNER_FAILED);
                }
            }

            @Override
            public void onFaild() {
                logger.e("login#send login request failed");
                onLoginFailed(LoginEvent.LOGIN_INNER_FAILED);
            }

            @Override
            public void onTimeout() {
                logger.e("login#login request timeout");
                onLoginFailed(LoginEvent.LOGIN_INNER_FAILED);
            }
        });
    }

    /** 登录回包 258 */
    private void onRepMsgServerLogin(IMLogin.IMLoginRes loginRes) {
        int code = loginRes.getResultCode();
        logger.d("login#result code:%d %s", code, loginRes.getResultString());
        // Any non-zero result code is reported as LOGIN_AUTH_FAILED, whatever the reason string
        // says.
        if (code != LOGIN_RESULT_OK) {
            onLoginFailed(LoginEvent.LOGIN_AUTH_FAILED);
            return;
        }
        UserEntity entity = ProtoBuf2JavaBean.getUserEntity(loginRes.getUserInfo());
        // Uses the phone typed at login when the reply leaves the phone empty.
        if (entity.getPhone() == null || entity.getPhone().length() == 0) {
            entity.setPhone(loginPhone);
        }
        // The first login after start has loginId 0, so a reply with peer id 12 resets all caches.
        // Logging in again as 12 keeps them.
        if (loginId != entity.getPeerId()) {
            // 换了账号：清掉上一个账号的联系人、会话、消息
            resetManagers();
        }
        // State is set before the event, so subscribers that call getLoginId or getLoginInfo see
        // the new account.
        loginInfo = entity;
        loginId = entity.getPeerId();
        logining = false;
        isKickout = false;
        triggerEvent(LoginEvent.LOGIN_OK);
    }

    private void onLoginFailed(LoginEvent event) {
        // Only the first failure of an attempt disconnects and posts; later failures for the same
        // attempt are ignored.
        if (!logining) {
            return;
        }
        logining = false;
        IMSocketManager.instance().disconnect();
        triggerEvent(event);
    }

    /** 被踢下线 263（读线程） */
    public void onKickout(IMLogin.IMKickUser imKickUser) {
        logger.e("login#kick out, reason:%d", imKickUser.getKickReason());
        // Only marks the kick and posts KICK_OUT; the login state and the connection are left
        // unchanged here.
        isKickout = true;
        triggerEvent(LoginEvent.KICK_OUT);
    }

    /** 退出：发送 1/261，回包 262 由 onRepLoginOut 处理；未连接时直接在本地退出 */
    public void logOut() {
        if (!IMSocketManager.instance().isConnected()) {
            clearLogin();
            return;
        }
        IMLogin.IMLogoutReq logoutReq = IMLogin.IMLogoutReq.newBuilder()
                .setUserId(loginId)
                .build();
        // Sent without a listener, so the 262 reply arrives through onRepLoginOut. Until that
        // reply comes, the local state stays logged in.
        IMSocketManager.instance().sendRequest(logoutReq, SID_LOGIN, CID_LOGOUT_REQ);
    }

    /** 退出回包 262（读线程）：清除登录信息，断开连接 */
    public void onRepLoginOut(IMLogin.IMLogoutRsp imLogoutRsp) {
        logger.d("login#logout result:%d", imLogoutRsp.getResultCode());
        clearLogin();
    }

    private void clearLogin() {
        loginId = 0;
        loginInfo = new UserEntity();
        loginPwd = null;
        logining = false;
        // The caches are reset and LOGOUT_OK is posted before the socket is closed.
        resetManagers();
        triggerEvent(LoginEvent.LOGOUT_OK);
        IMSocketManager.instance().disconnect();
    }

    /** 同账号PC端登录状态 526（读线程） */
    public void onLoginStatusNotify(IMBuddy.IMPCLoginStatusNotify statusNotify) {
        // Ignores notices about other users. A non-zero loginStat means the PC is online.
        if (statusNotify.getUserId() != loginId) {
            return;
        }
        EventBus.getDefault().postSticky(statusNotify.getLoginStat() != 0 ? PcStatusEvent.PC_ONLINE : PcStatusEvent.PC_OFFLINE);
    }

    /**
     * Called both on an account switch and on logout.
     */
    private void resetManagers() {
        IMContactManager.instance().reset();
        IMSessionManager.instance().reset();
        IMMessageManager.instance().reset();
        IMUnreadMsgManager.instance().reset();
        IMGroupManager.instance().reset();
    }

    public int getLoginId() {
        return loginId;
    }

    public UserEntity getLoginInfo() {
        return loginInfo;
    }

    public boolean isKickout() {
        return isKickout;
    }

    public void setKickout(boolean isKickout) {
        this.isKickout = isKickout;
    }

    public LoginEvent getLoginStatus() {
        return loginStatus;
    }

    private void triggerEvent(LoginEvent event) {
        // Recorded before posting, so getLoginStatus already matches the event a subscriber
        // receives.
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }
}
