// Stand-in for the app's server: login server (HTTP), message server (TCP, 16-byte header + protobuf body)
// and file server (HTTP upload/download), all in memory and bound to 127.0.0.1 only.
package com.solsario.stub.server;

import com.solsario.protobuf.base.Header;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 替代服务器：
 * - 登录服务器：GET /msg_server 返回消息服务器地址、文件服务器地址和发现页地址（JSON）；GET /discovery 返回发现页列表
 * - 消息服务器：TCP，每个连接一个线程，按 (sid, cid) 分发给已注册的 Command
 * - 文件服务器：POST /upload 把请求体原样保存，回答 {"code":0,"url":"http://127.0.0.1:PORT/files/N"}；GET /files/N 取回
 */
public class StubServer {

    public static final String HOST = "127.0.0.1";
    private static final int MAX_PACKET = 16 * 1024 * 1024;

    /** 发现页的一项 */
    public static final class Discovery {
        public final String title;
        public final String url;
        public final String summary;

        public Discovery(String title, String url, String summary) {
            this.title = title;
            this.url = url;
            this.summary = summary;
        }
    }

    private final Store store = new Store();
    private final Map<Integer, Command> commands = new ConcurrentHashMap<Integer, Command>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final List<byte[]> files = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile List<Discovery> discovery = Collections.emptyList();

    private HttpServer loginHttp;
    private HttpServer fileHttp;
    private ServerSocket msgSocket;
    private ExecutorService httpPool;
    private volatile boolean running;

    private StubServer() {
    }

    /** 每个模块的命令在这里安装，一个模块一行 */
    private void installAll() {
        LoginCommands.install(this);
        PostsCommands.install(this);
        SubmitCommands.install(this);
        FindCommands.install(this);
        MoneyCommands.install(this);
        TestCommands.install(this);
        ProfileCommands.install(this);
        MapCommands.install(this);
    }

    /**
     * 启动三个服务；端口为 0 时使用空闲端口
     */
    public static StubServer start(int loginPort, int msgPort, int filePort) throws IOException {
        StubServer s = new StubServer();
        s.installAll();
        s.open(loginPort, msgPort, filePort);
        return s;
    }

    private void open(int loginPort, int msgPort, int filePort) throws IOException {
        InetAddress loopback = InetAddress.getByName(HOST);
        httpPool = Executors.newCachedThreadPool(daemonThreads("stub-http"));
        running = true;
        try {
            msgSocket = new ServerSocket();
            msgSocket.setReuseAddress(true);
            msgSocket.bind(new InetSocketAddress(loopback, msgPort));
            Thread accept = new Thread(this::acceptLoop, "stub-msg-accept");
            accept.setDaemon(true);
            accept.start();

            fileHttp = HttpServer.create(new InetSocketAddress(loopback, filePort), 0);
            fileHttp.createContext("/upload", this::handleUpload);
            fileHttp.createContext("/files/", this::handleFile);
            fileHttp.setExecutor(httpPool);
            fileHttp.start();

            loginHttp = HttpServer.create(new InetSocketAddress(loopback, loginPort), 0);
            loginHttp.createContext("/msg_server", this::handleMsgServer);
            loginHttp.createContext("/discovery", this::handleDiscovery);
            loginHttp.setExecutor(httpPool);
            loginHttp.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** 注册一条命令：收到 (sid, cid) 的请求时调用 c */
    public void on(int sid, int cid, Command c) {
        commands.put(key(sid, cid), c);
    }

    public Store store() {
        return store;
    }

    public int loginPort() {
        return loginHttp.getAddress().getPort();
    }

    public int msgPort() {
        return msgSocket.getLocalPort();
    }

    public int filePort() {
        return fileHttp.getAddress().getPort();
    }

    /** 客户端的 LOGINSERVER 设置 */
    public String loginServerUrl() {
        return "http://" + HOST + ":" + loginPort() + "/msg_server";
    }

    /** 发现页列表的地址（登录服务器回答里的 discovery） */
    public String discoveryUrl() {
        return "http://" + HOST + ":" + loginPort() + "/discovery";
    }

    /** 上传地址（登录服务器回答里的 msfsPrior/msfsBackup，客户端存为 MSFSSERVER） */
    public String fileServerUrl() {
        return "http://" + HOST + ":" + filePort() + "/upload";
    }

    /** 发现页列表；默认为空 */
    public void setDiscovery(List<Discovery> list) {
        discovery = list == null ? Collections.<Discovery>emptyList() : new ArrayList<Discovery>(list);
    }

    /** 已上传文件的地址的前缀，后接文件的序号 N（从 1 起） */
    private String filesUrl() {
        return "http://" + HOST + ":" + filePort() + "/files/";
    }

    /** 已上传文件的内容；url 是上传时回答的地址，不认识时返回 null */
    public byte[] uploaded(String url) {
        String prefix = filesUrl();
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        byte[] data = fileAt(url.substring(prefix.length()));
        return data == null ? null : data.clone();
    }

    public void stop() {
        running = false;
        if (loginHttp != null) {
            loginHttp.stop(0);
        }
        if (fileHttp != null) {
            fileHttp.stop(0);
        }
        if (msgSocket != null) {
            try {
                msgSocket.close();
            } catch (IOException ignored) {
            }
        }
        for (Conn c : conns) {
            c.close();
        }
        conns.clear();
        if (httpPool != null) {
            httpPool.shutdownNow();
        }
    }

    // ------------------------------------------------------------------ message server

    private void acceptLoop() {
        while (running) {
            Socket socket;
            try {
                socket = msgSocket.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                return;
            }
            try {
                socket.setTcpNoDelay(true);
                Conn conn = new Conn(this, socket);
                conns.add(conn);
                Thread t = new Thread(() -> serve(conn, socket), "stub-msg-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                log("connection setup failed: " + e);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void serve(Conn conn, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[Header.HEADER_LENGTH];
            while (running && conn.isOpen()) {
                in.readFully(head);
                Header h = Header.decode(head);
                int length = h.getLength();
                if (length < Header.HEADER_LENGTH || length > MAX_PACKET) {
                    log("bad packet length " + length + ", closing " + conn);
                    break;
                }
                byte[] body = new byte[length - Header.HEADER_LENGTH];
                in.readFully(body);
                dispatch(conn, h, body);
            }
        } catch (EOFException | SocketException e) {
            // 客户端断开
        } catch (IOException e) {
            if (running) {
                log("read failed on " + conn + ": " + e);
            }
        } finally {
            conn.close();
            conns.remove(conn);
        }
    }

    private void dispatch(Conn conn, Header h, byte[] body) {
        Command c = commands.get(key(h.getServiceId(), h.getCommandId()));
        if (c == null) {
            log("no command for " + h.getServiceId() + "/" + h.getCommandId());
            return;
        }
        try {
            c.run(conn, h, body);
        } catch (Exception e) {
            log("command " + h.getServiceId() + "/" + h.getCommandId() + " failed: " + e);
        }
    }

    private static int key(int sid, int cid) {
        return ((sid & 0xffff) << 16) | (cid & 0xffff);
    }

    // ------------------------------------------------------------------ login server

    private void handleMsgServer(HttpExchange ex) throws IOException {
        String files = fileServerUrl();
        String json = "{\"code\":0,\"msg\":\"ok\""
                + ",\"priorIP\":" + quote(HOST)
                + ",\"backupIP\":" + quote(HOST)
                + ",\"port\":" + msgPort()
                + ",\"msfsPrior\":" + quote(files)
                + ",\"msfsBackup\":" + quote(files)
                + ",\"discovery\":" + quote(discoveryUrl())
                + "}";
        answer(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void handleDiscovery(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder("[");
        List<Discovery> list = discovery;
        for (int i = 0; i < list.size(); i++) {
            Discovery d = list.get(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"title\":").append(quote(d.title))
                    .append(",\"url\":").append(quote(d.url))
                    .append(",\"summary\":").append(quote(d.summary))
                    .append('}');
        }
        sb.append(']');
        answer(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ file server

    private void handleUpload(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            answerJson(ex, 405, "{\"code\":1,\"msg\":\"POST only\"}");
            return;
        }
        byte[] data = readAll(ex.getRequestBody());
        if (data.length == 0) {
            answerJson(ex, 400, "{\"code\":1,\"msg\":\"empty file\"}");
            return;
        }
        int n;
        synchronized (files) {
            files.add(data);
            n = files.size();
        }
        answerJson(ex, 200, "{\"code\":0,\"url\":" + quote(filesUrl() + n) + "}");
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = fileAt(path.substring("/files/".length()));
        if (data == null) {
            answerJson(ex, 404, "{\"code\":1,\"msg\":\"no such file\"}");
            return;
        }
        answer(ex, 200, "application/octet-stream", data);
    }

    private byte[] fileAt(String number) {
        try {
            int n = Integer.parseInt(number);
            synchronized (files) {
                return n >= 1 && n <= files.size() ? files.get(n - 1) : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void answerJson(HttpExchange ex, int status, String json) throws IOException {
        answer(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    /** JSON 字符串字面量 */
    static String quote(String s) {
        if (s == null) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    static void log(String text) {
        System.out.println("[stub-server] " + text);
    }

    private static ThreadFactory daemonThreads(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /**
     * 单独运行：端口取自系统属性 solsario.loginPort (8008)、solsario.msgPort (8000)、solsario.filePort (8700)
     */
    public static void main(String[] args) throws Exception {
        int loginPort = Integer.getInteger("solsario.loginPort", 8008);
        int msgPort = Integer.getInteger("solsario.msgPort", 8000);
        int filePort = Integer.getInteger("solsario.filePort", 8700);
        StubServer s = start(loginPort, msgPort, filePort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("login server:   " + s.loginServerUrl());
        System.out.println("message server: " + HOST + ":" + s.msgPort());
        System.out.println("file server:    " + s.fileServerUrl());
        System.out.println("discovery:      " + s.discoveryUrl());
        new CountDownLatch(1).await();
    }
}
