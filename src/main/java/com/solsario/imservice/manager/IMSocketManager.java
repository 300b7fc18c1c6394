package com.solsario.imservice.manager;

import android.text.TextUtils;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.imservice.callback.ListenerQueue;
import com.solsario.imservice.callback.Packetlistener;
import com.solsario.imservice.event.SocketEvent;
import com.solsario.imservice.network.SocketHandler;
import com.solsario.imservice.network.SocketThread;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.protobuf.base.Header;
import com.solsario.utils.FileUtil;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与消息服务器的连接：
 * 1. 向登录服务器（SystemConfigSp LOGINSERVER）请求消息服务器地址
 * 2. 连接消息服务器，收发数据包
 * 3. 收到的包：等待中的请求交给其 Packetlistener，其余按 serviceId 交给 IMPacketDispatcher
 */
public class IMSocketManager {

    private static IMSocketManager inst = new IMSocketManager();

    public static IMSocketManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMSocketManager.class);
    private ListenerQueue listenerQueue = ListenerQueue.instance();

    private static final int HTTP_TIMEOUT = 10 * 1000;

    private volatile SocketThread msgServerThread;
    /** 等待回包的请求：seqnum → 期望的回包 (sid << 16 | cid) */
    private final Map<Integer, Integer> awaitedReply = new ConcurrentHashMap<Integer, Integer>();

    private IMSocketManager() {
    }

    public boolean isConnected() {
        SocketThread thread = msgServerThread;
        return thread != null && thread.isConnected();
    }

    /**
     * 连接消息服务器：先在后台线程上向登录服务器请求地址，再连接。
     * 结果由 IMLoginManager.onMsgServerConnected / onMsgServerConnectFailed 接收，并发出 SocketEvent。
     */
    public void connect() {
        disconnect();
        final String loginServer = SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                reqMsgServerAddrs(loginServer);
            }
        }, "IMSocketManager-reqAddrs");
        thread.setDaemon(true);
        thread.start();
    }

    private void reqMsgServerAddrs(String loginServer) {
        MsgServerAddrsEntity entity;
        try {
            String rawJson = httpGet(loginServer);
            entity = onRepLoginServerAddrs(new JSONObject(rawJson));
        } catch (IOException e) {
            logger.e("IMSocketManager#reqMsgServerAddrs %s failed:%s", loginServer, e);
            entity = null;
        } catch (JSONException e) {
            logger.e("IMSocketManager#reqMsgServerAddrs bad json:%s", e);
            entity = null;
        }
        if (entity == null) {
            triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            IMLoginManager.instance().onMsgServerConnectFailed();
            return;
        }
        connectMsgServer(entity, entity.priorIP);
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            conn.setRequestProperty("User-Agent", "Android-TT");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code);
            }
            return new String(FileUtil.readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 解析登录服务器返回的地址：code、priorIP、backupIP、port，可选 msfsPrior/msfsBackup、discovery
     */
    private MsgServerAddrsEntity onRepLoginServerAddrs(JSONObject response) throws JSONException {
        int code = response.getInt("code");
        if (code != 0) {
            logger.e("IMSocketManager#login server code:%d", code);
            return null;
        }
        MsgServerAddrsEntity entity = new MsgServerAddrsEntity();
        entity.priorIP = response.getString("priorIP");
        entity.backupIP = response.optString("backupIP", entity.priorIP);
        entity.port = response.getInt("port");
        if (response.has("msfsPrior")) {
            String msfsPrior = response.optString("msfsPrior");
            String msfsBackup = response.optString("msfsBackup");
            if (!TextUtils.isEmpty(msfsPrior)) {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER, msfsPrior);
            } else {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER, msfsBackup);
            }
        }
        if (response.has("discovery")) {
            String discovery = response.optString("discovery");
            if (!TextUtils.isEmpty(discovery)) {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DISCOVERYURI, discovery);
            }
        }
        return entity;
    }

    private synchronized void connectMsgServer(final MsgServerAddrsEntity entity, final String ip) {
        if (msgServerThread != null) {
            msgServerThread.close();
            msgServerThread = null;
        }
        msgServerThread = new SocketThread(ip, entity.port, new MsgServerHandler(entity, ip));
        msgServerThread.start();
    }

    /** 本连接的回调；连接被替换后旧连接的回调不再生效 */
    private class MsgServerHandler extends SocketHandler {
        private final MsgServerAddrsEntity entity;
        private final String ip;

        MsgServerHandler(MsgServerAddrsEntity entity, String ip) {
            this.entity = entity;
            this.ip = ip;
        }

        @Override
        public void onConnected(SocketThread thread) {
            if (thread != msgServerThread) {
                return;
            }
            listenerQueue.onStart();
            triggerEvent(SocketEvent.CONNECT_MSG_SERVER_SUCCESS);
            IMLoginManager.instance().onMsgServerConnected();
        }

        @Override
        public void onConnectFailed(SocketThread thread, IOException e) {
            if (thread != msgServerThread) {
                return;
            }
            // 优先地址连不上时试一次备用地址
            if (ip.equals(entity.priorIP) && !TextUtils.isEmpty(entity.backupIP)
                    && !entity.backupIP.equals(entity.priorIP)) {
                connectMsgServer(entity, entity.backupIP);
                return;
            }
            synchronized (IMSocketManager.this) {
                if (thread == msgServerThread) {
                    msgServerThread = null;
                }
            }
            triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
            IMLoginManager.instance().onMsgServerConnectFailed();
        }

        @Override
        public void onDisconnected(SocketThread thread) {
            synchronized (IMSocketManager.this) {
                if (thread != msgServerThread) {
                    return;
                }
                msgServerThread = null;
            }
            logger.e("IMSocketManager#msg server disconnected");
            awaitedReply.clear();
            listenerQueue.failAll();
        }
    }

    /** 断开与消息服务器的连接；等待中的请求以 onFaild 结束 */
    public void disconnect() {
        SocketThread thread;
        synchronized (this) {
            thread = msgServerThread;
            msgServerThread = null;
        }
        if (thread != null) {
            thread.close();
            awaitedReply.clear();
            listenerQueue.failAll();
        }
    }

    public void sendRequest(GeneratedMessageLite requset, int sid, int cid) {
        sendRequest(requset, sid, cid, null);
    }

    /**
     * 发送请求；packetlistener 不为空时等待回包（同一 seqnum、cid+1），
     * 发送失败时调用其 onFaild
     */
    public void sendRequest(GeneratedMessageLite requset, int sid, int cid, Packetlistener packetlistener) {
        int seqNo = 0;
        try {
            Header header = new DefaultHeader(sid, cid);
            int bodySize = requset.getSerializedSize();
            header.setLength(bodySize + Header.HEADER_LENGTH);
            seqNo = header.getSeqnum();
            if (packetlistener != null) {
                awaitedReply.put(seqNo, (sid << 16) | (cid + 1));
                listenerQueue.push(seqNo, packetlistener);
            }
            SocketThread thread = msgServerThread;
            if (thread == null) {
                throw new IOException("msg server not connected");
            }
            thread.sendRequest(requset, header);
        } catch (Exception e) {
            logger.e("IMSocketManager#sendRequest sid:%d cid:%d failed:%s", sid, cid, e);
            if (packetlistener != null) {
                awaitedReply.remove(seqNo);
                if (listenerQueue.pop(seqNo) != null) {
                    packetlistener.onFaild();
                }
            }
        }
    }

    /**
     * 收到的一个包（在读线程上）：等待中的回包交给监听器，其余按 serviceId 分发
     */
    public void dispatch(Header header, byte[] body) {
        int sid = header.getServiceId();
        int cid = header.getCommandId();
        int seqNo = header.getSeqnum();
        Integer expected = awaitedReply.get(seqNo);
        if (expected != null && expected == ((sid << 16) | cid)) {
            awaitedReply.remove(seqNo);
            Packetlistener listener = listenerQueue.pop(seqNo);
            if (listener != null) {
                listener.onSuccess(body);
            }
            return;
        }
        CodedInputStream buffer = CodedInputStream.newInstance(body);
        switch (sid) {
            case 1:
                IMPacketDispatcher.loginPacketDispatcher(cid, buffer);
                break;
            case 2:
                IMPacketDispatcher.buddyPacketDispatcher(cid, buffer);
                break;
            case 3:
                IMPacketDispatcher.msgPacketDispatcher(cid, buffer);
                break;
            case 4:
                IMPacketDispatcher.groupPacketDispatcher(cid, buffer);
                break;
            case 9:
                IMPacketDispatcher.followPacketDispatcher(cid, buffer);
                break;
            default:
                logger.e("IMSocketManager#dispatch unknown sid:%d cid:%d", sid, cid);
                break;
        }
    }

    private void triggerEvent(SocketEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    private static class MsgServerAddrsEntity {
        String priorIP;
        String backupIP;
        int port;
    }
}
