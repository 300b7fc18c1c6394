package com.solsario.protobuf.base;

/**
 * 请求包头：给定 serviceId / commandId，序列号自动递增
 */
public class DefaultHeader extends Header {

    private static final Object LOCK = new Object();
    private static int nextSeq = 0;

    public DefaultHeader(int serviceId, int commandId) {
        setVersion(DEFAULT_VERSION);
        setFlag(0);
        setServiceId(serviceId);
        setCommandId(commandId);
        setSeqnum(nextSeqnum());
        setReserved(0);
    }

    /** 序列号在 1..32767 之间循环，0 留作“无序列号” */
    private static int nextSeqnum() {
        synchronized (LOCK) {
            nextSeq++;
            if (nextSeq > Short.MAX_VALUE) {
                nextSeq = 1;
            }
            return nextSeq;
        }
    }
}
