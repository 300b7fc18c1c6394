/*
 * Plays a second user's client against the test server over a raw socket, outside the app's own
 * connection. The constructor registers the account, writes the nickname and gender straight onto
 * the server's stored user record, connects to the message port and logs in, so every later method
 * runs on a logged-in session. Each request goes through call, which writes one framed message and
 * then blocks until one framed reply has been read. The methods at, teacher, org and activity only
 * build a protobuf message and hand it to call.
 */
package com.solsario.map;

import com.google.protobuf.MessageLite;
import com.solsario.TestSupport;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.protobuf.base.Header;
import com.solsario.stub.server.User;
import com.solsario.utils.MD5Utils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Another user's device, as a plain socket client of the replacement server: it logs in, reports
 * its position (a nearby request from where it stands) and submits teachers, organisations and
 * activities through the same commands the submission screens send.
 */
final class Peer implements Closeable {

    /**
     * Server-side id returned by registration; it is also sent as the user id in every request
     * this peer makes.
     */
    final int id;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    Peer(String phone, String nickName, int gender) throws IOException {
        id = TestSupport.register(phone, "secret1", "");
        User u = TestSupport.server().store().byId(id);
        // Changed on the store's record directly rather than by a request, and before this client
        // logs in.
        u.nickName = nickName;
        u.gender = gender;
        socket = new Socket("127.0.0.1", TestSupport.server().msgPort());
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        // Login has to be the first request on this socket, and the later calls rely on it having
        // returned.
        call(1, 257, IMLogin.IMLoginReq.newBuilder().setPhone(phone)
                .setPassword(MD5Utils.md5Password("secret1")).build());
    }

    /** Sends one request and returns the reply's body */
    byte[] call(int sid, int cid, MessageLite msg) throws IOException {
        Header h = new DefaultHeader(sid, cid);
        // The length field counts the 16-byte header plus the body, so a 20-byte message goes out
        // with length 36.
        h.setLength(msg.getSerializedSize() + 16);
        out.write(h.encode());
        out.write(msg.toByteArray());
        out.flush();
        byte[] head = new byte[16];
        in.readFully(head);
        // The body size is the decoded length minus the header. readFully blocks until all of it
        // has arrived and throws if the stream ends first.
        byte[] body = new byte[Header.decode(head).getLength() - 16];
        in.readFully(body);
        return body;
    }

    /** Stands at lat/lng: a nearby request from there */
    Peer at(double lat, double lng) throws IOException {
        call(2, 530, IMBuddy.IMNearUserReq.newBuilder().setUserId(id).setLat(lat).setLng(lng)
                .setDistance(1).build());
        // Returns this peer so a position can be set in the same expression that creates it.
        return this;
    }

    void teacher(String name) throws IOException {
        call(2, 592, IMBuddy.IMTeacherApplyReq.newBuilder().setUserId(id).addTeacherList(
                IMBaseDefine.TeacherInfo.newBuilder().setTeacherName(name).setTeacherTel("13800000000")
                        .setAddress(name + "的教室")).build());
    }

    void org(String name) throws IOException {
        call(2, 584, IMBuddy.IMEduOrgApplyReq.newBuilder().setUserId(id).addEduOrgList(
                IMBaseDefine.EduOrgInfo.newBuilder().setOrgName(name).setOrgTel("13800000001")
                        .setAddress(name + "大楼")).build());
    }

    void activity(String name, String pay) throws IOException {
        call(2, 582, IMBuddy.IMActivityApplyReq.newBuilder().setUserId(id).addActivityList(
                IMBaseDefine.ActivityInfo.newBuilder().setActName(name).setPay(pay).setActState(0)
                        .setActStart("2030-01-01 09:00").setActEnd("2030-01-01 17:00")
                        .setAddress(name + "会场")).build());
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
