// Stand-in for the app's server: one message-server command, registered by (serviceId, commandId).
package com.solsario.stub.server;

import com.solsario.protobuf.base.Header;

import java.io.IOException;

/**
 * 消息服务器上的一条命令：收到 (sid, cid) 的请求包时调用
 */
public interface Command {
    void run(Conn from, Header h, byte[] body) throws IOException;
}
