package com.solsario.imservice.network;

import android.os.Looper;

import com.google.protobuf.GeneratedMessageLite;
import com.solsario.protobuf.base.Header;
import com.solsario.utils.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * 与消息服务器的一条TCP连接：连接、读包、发包。
 * 读线程在读包之前调用一次 Looper.prepare()（不 loop），因为收包时创建的单例/Activity 会在构造中新建 Handler；
 * 收到的每个包在读线程上交给 handler.onPacket 处理。
 * 发包交给一个单独的写线程按顺序写出，不在调用者（可能是主线程）上做网络IO。
 */
public class SocketThread extends Thread {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /** 单个包的最大长度 */
    private static final int MAX_PACKET_LENGTH = 16 * 1024 * 1024;

    private final Logger logger = Logger.getLogger(SocketThread.class);
    private final String ip;
    private final int port;
    private final SocketHandler handler;

    private final Socket socket = new Socket();
    private volatile OutputStream out;
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    private final ExecutorService writer;

    public SocketThread(String ip, int port, SocketHandler handler) {
        super("SocketThread-" + ip + ":" + port);
        this.ip = ip;
        this.port = port;
        this.handler = handler;
        setDaemon(true);
        final String writerName = "SocketWriter-" + ip + ":" + port;
        writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, writerName);
                t.setDaemon(true);
                return t;
            }
        });
    }

    public boolean isConnected() {
        return connected && !closed;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        DataInputStream in;
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            logger.e("SocketThread#connect %s:%d failed:%s", ip, port, e);
            closeQuietly();
            writer.shutdown();
            if (!closed) {
                closed = true;
                handler.onConnectFailed(this, e);
            }
            return;
        }
        if (closed) {
            closeQuietly();
            writer.shutdown();
            return;
        }
        connected = true;
        logger.d("SocketThread#connected %s:%d", ip, port);
        handler.onConnected(this);

        byte[] head = new byte[Header.HEADER_LENGTH];
        try {
            while (!closed) {
                in.readFully(head);
                Header header = Header.decode(head);
                int length = header.getLength();
                if (length < Header.HEADER_LENGTH || length > MAX_PACKET_LENGTH) {
                    throw new IOException("bad packet length:" + length);
                }
                byte[] body = new byte[length - Header.HEADER_LENGTH];
                in.readFully(body);
                try {
                    handler.onPacket(header, body);
                } catch (RuntimeException e) {
                    // 一个包处理出错不影响后面的包
                    logger.e("SocketThread#packet sid:%d cid:%d error:%s",
                            header.getServiceId(), header.getCommandId(), e);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                logger.e("SocketThread#read error:%s", e);
            }
        }
        boolean byPeer = !closed;
        connected = false;
        closed = true;
        closeQuietly();
        writer.shutdown();
        if (byPeer) {
            handler.onDisconnected(this);
        }
    }

    /**
     * 发送一个请求：header 的长度按包体重新计算
     */
    public void sendRequest(GeneratedMessageLite requset, Header header) throws IOException {
        byte[] body = requset.toByteArray();
        header.setLength(body.length + Header.HEADER_LENGTH);
        sendPacket(header, body);
    }

    /**
     * 发送包头加包体；未连接时抛出 IOException
     */
    public void sendPacket(Header header, byte[] body) throws IOException {
        if (!isConnected()) {
            throw new IOException("socket not connected: " + ip + ":" + port);
        }
        final byte[] packet = new byte[Header.HEADER_LENGTH + body.length];
        header.setLength(packet.length);
        System.arraycopy(header.encode(), 0, packet, 0, Header.HEADER_LENGTH);
        System.arraycopy(body, 0, packet, Header.HEADER_LENGTH, body.length);
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream os = out;
                        if (os == null || closed) {
                            return;
                        }
                        os.write(packet);
                        os.flush();
                    } catch (IOException e) {
                        logger.e("SocketThread#write error:%s", e);
                        // 关闭 socket，读线程随之结束并通知断开
                        closeQuietly();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            throw new IOException("socket closed", e);
        }
    }

    /** 主动关闭连接，不再回调 handler */
    public void close() {
        closed = true;
        connected = false;
        writer.shutdown();
        closeQuietly();
    }

    private void closeQuietly() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
