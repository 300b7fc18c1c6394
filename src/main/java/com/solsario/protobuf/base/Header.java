package com.solsario.protobuf.base;

import java.nio.ByteBuffer;

/**
 * 数据包头，16字节，网络字节序（大端）：
 * int length（整个包的长度，含包头）, short version, short flag,
 * short serviceId, short commandId, short seqnum, short reserved
 */
public class Header {

    public static final int HEADER_LENGTH = 16;
    public static final short DEFAULT_VERSION = 1;

    private int length;
    private short version = DEFAULT_VERSION;
    private short flag;
    private short serviceId;
    private short commandId;
    private short seqnum;
    private short reserved;

    public Header() {
    }

    public byte[] encode() {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH);
        buffer.putInt(length);
        buffer.putShort(version);
        buffer.putShort(flag);
        buffer.putShort(serviceId);
        buffer.putShort(commandId);
        buffer.putShort(seqnum);
        buffer.putShort(reserved);
        return buffer.array();
    }

    /**
     * 从16字节解出包头
     */
    public static Header decode(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("header needs " + HEADER_LENGTH + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, HEADER_LENGTH);
        Header header = new Header();
        header.length = buffer.getInt();
        header.version = buffer.getShort();
        header.flag = buffer.getShort();
        header.serviceId = buffer.getShort();
        header.commandId = buffer.getShort();
        header.seqnum = buffer.getShort();
        header.reserved = buffer.getShort();
        return header;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = (short) version;
    }

    public void setFlag(int flag) {
        this.flag = (short) flag;
    }

    public int getServiceId() {
        return serviceId & 0xffff;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = (short) serviceId;
    }

    public int getCommandId() {
        return commandId & 0xffff;
    }

    public void setCommandId(int commandId) {
        this.commandId = (short) commandId;
    }

    public int getSeqnum() {
        return seqnum & 0xffff;
    }

    public void setSeqnum(int seqnum) {
        this.seqnum = (short) seqnum;
    }

    public void setReserved(int reserved) {
        this.reserved = (short) reserved;
    }

    @Override
    public String toString() {
        return "Header{length=" + length + ", version=" + version + ", flag=" + flag
                + ", serviceId=" + getServiceId() + ", commandId=" + getCommandId()
                + ", seqnum=" + getSeqnum() + ", reserved=" + reserved + '}';
    }
}
