// Stand-in for the app's server: one client connection to the message server.
package com.solsario.stub.server;

import com.google.protobuf.MessageLite;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 消息服务器上的一个连接；userId 在登录前为 0
 */
public class Conn {

    public volatile int userId;

    private final StubServer server;
    private final Socket socket;
    private final OutputStream out;
    private volatile boolean open = true;

    Conn(StubServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public Store store() {
        return server.store();
    }

    /** 回复请求：沿用请求的 serviceId 和 seqnum */
    public void reply(Header request, int cid, MessageLite msg) throws IOException {
        send(request.getServiceId(), cid, request.getSeqnum(), msg.toByteArray());
    }

    /** 服务器主动推送，seqnum 为 0（客户端的序列号从 1 开始，不会误认成某个请求的回复） */
    public void push(int sid, int cid, MessageLite msg) throws IOException {
        send(sid, cid, 0, msg.toByteArray());
    }

    private void send(int sid, int cid, int seqnum, byte[] body) throws IOException {
        Header h = new Header();
        h.setLength(Header.HEADER_LENGTH + body.length);
        h.setVersion(Header.DEFAULT_VERSION);
        h.setFlag(0);
        h.setServiceId(sid);
        h.setCommandId(cid);
        h.setSeqnum(seqnum);
        h.setReserved(0);
        byte[] head = h.encode();
        synchronized (out) {
            if (!open) {
                throw new IOException("connection closed");
            }
            out.write(head);
            out.write(body);
            out.flush();
        }
    }

    /** 本连接已登录，且是 id 这个用户（请求里自称的用户就是连接的用户） */
    public boolean isUser(int id) {
        return id != 0 && userId == id;
    }

    public boolean isOpen() {
        return open && !socket.isClosed();
    }

    /** 关闭连接；若它是某用户的在线连接，则该用户下线 */
    public void close() {
        open = false;
        int uid = userId;
        if (uid != 0) {
            server.store().setOffline(uid, this);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String toString() {
        return "Conn{userId=" + userId + ", remote=" + socket.getRemoteSocketAddress() + '}';
    }
}
