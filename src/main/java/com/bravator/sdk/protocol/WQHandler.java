package com.bravator.sdk.protocol;

import android.os.Handler;

import com.bravator.sdk.protocol.cmd.WQGlobal;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_CMD_CODE;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_COMM_TYPE;

import java.util.Arrays;
import java.util.Timer;

/**
 * The caller's side of the engine. A packet is byte 0 PACKET_FLAG, byte 1 its command code
 * (WQ_NET_CMD_CODE), bytes 2 and 3 the payload's length (big-endian), then the payload.
 */
public class WQHandler {
    public static final byte PACKET_FLAG = 0x57;
    /** How often a packet without an answer is sent again. */
    static final int MAX_TRY_TIMES = 3;
    static final Object lock = new Object();

    int iTryTimes;
    Timer m_RetryTimer;
    int m_TimerCount;
    private Handler sendHandler;
    private byte[] recvBuf;

    public static byte[] pack(WQ_NET_CMD_CODE code, byte[] payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[0] = PACKET_FLAG;
        packet[1] = code.getValue();
        packet[2] = (byte) (payload.length >> 8);
        packet[3] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }

    public static byte[] payloadOf(byte[] packet) {
        return Arrays.copyOfRange(packet, 4, 4 + ((packet[2] & 0xff) << 8 | packet[3] & 0xff));
    }

    void setSendHandler(Handler handler) {
        synchronized (lock) {
            this.sendHandler = handler;
            lock.notifyAll();
        }
    }

    /**
     * Sends a packet through the engine. A sync send waits for the reply, re-sent packets
     * included, and returns it (null when none came); the others return null at once.
     */
    public byte[] send(byte[] packet, WQ_NET_COMM_TYPE type) throws InterruptedException {
        synchronized (lock) {
            while (sendHandler == null) {
                lock.wait();
            }
            recvBuf = null;
            sendHandler.sendMessage(sendHandler.obtainMessage(type.getValue(), packet));
            if (type == WQ_NET_COMM_TYPE.enum_SEND_SYNC) {
                lock.wait(3000L * (MAX_TRY_TIMES + 1) + 1000);
            }
            return recvBuf;
        }
    }

    /**
     * The packet to send back for one received in an async exchange: a command (CMD) is reported
     * done with its payload (CMD_RESULT); anything else needs no answer (null).
     */
    public byte[] RP_CMD(byte[] received) {
        if (received == null || WQGlobal.isZeroByte(received)) {
            return null;
        }
        cancelRetryTimer();
        iTryTimes = 0;
        if (received[1] == WQ_NET_CMD_CODE.enum_CMD.getValue()) {
            return pack(WQ_NET_CMD_CODE.enum_CMD_RESULT, payloadOf(received));
        }
        return null;
    }

    void cancelRetryTimer() {
        if (m_RetryTimer != null) {
            m_RetryTimer.cancel();
            m_RetryTimer = null;
        }
    }

    /** Keeps a sync reply for the caller waiting on lock. */
    void setRecvBuf(byte[] buffer) {
        cancelRetryTimer();
        iTryTimes = 0;
        this.recvBuf = buffer;
    }
}
