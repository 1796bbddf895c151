package com.bravator.sdk.protocol.cmd;

/**
 * How a packet is sent: with no reply awaited, with the reply handled by WQHandler.RP_CMD, or
 * with the reply handed back to the caller.
 */
public enum WQGlobal$WQ_NET_COMM_TYPE {
    enum_SEND_NO_RECV(0), enum_SEND_ASYNC(1), enum_SEND_SYNC(2);

    private final int value;

    WQGlobal$WQ_NET_COMM_TYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
