/*
 * Tests WQHandler's send paths against a UDP server bound on port 23925 at the address adwaken.cn
 * resolves to. The server records byte 1 of each packet. When answering is on, it replies to a
 * GET_CMD packet with a CMD carrying "refresh" and to any other packet with an ACK. Each test also
 * starts a WQSDKEngineThread on the handler. The tests check a synchronous reply, the answer to a
 * reply that arrives later, and resending when nothing comes back. In each case iTryTimes ends at
 * 0.
 */
package com.bravator.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_CMD_CODE;
import com.bravator.sdk.protocol.cmd.WQGlobal.WQ_NET_COMM_TYPE;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WQEngineTest {
    /**
     * Written by the server thread and read by the test thread, hence a concurrent list.
     */
    private final List<Byte> received = new CopyOnWriteArrayList<Byte>();
    private DatagramSocket server;
    private WQHandler handler = new WQHandler();

    /** A command server at adwaken.cn's address; it answers only when answering is on. */
    private void startServer(final boolean answering) throws Exception {
        server = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("adwaken.cn"), 23925));
        new Thread() {
            public void run() {
                byte[] buffer = new byte[100];
                try {
                    // Runs until stopServer closes the socket; receive then throws and the thread
                    // returns.
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        server.receive(packet);
                        // Byte 1 holds the command code, the same byte the reply[1] assertion
                        // reads.
                        received.add(buffer[1]);
                        byte[] reply = buffer[1] == WQ_NET_CMD_CODE.enum_GET_CMD.getValue()
                                ? WQHandler.pack(WQ_NET_CMD_CODE.enum_CMD, "refresh".getBytes())
                                : WQHandler.pack(WQ_NET_CMD_CODE.enum_ACK, new byte[0]);
                        if (answering) {
                            server.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }.start();
        // Started after the socket is bound, so the engine's first packet has somewhere to go.
        new WQSDKEngineThread(handler).start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private byte[] getCmd(WQ_NET_COMM_TYPE type) throws Exception {
        return handler.send(WQHandler.pack(WQ_NET_CMD_CODE.enum_GET_CMD, new byte[0]), type);
    }

    @Test
    public void aSyncSendReturnsTheReplyAndAnAsyncCommandIsAnsweredThroughRP_CMD() throws Exception {
        startServer(true);
        byte[] reply = getCmd(WQ_NET_COMM_TYPE.enum_SEND_SYNC);
        assertEquals(WQ_NET_CMD_CODE.enum_CMD.getValue(), reply[1]);
        assertEquals("refresh", new String(WQHandler.payloadOf(reply)));
        // An asynchronous send returns null at once; its answer comes later through the engine
        // thread.
        assertNull(getCmd(WQ_NET_COMM_TYPE.enum_SEND_ASYNC));
        Thread.sleep(1000);
        // Two GET_CMD packets, then a third with another code that the handler sent after the CMD
        // reply to the asynchronous send.
        assertEquals("[1, 1, 3]", received.toString());
        assertEquals(0, handler.iTryTimes);
    }

    @Test
    public void anUnansweredPacketIsSentAgainEvery3SecondsUpToTheLimit() throws Exception {
        startServer(false);
        getCmd(WQ_NET_COMM_TYPE.enum_SEND_ASYNC);
        // At 7.5 s: the first send plus resends at 3 s and 6 s make 3 packets.
        Thread.sleep(7500);
        assertEquals(3, received.size());
        Thread.sleep(6500);
        // By 14 s the resends are used up: one first send plus MAX_TRY_TIMES resends, and no more
        // after that.
        assertEquals(1 + WQHandler.MAX_TRY_TIMES, received.size());
        assertEquals(0, handler.iTryTimes);
    }
}
