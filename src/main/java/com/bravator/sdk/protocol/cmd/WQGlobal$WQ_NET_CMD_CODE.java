package com.bravator.sdk.protocol.cmd;

/**
 * Byte 1 of a packet. The client asks for a command (GET_CMD), the server answers with one
 * (CMD), the client reports it done (CMD_RESULT) and the server acknowledges that (ACK).
 */
public enum WQGlobal$WQ_NET_CMD_CODE {
    enum_UNKNOW(0), enum_GET_CMD(1), enum_CMD(2), enum_CMD_RESULT(3), enum_ACK(4);

    private final byte value;

    WQGlobal$WQ_NET_CMD_CODE(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
