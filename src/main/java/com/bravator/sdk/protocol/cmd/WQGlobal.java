package com.bravator.sdk.protocol.cmd;

import java.util.Arrays;

public final class WQGlobal {

    /**
     * Byte 1 of a packet. The client asks for a command (GET_CMD), the server answers with one
     * (CMD), the client reports it done (CMD_RESULT) and the server acknowledges that (ACK).
     */
    public enum WQ_NET_CMD_CODE {
        enum_UNKNOW(0), enum_GET_CMD(1), enum_CMD(2), enum_CMD_RESULT(3), enum_ACK(4);

        private final byte value;

        WQ_NET_CMD_CODE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * How a packet is sent: with no reply awaited, with the reply handled by WQHandler.RP_CMD, or
     * with the reply handed back to the caller.
     */
    public enum WQ_NET_COMM_TYPE {
        enum_SEND_NO_RECV(0), enum_SEND_ASYNC(1), enum_SEND_SYNC(2);

        private final int value;

        WQ_NET_COMM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void setBytesZero(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
    }

    public static boolean isZeroByte(byte[] buffer) {
        for (byte b : buffer) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
